/*
 * Turns a JSON array of home-page section objects into HomeSection records. Each record reads its
 * shared header fields and then hands its "data" array to the parser for its type: news, games,
 * buys or videos. The type string decides what the items list holds, because the type parameter is
 * not checked when the raw list is assigned. HomeSectionViewHolder reads these fields back when it
 * binds a card.
 */
package IxdaLor;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSection<T> {
    public String title;
    public String subTitle;
    public String type;
    public String channelType;
    public String redType;
    /**
     * Read from "need_count" and 0 when absent; the view holder appends it after "X" in the red
     * packet label.
     */
    public int needCount;
    public List<T> items;

    /**
     * Returns null only for a null array. Every element becomes a section, even one with an
     * unknown type.
     */
    public static  List<HomeSection> parseSections(final JSONArray jsonArray)
    {
        if ( jsonArray != null){
            List<HomeSection> sectionList = new ArrayList<>();
            int length = jsonArray.length();
            for (int i=0; i<length;i++)
            {
                HomeSection homeSection = new HomeSection();
                JSONObject item = jsonArray.optJSONObject(i);
                // A non-object element is swapped for an empty object, so it still yields a
                // section whose strings are "" and whose needCount is 0, keeping one section per
                // input element.
                if (item == null) {
                    item = new JSONObject();
                }

                homeSection.type =item.optString("type");
                homeSection.title =item.optString("title");
                homeSection.subTitle =item.optString("sub_title");
                homeSection.redType =item.optString("red_type");
                homeSection.needCount = item.optInt("need_count");
                homeSection.channelType =item.optString("channel_type");


                // Type matching ignores case. An unknown type leaves items null, and so does empty
                // or missing "data", because the sub-parsers return null for it.
                if ("news".equalsIgnoreCase(homeSection.type))
                {
                    List<HomeNewsItem> newsjsonArray = HomeNewsItem.parseList(item.optJSONArray("data"));
                    homeSection.items = newsjsonArray;
                }
                else if ("games".equalsIgnoreCase(homeSection.type))
                {
                    // channelType is read above this branch because the games parser takes it as a
                    // second argument.
                    List<HomeGamesItem> homeGamesItemList = HomeGamesItem.parseList(item.optJSONArray("data"), homeSection.channelType);
                    homeSection.items = homeGamesItemList ;
                }
                else if ("buys".equalsIgnoreCase(homeSection.type))
                {
                    List<HomeGuangItem> homeGuangItemList = HomeGuangItem.parseList(item.optJSONArray("data"));
                    homeSection.items = homeGuangItemList ;
                }
                else if ("videos".equalsIgnoreCase(homeSection.type))
                {
                    // Videos are parsed with Gson, so a malformed array leaves items null rather
                    // than throwing here.
                    List<SmallVideoEntity> smallVideoEntity = HomeVideoParser.parseVideos(item.optJSONArray("data"));
                    homeSection.items = smallVideoEntity ;
                }
                sectionList.add(homeSection);

            }
            return sectionList;
        }
        return null;
    }
}
