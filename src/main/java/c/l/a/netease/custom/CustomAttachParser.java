/*
 * Turns the JSON body of a custom message into a CustomAttachment subclass and builds such bodies.
 * parse reads the integer under "type" to pick the subclass and hands the object under "data" to
 * its fromJson. packData writes the same two keys, so a type packed here selects the matching
 * subclass when parsed.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        // Every exception is swallowed: malformed JSON or a missing "type" (unboxing a null
        // Integer) gives null, while a failure inside fromJson still returns the attachment
        // already built.
        try {
            JSONObject object = JSON.parseObject(json);
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case 1:
                    attachment = new NextAttachment();
                    break;
                case 2:
                    attachment = new EventAttachment();
                    break;

                case 3:
                    attachment = new QuestionsAttachment();
                    break;
                case 4:
                    attachment = new GoodsEnterAttachment();
                    break;
                case 5:
                    attachment = new GoodsListRefreshAttachment();
                    break;

                case 7:
                    attachment = new LiveAudienceNumUpdataAttachment();
                    break;
                // Codes without a case, such as 0 or 6, fall back to DefaultCustomAttachment.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }

            attachment.fromJson(data);

        } catch (Exception e) {

        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With null data the "data" key is left out, e.g. packData(5, null) yields {"type":5}.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
