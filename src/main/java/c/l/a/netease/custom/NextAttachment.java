/*
 * Payload-free attachment for type code 1, which the parser maps to this class; it packs nothing
 * and ignores received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 下一题
 */
public class NextAttachment extends CustomAttachment {

    public NextAttachment() {
        super(1);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
