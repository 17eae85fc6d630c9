package IxdaLor;

import c.l.a.feed.holder.mixflowholder.data.GameItem;
import c.l.a.feed.holder.mixflowholder.data.MallItem;
import c.l.a.feed.holder.mixflowholder.data.MixFlowData;
import c.l.a.feed.holder.mixflowholder.data.MovieItem;
import c.l.a.feed.holder.mixflowholder.data.NewsItem;
import c.l.a.feed.holder.mixflowholder.data.NovelItem;
import c.l.a.feed.holder.mixflowholder.data.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One card of the mixed flow: its type ("game", "noval", "news", "buys", "video", "movie") and
 * the data of that type, read from {"type": ..., "data": {"title": ..., "image": ...}}.
 */
public class MixFlowItem {
    public String type;
    public MixFlowData data;

    /**
     * Returns null for a null array. An entry of another type, or without data, keeps data null.
     */
    public static List<MixFlowItem> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<MixFlowItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            MixFlowItem item = new MixFlowItem();
            item.type = obj.optString("type");
            JSONObject dataObj = obj.optJSONObject("data");
            MixFlowData data = newData(item.type);
            if (dataObj != null && data != null) {
                data.title = dataObj.optString("title");
                data.image = dataObj.optString("image");
                item.data = data;
            }
            list.add(item);
        }
        return list;
    }

    private static MixFlowData newData(String type) {
        switch (type) {
            case "game":
                return new GameItem();
            case "noval":
                return new NovelItem();
            case "news":
                return new NewsItem();
            case "buys":
                return new MallItem();
            case "video":
                return new VideoItem();
            case "movie":
                return new MovieItem();
        }
        return null;
    }
}
