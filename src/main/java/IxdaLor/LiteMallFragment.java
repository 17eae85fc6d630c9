package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.views.AppBoxHomeActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 商城页签：商城首页列表（轮播图、直播间、商品），再次点击底部页签时刷新，加载中页签显示刷新状态
 */
public class LiteMallFragment extends BaseListFragment {
    public boolean isClickBottomBtn = false;
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("action_click_refresh"));
        return view;
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        return new MallHomeLoader();
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        return new LiteMallHomeAdapter2(getActivity(), mBaseCommonDataLoader, getPageId());
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    @Override
    public boolean supportLoadMore() {
        return false;
    }

    public void refresh() {
        if (mSwipeRefreshLayout != null) {
            notifyTabState(true);
            onRefresh();
        }
    }

    @Override
    public void loadNormal(boolean succ, int num, Object param) {
        super.loadNormal(succ, num, param);
        notifyTabState(false);
    }

    @Override
    public void loadPullDown(boolean succ, int num, Object param) {
        super.loadPullDown(succ, num, param);
        notifyTabState(false);
    }

    private void notifyTabState(boolean isRefreshing) {
        if (AppBoxHomeActivity.getHomeActivity() != null) {
            AppBoxHomeActivity.getHomeActivity().notifyLiteMallabStateChange(isRefreshing);
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public String getPageId() {
        return "p_litemall";
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    /**
     * The mall home: the mall's banners, then the live rooms, then the goods.
     */
    class MallHomeLoader extends BaseDataLoaderImpl<LiteMallRecyclerViewData2> {

        MallHomeLoader() {
            super(false, true);
        }

        @Override
        public AdRefreshListener createRefreshListener() {
            return new AdRefreshListener() {
                @Override
                public void onAdRefresh() {
                }
            };
        }

        @Override
        protected List<LiteMallRecyclerViewData2> fetchList(int requestType) {
            List<LiteMallRecyclerViewData2> list = new ArrayList<>();
            JSONObject banners = read(ApiClient.getInstance().api.getBanners(UserManager.getInstance().getYid(), "litemall_page"));
            JSONArray array = banners != null ? banners.optJSONArray("data") : null;
            ArrayList<BannerItem> items = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                BannerItem item = BannerItem.fromJson(array.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
            if (!items.isEmpty()) {
                list.add(new BannerData(items));
            }
            list.addAll(rows(ApiClient.getInstance().setProductName("guangyiguang_live").api.getLivePrefectureList(body("guangyiguang_live"))));
            list.addAll(rows(ApiClient.getInstance().setProductName("guangyiguang").api.getBusnessAreaGoods(body("guangyiguang"))));
            return list;
        }

        private RequestBody body(String productName) {
            JSONObject data = new JSONObject();
            try {
                data.put("yid", UserManager.getInstance().getYid());
                data.put("user_id", UserManager.getInstance().getUserId());
                data.put("product_name", productName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data.toString());
        }

        /** The answer of a list call, or null when it can't be had. */
        private JSONObject read(Call<ResponseBody> call) {
            try {
                return new JSONObject(call.execute().body().string());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private List<LiteMallRecyclerViewData2> rows(Call<ResponseBody> call) {
            List<LiteMallRecyclerViewData2> rows = new ArrayList<>();
            JSONObject result = read(call);
            JSONObject data = result != null && result.optInt("code") == 1 ? result.optJSONObject("data") : null;
            JSONArray list = data != null ? data.optJSONArray("list") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                LiteMallRecyclerViewData2 item = LiteMallRecyclerViewData2.fromJSON(list.optJSONObject(i));
                if (item != null) {
                    item.trace_id = data.optString("trace_id");
                    rows.add(item);
                }
            }
            return rows;
        }

        @Override
        public void refreshUI(int loadType, int addCount, int curCount) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
