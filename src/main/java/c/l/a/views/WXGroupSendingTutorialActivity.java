package c.l.a.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

/**
 * Shows how to send the invitation text to WeChat groups; its button copies the text and opens
 * WeChat.
 */
public class WXGroupSendingTutorialActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_group_sending_tutorial);
        final String desc = getIntent().getStringExtra("wx_group_send_desc");
        ((TextView) findViewById(R.id.tv_group_send_desc)).setText(desc);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_open_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(desc);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent == null) {
                    Toast.makeText(WXGroupSendingTutorialActivity.this, R.string.ad_video_wechat_not_installed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(WXGroupSendingTutorialActivity.this, "群发文案" + getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
                startActivity(intent);
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_wx_group_sending_tutorial";
    }
}
