package IxdaLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter options of the video lists, fetched once per video type and topic and then kept.
 */
public class VideoListManager {

    public interface SearchInfoListener {
        void onSearchInfoResponse(List<SearchInfo> list);
    }

    public static class SearchInfoHolder {
        private static final SearchInfoHolder instance = new SearchInfoHolder();
        private final Map<String, List<SearchInfo>> cache = new HashMap<>();

        public static SearchInfoHolder getInstance() {
            return instance;
        }

        /**
         * Answers from the cache when the options of this type and topic were loaded before. A
         * failed request answers an empty list, which hides the filter row.
         */
        public void load(String videoType, String topicName, final SearchInfoListener listener) {
            final String key = videoType + "|" + topicName;
            List<SearchInfo> cached = cache.get(key);
            if (cached != null) {
                listener.onSearchInfoResponse(cached);
                return;
            }
            ApiClient.getInstance().api.getVideoFilterInfo(videoType, topicName).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String body) {
                    List<SearchInfo> list = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray data = jsonObject.optJSONArray("data");
                        if ("success".equals(jsonObject.optString("code")) && data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                list.add(new SearchInfo(data.getJSONObject(i).optString("name")));
                            }
                            cache.put(key, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onSearchInfoResponse(list);
                }

                @Override
                public void OnFailed(int errCode, String msg) {
                    listener.onSearchInfoResponse(new ArrayList<SearchInfo>());
                }
            });
        }
    }
}
