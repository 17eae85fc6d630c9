package c.l.a.video.smallvideo.videolist;

import IxdaLor.SmallVideoListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import c.l.a.R;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.views.AppBoxBaseActivity;

/**
 * The small videos as a grid (SmallVideoListFragment). The ads of the window opened last are kept
 * here, keyed by their index in that window, for the full-screen pager to show in their place.
 */
public class SmallVideoListActivity extends AppBoxBaseActivity {
    public static SparseArray<VideoAdEntity> adEntityArray = new SparseArray<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SmallVideoListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SmallVideoListFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public String getPageId() {
        return "p_feed_smallvideo_list";
    }
}
