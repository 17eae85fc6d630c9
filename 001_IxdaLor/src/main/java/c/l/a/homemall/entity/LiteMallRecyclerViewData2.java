package c.l.a.homemall.entity;

import com.lannevel.union.sdk.UnionFeedAd;

/**
 * One item of the mall home list; view_type picks the holder that shows it.
 */
public class LiteMallRecyclerViewData2 {

    public UnionFeedAd mallAd;

    private int view_type;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }
}
