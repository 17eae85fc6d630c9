/*
 * Attachment for type code 5, which the parser maps back to this class; it carries no payload,
 * packing null and ignoring received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 刷新商品
 */
public class GoodsListRefreshAttachment extends CustomAttachment {

    public GoodsListRefreshAttachment() {
        super(5);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
