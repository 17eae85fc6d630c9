package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat-room messages of the live room: the type picks the attachment, which packs back to the same form. */
public class CustomAttachParserTest {

    private final CustomAttachParser parser = new CustomAttachParser();

    @Test
    public void typeSelectsTheAttachment() {
        assertTrue(parser.parse("{\"type\":1}") instanceof NextAttachment);
        assertTrue(parser.parse("{\"type\":4,\"data\":{}}") instanceof GoodsEnterAttachment);
        assertTrue(parser.parse("{\"type\":7}") instanceof LiveAudienceNumUpdataAttachment);
        assertEquals("{\"type\":1}", ((CustomAttachment) parser.parse("{\"type\":1}")).toJson(true));
    }

    @Test
    public void unknownTypeKeepsItsDataAndMissingTypeGivesNothing() {
        MsgAttachment unknown = parser.parse("{\"type\":9,\"data\":{\"goods\":\"g1\"}}");
        assertTrue(unknown instanceof DefaultCustomAttachment);
        JSONObject content = ((DefaultCustomAttachment) unknown).getContent();
        assertEquals("g1", content.getString("goods"));
        assertNull(parser.parse("{\"data\":{}}"));
    }
}
