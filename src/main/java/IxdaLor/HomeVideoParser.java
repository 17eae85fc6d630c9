/*
 * Turns a JSON array of short-video records into SmallVideoEntity objects with Gson and appends a
 * trailing entry whose info_type is "back".
 */
package IxdaLor;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

public class HomeVideoParser {
    public static List<SmallVideoEntity> parseVideos(JSONArray data) {
        // Null or empty input returns null, as does any parsing failure caught below.
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            Type listType = new TypeToken<List<SmallVideoEntity>>(){}.getType();
            Gson parser = new Gson();
            // The array is turned back into text because Gson parses strings, not org.json
            // objects; the TypeToken carries the generic list type.
            List<SmallVideoEntity> smallVideoEntityList = (List<SmallVideoEntity>) parser.fromJson(data.toString(), listType);
            // 列表末尾追加一个 "back" 类型的占位项
            SmallVideoEntity smallVideoEntity = new SmallVideoEntity();
            smallVideoEntity.setInfo_type("back");
            smallVideoEntityList.add(smallVideoEntity);
            return smallVideoEntityList;
        }catch (Exception e)
        {
        }
        return null;
    }
}
