/*
 * Shows one paged list of balance changes for a single balance type, chosen by the type string
 * that newInstances stores in the fragment arguments. The loader picks a request by that type and
 * parses each page's "balance_detail_list" into AccountDetailData records. It then notifies the
 * adapter, which reads rows back from the same loader by position. Withdrawal rows get a status
 * label and open a withdraw detail screen by their eid, while other rows show a signed, coloured
 * amount. Row holders are recycled, so each binding resets the row click listener and the name
 * colour.
 */
package c.l.a.views;

import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseViewHolder;
import IxdaLor.BaseListFragment;
import IxdaLor.PagedListLoader;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseView;
import IxdaLor.UserManager;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

public class AppBoxAccountDetailFragment extends BaseListFragment {

    public static final String type_flash_coin = "flash_coin";
    public static final String type_cash = "cash";
    public static final String type_diamond = "diamond";
    /**
     * Argument key under which newInstances stores the type and onCreate reads it back.
     */
    public static final String key_type = "coin_type";
    /**
     * Created in onCreateDataLoader and shared with the adapter, which reads its item count and
     * rows from it.
     */
    private MydataLoader mydataLoader;
    /**
     * Stays null without arguments; a null or unknown value falls through to the diamond request.
     */
    private String type;

    /**
     * Wraps the type in the argument bundle so it survives fragment recreation; pass one of the
     * three type constants.
     */
    public static AppBoxAccountDetailFragment newInstances(String id) {
        AppBoxAccountDetailFragment recommendFragment = new AppBoxAccountDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(key_type, id);
        recommendFragment.setArguments(bundle);
        return recommendFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(key_type);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Background and padding are applied again on each resume; the padding values are raw
        // pixels, 20 at the top and 60 at the bottom.
        recyclerView.setBackgroundColor(Color.argb(255, 249, 249, 249));
        recyclerView.setPadding(0, 20, 0, 60);
        total_container.setBackgroundColor(Color.argb(255, 249, 249, 249));
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        // Rows stack vertically in the list view the base class hands in.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The adapter receives mydataLoader as it is at this moment, so onCreateDataLoader has to
        // run first for it to be non-null.
        return new AccountAdapter(getActivity(), mydataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Passed to PagedListLoader as needToStartLoading false and needToBuildDuplicate true.
        mydataLoader = new MydataLoader(false, true);
        return mydataLoader;
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    class MydataLoader extends PagedListLoader<AccountDetailData> {

        public MydataLoader(boolean needToStartLoading, boolean needToBuildDuplicate) {
            super(needToStartLoading, needToBuildDuplicate);
        }

        @Override
        public List<AccountDetailData> parseData(JSONObject content) {
            // The count is read before this page is added, so a non-zero value means earlier pages
            // exist, and that decides whether an end-of-list toast is shown.
            int dataCount = getDataCount();
            if (content != null) {
                JSONObject jsonObject = content.optJSONObject("data");
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("balance_detail_list");
                    if (jsonArray != null) {
                        List<AccountDetailData> accountDetailDatas = new ArrayList<>();
                        // An empty array on a later page shows the toast and still returns an
                        // empty list; on the first page the empty list is returned silently.
                        if (jsonArray.length() == 0) {
                            if (dataCount != 0) {
                                ToastUtils.show(AppBoxApplication.getHostContext(),
                                        AppBoxAccountDetailFragment.this.getString(R.string.account_detail_more_text),
                                        0);
                            }
                        }
                        // Records are added in array order, so row order follows the response.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AccountDetailData accountDetailData = new AccountDetailData();
                            JSONObject json = jsonArray.optJSONObject(i);
                            accountDetailData.type = json.optString("type");
                            accountDetailData.operate_time = json.optString("operate_time");
                            accountDetailData.amount = json.optDouble("amount");
                            // -1 marks a record with no status, and the adapter hides the withdraw
                            // detail link for it.
                            accountDetailData.status = json.optInt("status", -1);
                            accountDetailData.eid = json.optString("eid");
                            accountDetailData.b_type = json.optString("b_type");
                            // balance_type is stored in isInvitation, where the value "coupon"
                            // picks the name colour.
                            accountDetailData.isInvitation = json.optString("balance_type");
                            accountDetailDatas.add(accountDetailData);
                        }
                        return accountDetailDatas;
                    } else if (dataCount != 0) {
                        ToastUtils.show(AppBoxApplication.getHostContext(), AppBoxAccountDetailFragment.this.getString(R.string.account_detail_more_text), 0);
                    }
                }
            }
            return null;
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int pagesize) {
            // Each type has its own endpoint, and all of them take the user id, then page size and
            // page number as strings, then the type; for example page 2 of size 20 sends "20" then
            // "2".
            if (AppBoxAccountDetailFragment.type_cash.equals(AppBoxAccountDetailFragment.this.type)) {
                return ApiClient.getInstance().api.getCashBalanceDetails(UserManager.getInstance().getYid(), pagesize + "", page + "", AppBoxAccountDetailFragment.this.type);
            } else if (AppBoxAccountDetailFragment.type_flash_coin.equals(AppBoxAccountDetailFragment.this.type)) {
                return ApiClient.getInstance().api.getFlashCoinBalanceDetails(UserManager.getInstance().getYid(), pagesize + "", page + "", AppBoxAccountDetailFragment.this.type);
            } else {
                return ApiClient.getInstance().api.getDiamondBalanceDetails(UserManager.getInstance().getYid(), pagesize + "", page + "", AppBoxAccountDetailFragment.this.type);
            }
        }

        @Override
        public void onFailureData(int code, String msg) {

        }

        @Override
        public void refreshUI(int totalSaveSize, int totalScreensNum, int deleteNum) {
            // Redraws the whole list and ignores the three counts.
            mAdapter.notifyDataSetChanged();
        }
    }


