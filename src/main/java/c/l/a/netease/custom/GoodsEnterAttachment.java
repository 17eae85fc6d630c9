/*
 * Payload-free attachment for type code 4, which the parser maps back to this class; it packs
 * nothing and ignores received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

public class GoodsEnterAttachment extends CustomAttachment {

    public GoodsEnterAttachment() {
        super(4);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
