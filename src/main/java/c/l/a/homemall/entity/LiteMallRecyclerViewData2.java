package c.l.a.homemall.entity;

import com.google.gson.Gson;
import com.lannevel.union.sdk.UnionFeedAd;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One item of the mall home list; view_type picks the holder that shows it and the field it reads:
 * 1001 banner_list, 1004 classify_list, 1005 hot goods, 1006 an ad, 1010/1013 a live room, 1011 a
 * broadcast card.
 */
public class LiteMallRecyclerViewData2 {

    public transient UnionFeedAd mallAd;

    public transient int position;

    public transient long explosureTime;

    public transient boolean isExplosured;

    public String trace_id;

    private int view_type;

    private String product_name;

    private LitemallLive litemall_live;

    private BroadCastCard cast_card;

    private LiteMallGoods hot_goods;

    private ArrayList<AreaClassify> classify_list;

    private ArrayList<LiteMallRecyclerViewDataBanner> banner_list;

    /**
     * Null when the object can't be read as an item of the list.
     */
    public static LiteMallRecyclerViewData2 fromJSON(JSONObject object) {
        try {
            return new Gson().fromJson(object.toString(), LiteMallRecyclerViewData2.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public LitemallLive getLitemallLive() {
        return litemall_live;
    }

    public void setLitemallLive(LitemallLive litemallLive) {
        this.litemall_live = litemallLive;
    }

    public BroadCastCard getCastCard() {
        return cast_card;
    }

    public LiteMallGoods getLiteMallRecyclerViewDataHotGoods() {
        return hot_goods;
    }

    public ArrayList<AreaClassify> getClassifyList() {
        return classify_list;
    }

    public ArrayList<LiteMallRecyclerViewDataBanner> getBannerList() {
        return banner_list;
    }
}
