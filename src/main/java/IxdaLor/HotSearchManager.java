/*
 * Keeps one shared in-memory list of hot search terms and refills it from one of two remote
 * sources, chosen by AppConfig2.hotSearchEngine. loadHotSearch queues a request through ApiClient;
 * when a response arrives the list is cleared, rebuilt from the JSON, and the optional callback
 * reports the outcome. Callers read the list through getResults or isEmpty after a callback fires,
 * or after refresh, which loads with no callback. Because getResults hands out the list object
 * itself, anyone holding it sees each clear and refill.
 */
package IxdaLor;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchManager {

    /**
     * Created lazily on the first getInstance call; every later call returns the same object.
     */
    private static HotSearchManager instance;
    private int retryCount = 0;

    public static HotSearchManager getInstance() {
        if (instance == null) {
            instance = new HotSearchManager();
        }
        return instance;
    }

    /**
     * Shared by both loaders and by readers; entries keep the order of the response array.
     */
    List<HotSearchEntity> results = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so a later load changes what the caller already holds.
     */
    public List<HotSearchEntity> getResults() {
        return results;
    }

    /**
     * True for a null or zero-size list.
     */
    public boolean isEmpty() {
        if (results == null || results.size() == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With no callback, the only sign that a load finished is the changed contents of results.
     */
    public void refresh() {
        loadHotSearch(null);
    }


    /**
     * Reports the result of loadHotSearch: each response leads to exactly one of these two
     * methods.
     */
    public interface HotSearchCallback {
        public void onFailed();

        public void onSuccess();
    }


    /**
     * The source is picked by AppConfig2.hotSearchEngine. For any value other than sougou or baidu
     * nothing is loaded and the callback never runs. The callback may be null.
     */
    public void loadHotSearch(final HotSearchCallback callback) {
        if ("sougou".equals(AppConfig2.hotSearchEngine)) {
            // A malformed configured URL or URI throws inside this try; the catch swallows it and
            // the callback is not called.
            try {
                URL url = new URL(AppConfig2.sougouHotSearchUrl);
                // 重新构造 URI 以便对路径和参数进行编码
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                uri.toURL().toString();
                ApiClient.getInstance().api.getHotSearchByUrl(uri.toURL().toString()).enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        // The old list is cleared before parsing and restored if the response
                        // is malformed.
                        final List<HotSearchEntity> previous = new ArrayList<>(results);
                        if (!isEmpty()) {
                            results.clear();
                        }
                        try {
                            // The sougou response is a bare JSON array of objects with kwd, url
                            // and type fields.
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getJSONObject throws if an element is not an object. Example: in
                                // a five-element array whose third element is a string, the two
                                // items already added are dropped and the earlier list comes back.
                                JSONObject obj = jsonArray.getJSONObject(i);
                                HotSearchEntity hotSearchEntity = new HotSearchEntity();
                                // optString does not throw for a missing field, so an object with
                                // missing fields still yields an entry.
                                hotSearchEntity.setKeyword(obj.optString("kwd"));
                                hotSearchEntity.setUrl(obj.optString("url"));
                                hotSearchEntity.setType(obj.optString("type"));
                                results.add(hotSearchEntity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            results.clear();
                            results.addAll(previous);
                            if (callback != null) {
                                callback.onFailed();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void OnFailed(int id, String message) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });

            } catch (Exception e) {
                e.getMessage();
            }
        } else if ("baidu".equals(AppConfig2.hotSearchEngine)) {
            ApiClient.getInstance().api.getBaiduHotSearch().enqueue(
                    new ResponseCallback() {
                        @Override
                        public void OnSucceed(String result) {
                            final List<HotSearchEntity> previous = new ArrayList<>(results);
                            if (!isEmpty()) {
                                results.clear();
                            }
                            try {
                                // The baidu response wraps the list: code must be 1, and the items
                                // sit under data, with name as the keyword and no type.
                                JSONObject mainObject = new JSONObject(result);
                                int code = mainObject.optInt("code");
                                // When code is not 1 or data is absent, no exception occurs, so
                                // the list stays cleared and onSuccess still runs.
                                if (code == 1) {
                                    JSONArray jsonArray = mainObject.optJSONArray("data");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            HotSearchEntity hotSearchEntity = new HotSearchEntity();
                                            hotSearchEntity.setKeyword(obj.optString("name"));
                                            hotSearchEntity.setUrl(obj.optString("url"));
                                            results.add(hotSearchEntity);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                results.clear();
                                results.addAll(previous);
                                if (callback != null) {
                                    callback.onFailed();
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void OnFailed(int id, String message) {
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
            );

        }
    }


    /**
     * One hot search item; type is filled only by the sougou loader and is left out of toString.
     */
    public static class HotSearchEntity {
        private String keyword;
        private String url;
        private String type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }


        @Override
        public String toString() {
            return "HotSearchEntity{" +
                    "kwd='" + keyword + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
