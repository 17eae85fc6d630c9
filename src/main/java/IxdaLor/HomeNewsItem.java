/*
 * Holds one home-feed news entry and turns a JSON array from the feed into a list of them.
 * parseList reads each object's fields with opt getters, so missing keys become empty strings or
 * 0, and an imgs object fills ImageInfo only when present. Non-object elements are skipped, and
 * when no exception occurs the list ends with an extra item whose infoTag is "back".
 */
package IxdaLor;

import c.l.a.presenters.FeedHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻类数据
 */
public class HomeNewsItem {
    public ImageInfo images;
    public String infoId;
    public String infoType;
    public String title;
    public int readCount;
    public String source;
    public String sourceLink;
    public String text;
    public String infoTag;
    public String redText;
    public FeedHelper.FeedItem feedItem ;

    public static class ImageInfo {
        public String url;
        public int width;
        public int height;
    }

    public static List<HomeNewsItem> parseList(JSONArray data) {
        // A null or empty array yields null rather than an empty list, so callers must check for
        // null.
        if (data == null || data.length() == 0) {
            return null;
        }
        List<HomeNewsItem> homeNewsItemList = new ArrayList<>();

        List<HomeNewsItem> apkNewsItemList = new ArrayList<>();

        try {
            for (int i = 0; i < data.length(); i++) {
                if (data.optJSONObject(i)!= null) {
                    HomeNewsItem homeNewsItem = new HomeNewsItem();
                    // infoTag is read from the snake_case "info_type" key and infoType from the
                    // camelCase "infoType" key; they are separate fields.
                    homeNewsItem.infoTag = data.optJSONObject(i).optString("info_type");
                    homeNewsItem.text = data.optJSONObject(i).optString("text");

                    homeNewsItem.infoId = data.optJSONObject(i).optString("infoId");
                    homeNewsItem.infoType = data.optJSONObject(i).optString("infoType");
                    homeNewsItem.title = data.optJSONObject(i).optString("title");
                    homeNewsItem.readCount = data.optJSONObject(i).optInt("readCount");
                    homeNewsItem.source = data.optJSONObject(i).optString("source");
                    homeNewsItem.sourceLink = data.optJSONObject(i).optString("sourceLink");
                    homeNewsItem.redText = data.optJSONObject(i).optString("red_text");

                    JSONObject imageJSONObject= data.optJSONObject(i).optJSONObject("imgs");
                    if ( imageJSONObject!= null){
                        homeNewsItem.images = new ImageInfo();
                        homeNewsItem.images.url = imageJSONObject.optString("url");
                        homeNewsItem.images.height = imageJSONObject.optInt("height");
                        homeNewsItem.images.width = imageJSONObject.optInt("width");
                    }

                    // An item with a non-blank infoTag is always kept; one with a blank tag is
                    // kept only when apkNewsItemList is empty at that point.
                    if (StringUtils.isNotBlank(homeNewsItem.infoTag)) {
                        homeNewsItemList.add(homeNewsItem);
                    } else {
                        if (apkNewsItemList.size() == 0) {
                            homeNewsItemList.add(homeNewsItem);
                        }
                    }

                }
            }

            // Any apkNewsItemList entries are placed after all kept items and before the back
            // item.
            homeNewsItemList.addAll(apkNewsItemList);

            // 列表末尾追加一个 "back" 类型的占位项
            HomeNewsItem homeNewsItem = new HomeNewsItem();
            homeNewsItem.infoTag = "back";
            homeNewsItemList.add(homeNewsItem);
        } catch (Exception e) {
        }
        // An exception while parsing is swallowed and the partly built list is returned, possibly
        // without the trailing back item.
        return homeNewsItemList;
    }
}
