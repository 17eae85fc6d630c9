package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import c.l.a.R;
import c.l.a.video.search.VideoSearchActivity;
import c.l.a.views.ShadowGlobalConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Video search: a searched word reaches the result page, which lists the server's matching
 * videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class SearchResultFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void searchedWordListsMatchingVideos() throws Exception {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("猫咪");
        activity.findViewById(R.id.search_btn).performClick();

        SearchResultFragment page = null;
        for (SearchResultFragment fragment : activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchResultFragment).map(f -> (SearchResultFragment) f)
                .toArray(SearchResultFragment[]::new)) {
            if (fragment.getUserVisibleHint()) {
                page = fragment;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.recyvlerview);
        SearchResultFragment.SearchResultAdapter adapter = (SearchResultFragment.SearchResultAdapter) list.getAdapter();
        for (int i = 0; i < 200 && adapter.getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(adapter.getItemCount() > 0);
        assertEquals("猫咪的一天", adapter.getVideoBean(0).getTitle());
    }

    /** A distant type tab opens its page, and a search then reaches it. */
    @Test
    public void aDistantTabSearchesItsType() throws Exception {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("猫咪");
        activity.findViewById(R.id.search_btn).performClick();
        SearchResultFragment page = (SearchResultFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchResultFragment && f.getUserVisibleHint()).reduce((a, b) -> b).get();
        assertEquals("comic", page.getArguments().getString("key_video_type"));
        View empty = page.getView().findViewById(R.id.no_data_view);
        for (int i = 0; i < 200 && !empty.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(empty.isShown());
    }

    /** A search that finds nothing shows the empty page, and a tap on it searches again. */
    @Test
    public void aTapOnTheEmptyResultSearchesAgain() throws Exception {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("无此视频");
        activity.findViewById(R.id.search_btn).performClick();
        SearchResultFragment page = (SearchResultFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchResultFragment && f.getUserVisibleHint()).reduce((a, b) -> b).get();
        View empty = page.getView().findViewById(R.id.no_data_view);
        for (int i = 0; i < 200 && !empty.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(empty.isShown());
        empty.performClick();
        assertFalse(empty.isShown());
        assertTrue(page.mSwipeRefreshLayout.isRefreshing());
    }
}