    class AccountAdapter extends BaseRecyclerAdapter {
        /**
         * The only value coverGetItemViewType returns, so coverViewHolder always builds an
         * AccountDetailHolder.
         */
        public static final int TYPE_NORMAL = 1;

        public AccountAdapter(Context context, BaseListLoader dataLoader) {
            super(context, dataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_NORMAL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_detail_list_item, parent, false);
                return new AccountDetailHolder(view);
            }
            // Any other view type yields no holder.
            return null;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            if (holder instanceof AccountDetailHolder) {
                // Rows are read from the loader by adapter position, not from data kept in the
                // adapter.
                if (mydataLoader.getItem(position) instanceof AccountDetailData) {
                    final AccountDetailData accountDetailData = (AccountDetailData) mydataLoader.getItem(position);
                    AccountDetailHolder accountDetailHolder = (AccountDetailHolder) holder;
                    accountDetailHolder.operate_time.setText(accountDetailData.operate_time);
                    // The detail link's visibility depends only on whether a status was present.
                    if (accountDetailData.status == -1) {
                        accountDetailHolder.tv_withdraw_detail.setVisibility(View.GONE);
                    } else {
                        accountDetailHolder.tv_withdraw_detail.setVisibility(View.VISIBLE);
                    }
                    // A b_type of "extract_cash" marks a withdrawal row; a blank or different
                    // b_type takes the plain layout.
                    if (StringUtils.isNotBlank(accountDetailData.b_type)) {
                        if (accountDetailData.b_type.equals("extract_cash")) {
                            accountDetailHolder.layout_withdraw.setVisibility(View.VISIBLE);
                            accountDetailHolder.amount.setVisibility(View.GONE);

                            accountDetailHolder.name.setText("提现");
                            // Positive amounts get an explicit plus, while zero and negatives
                            // print as Java formats the double: 12.5 shows "+12.5", -3.0 shows
                            // "-3.0" and 0 shows "0.0".
                            if (accountDetailData.amount > 0) {
                                accountDetailHolder.tv_amount.setTextColor(0xFF75C909);
                                accountDetailHolder.tv_amount.setText("+" + accountDetailData.amount);
                            } else {

                                accountDetailHolder.tv_amount.setTextColor(0xFFFF6951);
                                accountDetailHolder.tv_amount.setText("" + accountDetailData.amount);
                            }

                            // Each status code maps to a fixed label, and failed and failed2 share
                            // one; unknown codes, including -1, clear the label so a recycled view
                            // keeps no old text.
                            switch (accountDetailData.status) {
                                case AccountDetailData.type_checking:
                                    accountDetailHolder.tv_withdraw_status.setText("审核中");
                                    break;
                                case AccountDetailData.type_sending:
                                    accountDetailHolder.tv_withdraw_status.setText("打款中");
                                    break;
                                case AccountDetailData.type_get:
                                    accountDetailHolder.tv_withdraw_status.setText("已领取");
                                    break;
                                case AccountDetailData.type_back:
                                    accountDetailHolder.tv_withdraw_status.setText("被退回");
                                    break;
                                case AccountDetailData.type_ok:
                                    accountDetailHolder.tv_withdraw_status.setText("已到账");
                                    break;
                                case AccountDetailData.type_failed:
                                case AccountDetailData.type_failed2:
                                    accountDetailHolder.tv_withdraw_status.setText("提现失败");
                                    break;
                                case AccountDetailData.type_send:
                                    accountDetailHolder.tv_withdraw_status.setText("已发放");
                                    break;
                                default:
                                    accountDetailHolder.tv_withdraw_status.setText("");
                                    break;
                            }

                            // The detail link and the whole row open the same screen, passing the
                            // record's eid under "id".
                            accountDetailHolder.tv_withdraw_detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppBoxAccountDetailFragment.this.getContext() != null) {
                                        Intent intent = new Intent(AppBoxAccountDetailFragment.this.getContext(), AppBoxWithdrawDetailActivity.class);
                                        // Started with FLAG_ACTIVITY_NEW_TASK from the fragment's
                                        // context; the null check skips the click once the
                                        // fragment is detached.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("id", accountDetailData.eid);
                                        AppBoxAccountDetailFragment.this.getContext().startActivity(intent);
                                    }
                                }
                            });

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppBoxAccountDetailFragment.this.getContext() != null) {
                                        Intent intent = new Intent(AppBoxAccountDetailFragment.this.getContext(), AppBoxWithdrawDetailActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("id", accountDetailData.eid);
                                        AppBoxAccountDetailFragment.this.getContext().startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            accountDetailHolder.name.setText(accountDetailData.type);
                            accountDetailHolder.layout_withdraw.setVisibility(View.GONE);
                            accountDetailHolder.amount.setVisibility(View.VISIBLE);
                            if (accountDetailData.amount > 0) {
                                accountDetailHolder.amount.setTextColor(0xFF68C454);
                                accountDetailHolder.amount.setText("+" + accountDetailData.amount);
                            } else {
                                accountDetailHolder.amount.setTextColor(0xFFFF6951);
                                accountDetailHolder.amount.setText("" + accountDetailData.amount);
                            }

                            // Clears any row listener left on this recycled holder by an earlier
                            // withdrawal binding.
                            holder.itemView.setOnClickListener(null);
                        }
                    } else {
                        // Same plain rendering as the non-withdrawal branch above, used when
                        // b_type is blank.
                        accountDetailHolder.name.setText(accountDetailData.type);
                        accountDetailHolder.layout_withdraw.setVisibility(View.GONE);
                        accountDetailHolder.amount.setVisibility(View.VISIBLE);
                        if (accountDetailData.amount > 0) {
                            accountDetailHolder.amount.setTextColor(0xFF68C454);
                            accountDetailHolder.amount.setText("+" + accountDetailData.amount);
                        } else {
                            accountDetailHolder.amount.setTextColor(0xFFFF6951);
                            accountDetailHolder.amount.setText("" + accountDetailData.amount);
                        }

                        holder.itemView.setOnClickListener(null);
                    }

