/*
 * Reports home-page click events through EventTracker, building base parameters with
 * StatParamsBuilder for module m_home_topic on page p_home_tab, with the position as a string. One
 * method covers taps on a whole section, the other taps on a child item from any of the section
 * feeds.
 */
package IxdaLor;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.util.HashMap;

/**
 * 首页流程层event统计
 */
public class HomeEventReporter {
    public static void reportSectionClick(String action,int position, HomeSection item) {
        HashMap<String, String > params = StatParamsBuilder.buildStatParams("m_home_topic",
                "p_home_tab", null, "i_home_topic", position + "");

        // section and name come from the HomeSection's type and title; action is passed through
        // unchanged.
        params.put("section", item.type);
        params.put("sub_from", "home_item");
        params.put("name",item.title);
        params.put("action",action);
        EventTracker.onEvent("u_click_enter_home_block", params);
    }


    //  兼容所有的流
    public static void reportChildClick(int position, Object item, String section_type) {
        // A null item sends no event at all.
        if (item == null) return;
        HashMap<String, String > params = StatParamsBuilder.buildStatParams("m_home_topic",
                "p_home_tab", null, "i_home_topic", position + "");

        params.put("section", section_type);
        params.put("sub_from", "home_item");
        // The type checks are independent ifs; an item of any other class is still reported, only
        // without _id and name.
        if (item instanceof HomeNewsItem) {
            params.put("_id", ((HomeNewsItem) item).infoId);
            params.put("name","头条资讯");
        }
        if (item instanceof SmallVideoEntity ) {
            params.put("_id", ((SmallVideoEntity) item).get_id());
            params.put("name","最热短视频");
        }
        if (item instanceof HomeGamesItem) {
            params.put("_id",  ((HomeGamesItem) item).gameId);
            params.put("name","游戏中心");
        }
        if (item instanceof HomeGuangItem) {
            params.put("_id",((HomeGuangItem) item).id);
            params.put("name","超值好物");
        }
        EventTracker.onEvent("u_click_enter_home_child_block", params);
    }
}
