package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The small videos of a list answer become entities with a "back" entry closing the list; an
 * answer that is not a video list gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVideoParserTest {

    @Test
    public void videosAreParsedAndClosedByBackEntry() throws Exception {
        JSONArray data = new JSONArray("[{\"_id\":\"v1\",\"title\":\"猫\",\"nick\":\"小明\",\"cover_img\":\"http://img/v1.jpg\","
                + "\"video_url\":[\"http://v/v1.mp4\"],\"like_count\":10,\"is_like\":true},"
                + "{\"_id\":\"v2\",\"title\":\"狗\",\"like_count\":0,\"is_like\":false}]");

        List<SmallVideoEntity> videos = HomeVideoParser.parseVideos(data);

        assertEquals(3, videos.size());
        assertEquals("v1", videos.get(0).get_id());
        assertEquals("http://v/v1.mp4", videos.get(0).getVideo_url().get(0));
        assertEquals(10, videos.get(0).getLike_count());
        assertTrue(videos.get(0).isIs_like());
        assertEquals("back", videos.get(2).getInfo_type());
    }

    @Test
    public void emptyOrMalformedAnswerGivesNull() throws Exception {
        assertNull(HomeVideoParser.parseVideos(new JSONArray()));
        assertNull(HomeVideoParser.parseVideos(new JSONArray("[1, 2]")));
    }
}
