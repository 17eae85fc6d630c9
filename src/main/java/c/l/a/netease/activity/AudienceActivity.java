package c.l.a.netease.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import c.l.a.views.AppBoxBaseActivity;

/**
 * 直播间：播放 pullUrl 的直播流，顶部显示直播间名称
 */
public class AudienceActivity extends AppBoxBaseActivity {
    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView nameView = new TextView(this);
        nameView.setText(getIntent().getStringExtra("name"));
        root.addView(nameView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setContentView(root);

        String pullUrl = getIntent().getStringExtra("pullUrl");
        if (!TextUtils.isEmpty(pullUrl)) {
            videoView.setVideoURI(Uri.parse(pullUrl));
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public String getPageId() {
        return "p_live_audience";
    }
}
