/*
 * Opens a video topic page. launch alternates between two activity classes, passes the type, title
 * and channel as extras, and tags the source. onCreate reads those extras back, shows the title,
 * and hosts a VideoTopicListFragment that receives the type, source tag and channel as arguments.
 * The title bar's buttons open search and history with the same source and channel, and tapping
 * the bar scrolls the list to the top. The static toggle and feedFrom are shared by every launch
 * in the process.
 */
package c.l.a.video;

import IxdaLor.AppConfigManager;
import IxdaLor.StringUtils;
import IxdaLor.VideoClickHelper;
import IxdaLor.VideoTopicListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.video.history.VideoHistoryActivity;
import c.l.a.video.search.VideoSearchActivity;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.ForceShowRewardVideoAdHelper;
import c.l.a.views.customviews.CustomTitleView;

import java.util.HashMap;

public class VideoTopicActivity extends AppBoxBaseActivity {
    private String videoType = "";
    private String channelType = "";
    /**
     * Being static, the alternation carries over from one launch to the next for the life of the
     * process, and starts again at 0 when the class is loaded anew.
     */
    private static int toggle=0;


    public static void launch(Context context, String videoType, String title, String channelType) {
        Intent intent;
        // Alternate between the two activity subclasses on each launch
        if (toggle==0) {
            intent = new Intent(context, VideoTopicActivitySub1.class);
            toggle=1;
        } else {
            intent = new Intent(context, VideoTopicActivitySub2.class);
            toggle=0;
        }

        // These extra keys must match the ones onCreate reads back.
        intent.putExtra("key_video_type", videoType);
        intent.putExtra("key_video_title", title);
        intent.putExtra("key_channel_type", channelType);
        // A videoType of "comedy" gives "feed,feed_comedy", and a null or empty one gives
        // "feed,feed_hotMovie". onCreate builds the same tag from its own intent.
        feedFrom = "feed,feed_" + (TextUtils.isEmpty(videoType) ? "hotMovie" : videoType);
        // setFrom attaches the source tag to the intent, so the static feedFrom always holds the
        // tag of the most recent launch, not of any particular page instance.
        setFrom(intent, feedFrom, null);

        context.startActivity(intent);
    }
    @Override
    public String getPageId() {
        return "p_feed_entertainment";
    }

    /**
     * Reports the page's video type, which is null when the intent carried no type extra, because
     * onCreate overwrites the empty default.
     */
    @Override
    public HashMap<String, String> getParams_2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_type", videoType);
        return params;
    }

    /**
     * Written only in launch, so it can disagree with this instance's own type if another topic
     * page was launched later.
     */
    private static String feedFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        videoType = getIntent().getStringExtra("key_video_type");

        channelType = getIntent().getStringExtra("key_channel_type");
        // Channel type and the float window are set up only for a non-blank channel, and this
        // happens before super.onCreate runs.
        if (StringUtils.isNotBlank(channelType)) {
            setChannel_type(channelType);
            setShowReadFloatWindow(true);
        }


        String videoName = getIntent().getStringExtra("key_video_title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_video_fragment_layout);

        final CustomTitleView titleBar = (CustomTitleView)findViewById(R.id.title_bar);
        titleBar.reportTitleDisplay("video_page_" + "feed,feed_" + (TextUtils.isEmpty(videoType) ? "hotMovie" : videoType));
        TextView title = (TextView) findViewById(R.id.title_blow);

        title.setText(videoName);

        final VideoTopicListFragment fragment;
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second copy to the container.
        Object restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof VideoTopicListFragment) {
            fragment = (VideoTopicListFragment) restored;
        } else {
            fragment = new VideoTopicListFragment();

            Bundle args = new Bundle();
            args.putString("key_video_type", videoType);
            // mFrom, inherited from the base activity, gives the list the same source tag as this
            // page.
            args.putString("key_from", mFrom);
            args.putString("channel_type", channelType);

            fragment.setArguments(args);
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }


        if (titleBar == null) return;

        if (titleBar.video_search != null) {
            titleBar.video_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoSearchActivity.launch(VideoTopicActivity.this, mFrom, channelType);
                }
            });
        }

        if (titleBar.video_history != null) {
            titleBar.video_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoHistoryActivity.launch(VideoTopicActivity.this, mFrom, channelType);
                }
            });
        }

        // The listener captures the final fragment reference, whether it was restored or new, and
        // scrolls it back to position 0.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.scrollTo(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the page resumes, VideoClickHelper.enabled is reset to false.
        VideoClickHelper.enabled = false;

        // Only the config flag value "a", compared case-insensitively, shows the reward video ad,
        // which is passed "novel" as its argument.
        if ("a".equalsIgnoreCase(AppConfigManager.getInstance().getForcePopVideoFlag())) {
            ForceShowRewardVideoAdHelper.getInstance().forceShowRewardVideoAd("novel");
        }
    }

    /**
     * onPause and onDestroy add nothing to the base class behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
