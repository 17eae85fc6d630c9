package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppboxFeedRecommendActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 35, the recommended feed: the user's collected items are listed on its first tab, a video
 * with its summary and length.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedFragmentTest {

    private RecommendFeedFragment.FeedDataLoader loader() {
        RecommendFeedFragment fragment = RecommendFeedFragment.newInstance("collect");
        return fragment.new FeedDataLoader(false, false);
    }

    @Test
    public void collectedItemsAreListed() throws Exception {
        SignedIn.login("13800002626");
        ApiClient.getInstance().api.collectInfo("n1002", 1).execute();
        ApiClient.getInstance().api.collectInfo("v4001", 1).execute();
        AppboxFeedRecommendActivity activity = Robolectric.buildActivity(AppboxFeedRecommendActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecommendFeedFragment collect = (RecommendFeedFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            list = collect.getView() == null ? null : (RecyclerView) collect.getView().findViewById(R.id.recyvlerview);
        }
        assertTrue(list.getChildCount() > 0);
        assertEquals("每天走一万步，身体会有哪些变化", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // the video's summary and its 95 seconds, not its mp4 address
        assertEquals("简单手工教程", ((TextView) list.getChildAt(1).findViewById(R.id.sub_desc)).getText().toString());
        assertEquals("1:35", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void badCodeGivesNoRows() throws Exception {
        assertNull(loader().parseData(new JSONObject("{\"code\":0,\"data\":[]}")));
        assertEquals(0, loader().parseData(new JSONObject("{\"code\":1,\"data\":[]}")).size());
    }
}