                    // Objects.equals accepts a null isInvitation, and both colours are set so a
                    // recycled name never keeps the previous one.
                    if (Objects.equals(accountDetailData.isInvitation, "coupon")) {
                        accountDetailHolder.name.setTextColor(Color.parseColor("#E74444"));
                    } else {
                        accountDetailHolder.name.setTextColor(Color.parseColor("#14192D"));
                    }

                }
            }
        }

        @Override
        public int coverGetItemViewType(int position) {
            return TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // The row count follows the loader's data count and is 0 before the loader exists.
            return mydataLoader == null ? 0 : mydataLoader.getDataCount();
        }
    }

    /**
     * Caches a row's views: tv_amount (id amount1) is the amount inside the withdrawal layout, and
     * amount is the plain-row amount.
     */
    class AccountDetailHolder extends BaseViewHolder<AccountDetailData> {
        TextView name;
        TextView operate_time;
        TextView amount;
        TextView tv_withdraw_status;
        TextView tv_withdraw_detail;
        LinearLayout layout_withdraw;
        TextView tv_amount;

        public AccountDetailHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title);
            operate_time = itemView.findViewById(R.id.operate_time);
            amount = itemView.findViewById(R.id.amount);
            layout_withdraw = itemView.findViewById(R.id.layout_withdraw);
            tv_amount = itemView.findViewById(R.id.amount1);
            tv_withdraw_status = itemView.findViewById(R.id.tv_withdraw_status);
            tv_withdraw_detail = itemView.findViewById(R.id.tv_withdraw_detail);
        }

        /**
         * Left empty because all binding happens in AccountAdapter.coverOnBindViewHolder.
         */
        @Override
        public void setUpView(AccountDetailData item, int position, RecyclerView.Adapter adapter) {

        }
    }

    /**
     * One parsed entry of "balance_detail_list": amount holds "amount", isInvitation holds
     * "balance_type", and status holds one of the codes the constants below name, or -1 when
     * absent.
     */
    public static class AccountDetailData {
        public String eid;
        public String type;
        public String operate_time;
        public double amount;
        public String b_type;
        public int status;
        public static final int type_checking = 1;
        public static final int type_sending = 2;
        public static final int type_get = 3;
        public static final int type_back = 4;
        public static final int type_ok = 5;
        public static final int type_failed = 6;
        public static final int type_send = 7;
        public static final int type_failed2 = 8;
        public String isInvitation;
    }
}
