package c.l.a.netease.custom;

import com.alibaba.fastjson.JSONObject;

/**
 * 未知类型的附件，原样保留内容
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data;
    }

    @Override
    protected JSONObject packData() {
        return content;
    }

    public JSONObject getContent() {
        return content;
    }
}
