/*
 * Shows the currently bound phone number with a prompt to change it. The next button opens
 * ReplacePhoneNumActivity and closes this screen, while back simply closes it.
 */
package c.l.a.views;

import IxdaLor.UserManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

/**
 * 提示更换手机号码
 *
 */
public class HintReplacePhoneNumActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_replace_phone);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("更换手机号码");
        TextView tvPhoneNum = (TextView) findViewById(R.id.tv_phone);
        // The number from UserManager fills the %s, so the label reads 当前绑定的手机号： followed by that
        // number.
        tvPhoneNum.setText(String.format("当前绑定的手机号：%s", UserManager.getInstance().getPhoneNumber()));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HintReplacePhoneNumActivity.this, ReplacePhoneNumActivity.class));
                // Finishing here means pressing back from the replace screen skips this prompt.
                finish();
            }
        });
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
