/*
 * Shows one feed channel in a fragment, taking the title, channel tag, ad-insertion flag and
 * short-video flag from the starting intent. On first creation the last three go to a new
 * ChannelFragment as arguments. After recreation the restored fragment is reused, since it keeps
 * its own arguments. Video playback follows the lifecycle: pausing releases all videos, back first
 * asks VideoConfig whether it consumed the press, and destroying clears the play manager.
 */
package c.l.a.views;

import IxdaLor.ChannelFragment;
import IxdaLor.VideoConfig;
import IxdaLor.VideoPlayManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import c.l.a.R;
import c.l.a.views.customviews.CustomTitleView;

public class FeedWyylChannelActivity extends AppBoxBaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults hold only when there is no intent; a missing string extra still yields
        // null, not these empty strings.
        String title = "";
        String channelTag = "";
        boolean insertAd=false;
        boolean isShortVideo = false;
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("key_title");
            channelTag = intent.getStringExtra("channel_tag");
            insertAd=intent.getBooleanExtra("insert_ad",false);
            isShortVideo = intent.getBooleanExtra("is_short_video", false);
        }
        setContentView(R.layout.base_fragment_layout);
        CustomTitleView titleView = (CustomTitleView) findViewById(R.id.title_bar);
        titleView.setTitle(title);
        // The reported label is the fixed prefix plus the title, e.g. a title "Sports" gives
        // "feed_detail_page_Sports".
        titleView.reportTitleDisplay("feed_detail_page_" + title);
        final ChannelFragment newsFragment;
        if (savedInstanceState == null) {
            newsFragment = new ChannelFragment();
            Bundle params = new Bundle();
            params.putString("channel_tag", channelTag);
            params.putBoolean("insert_ad", insertAd);
            params.putBoolean("is_short_video", isShortVideo);
            newsFragment.setArguments(params);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, newsFragment).commitAllowingStateLoss();
        } else {
            newsFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        // This is the same view as titleView; tapping it scrolls the fragment back to position 0.
        findViewById(R.id.title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsFragment.scrollTo(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        VideoPlayManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        // A true result means VideoConfig handled the press, so the activity stays open instead of
        // finishing.
        if (VideoConfig.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoConfig.releaseAllVideos();
    }

    @Override
    protected String getPageId() {
        return "p_feed_wyyl";
    }


}
