/*
 * Shows a looping splash animation, then hands an item from the launching intent to
 * FeedHelper.launchPluginWithFallback half a second later. The intent supplies packageName, which
 * picks the animation, and item, sub_from and list_position, which are passed on to the launch.
 * One handler carries both the delayed launch and a delayed self-finish that onPause schedules.
 * The paused flag, set in onPause and cleared in onResume, decides whether that finish still runs,
 * and onDestroy drops whatever is still queued.
 */
package c.l.a.views;

import IxdaLor.StatusBarHelper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import c.l.a.R;
import c.l.a.presenters.FeedHelper;

public class FeedStartPluginActivity extends Activity {

    private ImageView start_plugin_view;
    /**
     * True from onPause until the next onResume; the delayed finish task reads it when it fires.
     */
    private boolean paused = false;
    private String packageName;
    private String item, sub_from, list_position;

    final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity_proxy);
        StatusBarHelper.with(this)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        start_plugin_view = (ImageView) findViewById(R.id.start_plugin_view);

        packageName = getIntent().getStringExtra("packageName");
        if ("com.tencent.reading".equals(packageName)) {
            //com.tencent.reading 使用专用的动画
            start_plugin_view.setImageResource(R.drawable.tencent_reading_plugin_anim);
        } else {
            start_plugin_view.setImageResource(R.drawable.app_start_plugin_anim);
        }
        // The cast holds because both drawables set above are AnimationDrawables; start() plays
        // their frames.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) start_plugin_view.getDrawable();

        mAnimationDrawable.start();

        item = getIntent().getStringExtra("item");
        sub_from = getIntent().getStringExtra("sub_from");
        list_position = getIntent().getStringExtra("list_position");

        StringBuilder sb = new StringBuilder();
        sb.append("FeedStartPluginActivity  ");
        sb.append("packageName=" + packageName);
        sb.append("   item=" + item);
        sb.append("  sub_from=" + sub_from);
        sb.append("   list_position=" + list_position);

        // The 500 ms delay lets the animation show before the launch; if the activity is destroyed
        // first, onDestroy removes this task and no launch happens.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                launchIntent();
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除线程任务队列
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Once covered by another screen, this activity finishes itself 2000 ms later if it is
        // still paused then. onDestroy removes this pending finish too.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (paused) {
                    finish();
                }
            }
        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag makes any finish task queued by an earlier onPause do nothing when it
        // fires.
        paused = false;
    }

    private void launchIntent() {
        // FeedItem is built from the item extra string alone; sub_from and list_position are
        // passed through as received, possibly null.
        FeedHelper.launchPluginWithFallback(this, new FeedHelper.FeedItem(item), sub_from, list_position);
    }
}
