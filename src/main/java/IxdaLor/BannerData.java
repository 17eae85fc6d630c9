package IxdaLor;

import c.l.a.homemall.entity.LiteMallRecyclerViewData2;

import java.util.ArrayList;

/**
 * The banner row of the mall home (view_type 1001): the banners it turns through.
 */
public class BannerData extends LiteMallRecyclerViewData2 {

    private ArrayList<BannerItem> items;

    public BannerData(ArrayList<BannerItem> items) {
        this.items = items;
        setView_type(1001);
    }

    public ArrayList<BannerItem> getItems() {
        return items;
    }
}
