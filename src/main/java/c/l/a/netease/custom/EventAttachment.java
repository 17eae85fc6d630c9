/*
 * Payload-free attachment for type code 2, which the parser maps back to this class; it packs
 * nothing and ignores received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 事件
 */
public class EventAttachment extends CustomAttachment {

    public EventAttachment() {
        super(2);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
