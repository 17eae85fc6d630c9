/*
 * Shows the user's balance history as a paged list, one row per entry with its type, time and
 * signed amount. MydataLoader requests pages of balance details for the user id, passing the limit
 * and step it is given. It parses the "balance_detail_list" array into AccountDetailData rows and
 * keeps the response's "total_reward" in total_reward. After each delivery, refreshUI redraws the
 * adapter and setTotalIncome writes that total into AppBoxReadInComeActivity's header.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.BaseListFragment;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseView;
import IxdaLor.BaseViewHolder;
import IxdaLor.PagedListLoader;
import IxdaLor.UserManager;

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

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class AppBoxReadIncomeFragment extends BaseListFragment {
    private MydataLoader mydataLoader;
    /**
     * Starts empty, so setTotalIncome shows 0 until a page has been parsed. Every parsed page
     * overwrites it, so the value from the last page wins.
     */
    private String total_reward = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView rv) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public boolean supportLoadMore() {
        // Load-more is on, so each further page reaches getResponseBodyCall with a new step.
        return true;
    }

    @Override
    public View getNoDataView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.read_income_no_data_layout, null);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        return new AccountAdapter(getActivity(), mydataLoader);
    }
    @Override
    public BaseListLoader onCreateDataLoader() {
        return mydataLoader = new MydataLoader(false, true);
    }

    /**
     * Casts the host to AppBoxReadInComeActivity, so this fragment works only inside that
     * activity. An empty or missing total is stored back as "0": a response without total_reward
     * gives an empty optString, which becomes "0" plus the coin suffix.
     */
    public void setTotalIncome(){
        AppBoxReadInComeActivity activity  = (AppBoxReadInComeActivity) getActivity();
        if(activity != null ){
            if(TextUtils.isEmpty(total_reward)){
                total_reward = "0";
            }
            activity.setTotal_income(total_reward + "闪电币");
        }
    }

    class MydataLoader extends PagedListLoader<AccountDetailData> {

        public MydataLoader(boolean _autoReload, boolean _autoLoad) {
            super(_autoReload, _autoLoad);
        }

        @Override
        public List<AccountDetailData> parseData(JSONObject object) {
            if (object == null) {
                return null;
            }

            // A missing data object or list makes the page null and also leaves total_reward
            // unchanged.
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                JSONArray jsonArray = data.optJSONArray("balance_detail_list");
                if (jsonArray != null) {
                    List<AccountDetailData> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AccountDetailData detailData = new AccountDetailData();
                        JSONObject item = jsonArray.optJSONObject(i);
                        detailData.type = item.optString("type");
                        detailData.operate_time = item.optString("operate_time");
                        // optDouble yields NaN if amount is missing or not numeric; such a row
                        // takes the non-positive branch when bound.
                        detailData.amount = item.optDouble("amount");
                        list.add(detailData);
                    }
                   // Read only when the list exists, once per parsed page.
                   total_reward = data.optString("total_reward");
                    return list;
                }
            }
            return null;
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int step, int limit) {
            // Both paging values are sent as strings, limit before step, alongside the user's yid.
            return ApiClient.getInstance().api.fetchBalanceDetails(UserManager.getInstance().getYid(), "" + limit, "" + step);
        }

        @Override
        public void onFailureData(int step, String error) {

        }

        @Override
        public void refreshUI(int dataCode, int offset, int count) {
            // Redraws every row, then rewrites the header total from the latest total_reward.
            mAdapter.notifyDataSetChanged();
            setTotalIncome();
        }
    }


    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    class AccountAdapter extends BaseRecyclerAdapter {
        public static final int TYPE_NORMAL = 1;

        public AccountAdapter(Context context, BaseListLoader mDataLoader) {
            super(context, mDataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_NORMAL) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_income_list_item, parent, false);
                return new AccountDetailHolder(itemView);
            }
            return null;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, final int position) {
            if (holder instanceof AccountDetailHolder) {
                if (mydataLoader.getItem(position) instanceof AccountDetailData) {
                    AccountDetailData item = (AccountDetailData) mydataLoader.getItem(position);
                    ((AccountDetailHolder) holder).name.setText(item.type);
                    ((AccountDetailHolder) holder).operate_time.setText(item.operate_time);
                    // Positive amounts get a plus sign and the first color; zero and negative
                    // amounts are printed as they are in the second. For example, 50.0 shows
                    // "+50.0" and -20.0 shows "-20.0".
                    if(item.amount > 0){
                        ((AccountDetailHolder) holder).amount.setTextColor(0xFF68C454);
                        ((AccountDetailHolder) holder).amount.setText("+" + item.amount);
                    }else {
                        ((AccountDetailHolder) holder).amount.setTextColor(0xFFFF6951);
                        ((AccountDetailHolder) holder).amount.setText(""+item.amount);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            // Covers a count request made before the loader field is assigned.
            if (mydataLoader == null) {
                return 0;
            }
            return mydataLoader.getDataCount();
        }

        @Override
        public int coverGetItemViewType(int position) {
            return TYPE_NORMAL;
        }
    }


    /**
     * Plain row model filled field by field in parseData. Its private constructor is reachable
     * there because it is nested in the same outer class.
     */
    static class AccountDetailData {
        public String type;
        public String operate_time;
        public double amount;

        private AccountDetailData() {}
    }

    /**
     * Caches the three row views; binding happens in coverOnBindViewHolder, so setUpView is empty.
     */
    class AccountDetailHolder extends BaseViewHolder<AccountDetailData> {
        TextView name;
        TextView operate_time;
        TextView amount;

        public AccountDetailHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.title);
            operate_time = (TextView) itemView.findViewById(R.id.operate_time);
            amount = (TextView) itemView.findViewById(R.id.amount);

        }

        @Override
        public void setUpView(AccountDetailData item, int position, RecyclerView.Adapter adapter) {

        }
    }
}
