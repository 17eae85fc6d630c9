/*
 * Payload-free attachment for type code 3, which the parser maps back to this class; it packs
 * nothing and ignores received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 答题
 */
public class QuestionsAttachment extends CustomAttachment {

    public QuestionsAttachment() {
        super(3);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
