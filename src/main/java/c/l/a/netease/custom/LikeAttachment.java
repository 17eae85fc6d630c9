/*
 * Attachment built with type code 1 that carries one Next value. It is written as an int under
 * "value" when packed and read back into the enum when parsed. The constructor sets it to one
 * through init, so getValue is non-null before any parsing.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 点赞
 */
public class LikeAttachment extends CustomAttachment {

    public LikeAttachment() {
        super(1);
        init();
    }


    @Override
    protected void parseData(JSONObject data) {
        // getIntValue gives 0 for a missing key, and enumOfValue returns one for 0 and for every
        // other number too.
        value = LikeAttachment.Next.enumOfValue(data.getIntValue("value"));
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("value", value.getValue());
        return data;
    }

    public enum Next {

        one(1, "1");

        private int value;
        private String desc;

        private Next(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        static LikeAttachment.Next enumOfValue(int value) {
            for (LikeAttachment.Next ele : values()) {
                if (ele.getValue() == value) {
                    return one;
                }
            }
            return one;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }
    }

    public Next getValue() {
        return value;
    }

    private LikeAttachment.Next value;

    private void init() {
        value = LikeAttachment.Next.enumOfValue(1);
    }


}
