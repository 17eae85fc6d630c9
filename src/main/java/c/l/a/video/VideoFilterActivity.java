package c.l.a.video;

import IxdaLor.FilterVideoListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.customviews.CustomTitleView;

/**
 * All videos of one type, filtered by FilterVideoListFragment; "more" on a topic opens it.
 */
public class VideoFilterActivity extends AppBoxBaseActivity {

    public static void start(Context context, String videoType, String resourceId, String backgroundUrl, String videoDesc) {
        Intent intent = new Intent(context, VideoFilterActivity.class);
        intent.putExtra("key_video_type", videoType);
        intent.putExtra("key_resource_id", resourceId);
        intent.putExtra("key_background_url", backgroundUrl);
        intent.putExtra("key_video_desc", videoDesc);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_layout);
        CustomTitleView titleView = (CustomTitleView) findViewById(R.id.title_bar);
        titleView.setTitle(getIntent().getStringExtra("key_video_desc"));
        if (savedInstanceState == null) {
            FilterVideoListFragment fragment = new FilterVideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_video_type", getIntent().getStringExtra("key_video_type"));
            bundle.putString("key_from", getIntent().getStringExtra("key_resource_id"));
            bundle.putString("topic_name", getIntent().getStringExtra("key_video_desc"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public String getPageId() {
        return "p_feed_video_filter";
    }
}
