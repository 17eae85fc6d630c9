package IxdaLor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.homemall.entity.BroadCastCard;
import c.l.a.homemall.entity.LiteMallGoods;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.LitemallLive;

import java.util.HashMap;

public class ExposureTracker2 implements RecyclerView.OnChildAttachStateChangeListener {

    private BaseListAdapter adapter;
    private RecyclerView recyclerView;
    private boolean attached = false;

    /**
     * Constructor.
     *
     * @param recyclerView 需要监控曝光的RecyclerView
     */
    public ExposureTracker2(RecyclerView recyclerView, final BaseListAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void startTracking() {
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(this);
            attached = true;
        }
    }

    public void stopTracking() {
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            attached = false;
        }
    }

    public void release() {
        this.recyclerView = null;
    }


    @Override
    public void onChildViewAttachedToWindow(View view) {
        BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
        if (holder != null) {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && pos < adapter.getItemCount()) {
                Object item = adapter.getItem(pos);
                if (item != null && item instanceof LiteMallRecyclerViewData2) {
                    LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
                    data.explosureTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
        if (holder != null) {
            int pos = holder.getAdapterPosition();
            trackExposure(pos);
        }

    }

    /**
     * 统计曝光
     *
     * @param pos 在RecyclerView中的位置
     */
    public void trackExposure(int pos) {
        int itemCount = adapter.getItemCount();
        if (pos >= 0 && pos < itemCount) {
            Object item = adapter.getItem(pos);
            if (item != null && item instanceof LiteMallRecyclerViewData2) {
                LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
                long time = System.currentTimeMillis() - data.explosureTime;
                if (attached && !data.isExplosured && time >= 600) {
                    data.isExplosured = true;

                    LiteMallGoods goods = data.getLiteMallRecyclerViewDataHotGoods();
                    if (goods != null) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, "" + data.position);
                        params.put("goods_id", goods.getId());
                        params.put("goods_name", goods.getName());
                        params.put("rec_trace_id", data.trace_id);
                        params.put("product_version", "3.9");
                        params.put("product_name", data.getProduct_name());
                        EventTracker.onEvent("u_coinmall_list_exposure", params, false);
                    }

                    LitemallLive live = data.getLitemallLive();
                    if (live != null) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, "" + data.position);
                        params.put("room_id", String.valueOf(live.get_id()));
                        params.put("room_name", live.getName());
                        params.put("room_goods_type", live.getType());
                        params.put("rec_trace_id", data.trace_id);
                        params.put("rr_mark",live.getMark());
                        params.put("rr_sid",live.getRr_sid());
                        params.put("product_version", "3.9");
                        params.put("product_name", data.getProduct_name());
                        EventTracker.onEvent("u_live_list_exposure", params, false);
                    }


                    BroadCastCard card = data.getCastCard();
                    if (card != null) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, "" + data.position);
                        params.put("room_id", String.valueOf(card.get_id()));
                        params.put("room_name", card.getName());
                        params.put("room_goods_type", card.getType());
                        params.put("rec_trace_id", data.trace_id);
                        params.put("product_version", "3.9");
                        params.put("product_name", card.getProduct_name());
                        EventTracker.onEvent("u_live_list_exposure", params, false);
                    }
                }
            }
        }
    }

    /**
     * 统计可见区域的曝光
     */
    public void trackVisibleItems() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                    trackExposure(i);
                }
            }
        }
    }
}
