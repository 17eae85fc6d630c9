package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendFeedFragmentTest {

    private RecommendFeedFragment.FeedDataLoader loader() {
        RecommendFeedFragment fragment = RecommendFeedFragment.newInstance("collect");
        return fragment.new FeedDataLoader(false, false);
    }

    @Test
    public void collectPageBecomesFeedRows() throws Exception {
        JSONObject page = new JSONObject("{\"code\":1,\"data\":[{\"title\":\"a\",\"package_name\":\"p.a\"},"
                + "{\"title\":\"b\",\"package_name\":\"p.b\"}]}");
        List<FeedAdItem> rows = loader().parseData(page);
        assertEquals(2, rows.size());
        assertEquals("a", rows.get(0).feedItem.title);
        assertEquals(FeedListBuilder.viewTypeOf(rows.get(1).feedItem), rows.get(1).viewType);
    }

    @Test
    public void badCodeGivesNoRows() throws Exception {
        assertNull(loader().parseData(new JSONObject("{\"code\":0,\"data\":[]}")));
        assertEquals(0, loader().parseData(new JSONObject("{\"code\":1,\"data\":[]}")).size());
    }
}
