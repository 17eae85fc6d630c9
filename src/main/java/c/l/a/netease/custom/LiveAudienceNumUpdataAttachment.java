/*
 * Attachment for type code 7, which the parser maps back to this class to update the live room's
 * member count; it packs null and ignores received data.
 */
package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 直播间成员数量更新
 */
public class LiveAudienceNumUpdataAttachment extends CustomAttachment {

    public LiveAudienceNumUpdataAttachment() {
        super(7);
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
