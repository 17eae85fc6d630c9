/*
 * Shows a paged list of share-income records, with the running total in the host activity's title.
 * IncomeDataLoader fetches pages by offset and limit through ApiClient, parses balance_detail_list
 * into IncomeItem objects, and stores total_reward in the fragment. After each response, refreshUI
 * redraws the list and pushes the total to the title. IncomeAdapter reads items and the count
 * straight from that loader, and every row uses one view type and one holder class.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.wyyl.AppBoxFeedShareIncomeActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 分享收益记录
 */
public class ShareIncomeFragment extends BaseListFragment {
    /**
     * Set in onCreateDataLoader and shared with the adapter. It is null until then, and
     * getItemCount treats that as an empty list.
     */
    private IncomeDataLoader dataLoader;
    /**
     * Overwritten by parseData from each page that carries a list, so it shows the latest server
     * total, not a sum over pages.
     */
    private String totalReward = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public View getNoDataView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.share_income_no_data_layout, null);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The constructor gets the dataLoader field as it stands now, while binding and counting
        // later read the field directly.
        return new IncomeAdapter(getActivity(), dataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        dataLoader = new IncomeDataLoader(false, true);
        return dataLoader;
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    public void updateActivityTitle(){
        // The cast throws if the host is another activity type. A detached fragment returns null
        // here and is skipped.
        AppBoxFeedShareIncomeActivity activity = (AppBoxFeedShareIncomeActivity)getActivity();
        if (activity != null){
            // An empty total, for example before any page has data, is shown as 0 and stored back.
            if (TextUtils.isEmpty(totalReward)){
                totalReward = "0";
            }
            activity.setIncomeTitle(totalReward+"闪电币");
        }
    }

    static class IncomeItem {
        public String type;
        public String operateTime;
        public double amount;

        /**
         * Private, so only code in this fragment creates items.
         */
        private IncomeItem() {
        }
    }

    class IncomeViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView operateTimeView;
        TextView amountView;

        public IncomeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            operateTimeView = itemView.findViewById(R.id.operate_time);
            amountView = itemView.findViewById(R.id.amount);
        }

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            // The cast works only because this holder is used for IncomeItem rows alone. The row
            // text is filled in the adapter's coverOnBindViewHolder.
            bindItem((IncomeItem)data, position, adapter);
        }

        public void bindItem(IncomeItem item, int position, RecyclerView.Adapter adapter) {

        }

    }

    class IncomeDataLoader extends PagedListLoader<IncomeItem> {
        public IncomeDataLoader(boolean dataSingle, boolean canRefresh) {
            super(dataSingle, canRefresh);
        }

        @Override
        public List<IncomeItem> parseData(JSONObject object) {
            // A null result means no list was found, and totalReward changes only when the list
            // exists.
            if (object == null){
                return null;
            }

            JSONObject dataObj = object.optJSONObject("data");
            if (dataObj != null) {
                JSONArray array = dataObj.optJSONArray("balance_detail_list");
                if (array != null) {
                    List<IncomeItem> items = new ArrayList<>();
                    int total = array.length();
                    for (int i = 0; i < total; i++) {
                        IncomeItem dataItem = new IncomeItem();
                        JSONObject itemJSON = array.optJSONObject(i);
                        dataItem.type = itemJSON.optString("type");
                        dataItem.operateTime = itemJSON.optString("operate_time");
                        // amount is a double, so a value of 12 is later displayed as 12.0.
                        dataItem.amount = itemJSON.optDouble("amount");
                        items.add(dataItem);
                    }

                    totalReward = dataObj.optString("total_reward");

                    return items;
                }
            }
            return null;
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int offset, int limit) {
            // Limit is passed before offset, both as decimal strings: for offset 20 and limit 10
            // the arguments are 10, then 20.
            return ApiClient.getInstance().api.getShareIncomeList(UserManager.getInstance().getYid(), limit+"", offset+"");
        }

        @Override
        public void onFailureData(int statusCode, String errorCode) {

        }

        @Override
        public void refreshUI(int responseCount, int offset, int limit) {
            // The whole list is redrawn whatever responseCount is, then the title picks up the
            // total that parseData just stored.
            mAdapter.notifyDataSetChanged();
            updateActivityTitle();
        }
    }

    class IncomeAdapter extends BaseRecyclerAdapter {
        public IncomeAdapter(Context context, BaseListLoader dataLoader) {
            super(context, dataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Only viewType 1 yields a holder, and coverGetItemViewType always returns 1, so every
            // row gets an IncomeViewHolder.
            if (viewType == 1){
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_income_list_item, parent, false);
                holder = new IncomeViewHolder(itemView);
            }
            return (BaseViewHolder)holder;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            // Both checks guard the casts below. A mismatched holder or item leaves the row
            // untouched.
            if (holder instanceof IncomeViewHolder && ShareIncomeFragment.this.dataLoader.getItem(position) instanceof IncomeItem){
                IncomeItem item = ShareIncomeFragment.this.dataLoader.getItem(position);
                IncomeViewHolder viewHolder = (IncomeViewHolder)holder;
                viewHolder.titleView.setText(item.type);
                viewHolder.operateTimeView.setText(item.operateTime);
                // Positive amounts get a plus sign and one color, so 2.5 shows as +2.5. Zero and
                // negative amounts use the other color and the default double text, such as 0.0 or
                // -1.0.
                if (item.amount > 0){
                    viewHolder.amountView.setTextColor(0xFF68C454);
                    viewHolder.amountView.setText("+"+item.amount);
                } else      {
                    viewHolder.amountView.setTextColor(0xFFFF6951);
                    viewHolder.amountView.setText(item.amount+"");
                }

            }
        }

        @Override
        public int coverGetItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return ShareIncomeFragment.this.dataLoader == null ? 0 : ShareIncomeFragment.this.dataLoader.getDataCount();
        }
    }

}
