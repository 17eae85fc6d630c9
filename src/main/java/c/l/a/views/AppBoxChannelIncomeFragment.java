/*
 * Shows one channel's income entries as a paged list and passes the latest total to the host
 * screen. onCreateDataLoader creates MydataLoader, which requests each page with the user's id,
 * page index, page size and channel_type. parseData turns data.balance_detail_list into
 * AccountDetailData rows and stores data.total_reward. refreshUI then redraws the list and calls
 * setTotalIncome. channel_type is shared by the request and the empty-state text, and a request
 * reads it when it is built, so a later change affects only later pages.
 */
package c.l.a.views;

import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseViewHolder;
import IxdaLor.BaseListFragment;
import IxdaLor.PagedListLoader;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseView;
import IxdaLor.UserManager;
import IxdaLor.ApiClient;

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

/**
 * Paged list of income entries for one channel_type. It also supplies the total shown by the host
 * activity.
 */
public class AppBoxChannelIncomeFragment extends BaseListFragment {

    /**
     * Created in onCreateDataLoader and handed to the adapter, which reads its row count and items
     * from this same instance.
     */
    private MydataLoader mydataLoader;
    private String channel_type;
    /**
     * Empty until a page is parsed, then replaced by each parsed page's total_reward.
     * setTotalIncome turns an empty value into "0".
     */
    private String total_reward = "";
    private TextView no_data_text;
    /**
     * Cached by getNoDataView, so every call returns one inflated view and the text set on
     * no_data_text in onCreate appears in that view.
     */
    private View mNoDataView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first call inflates and caches the empty view, so no_data_text is set from here on
        // and setChannel_type can update it directly.
        View noDataView=getNoDataView();
        no_data_text=noDataView.findViewById(R.id.no_data_text);
        // Unknown channel types keep the layout's default text. setChannel_type repeats this
        // mapping for calls made after onCreate, so the two lists must stay in step.
        if(!TextUtils.isEmpty(channel_type)){
            switch (channel_type){
                case "video_group":
                case "comic":
                case "novel":
                    no_data_text.setText("今天还没有领到看视频收益哦，\n赶紧去看视频吧");
                    break;
                case "toutiao_news":
                    no_data_text.setText("今天还没有领到阅读收益哦，\n赶紧去阅读资讯吧~");
                    break;
                case "game_module":
                case "fishman":
                case "emperor_legend":
                case "doudizhu":
                case "ssgames":
                    no_data_text.setText("今天还没有领到玩游戏收益哦，\n赶紧去玩游戏吧");
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onRecyclerViewCreated(RecyclerView mRecyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }
    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public View getNoDataView() {
        if(mNoDataView==null){
            // Inflated with a null parent, so the root's layout_ attributes get no parent to apply
            // to until the view is added somewhere.
            mNoDataView=LayoutInflater.from(getActivity()).inflate(R.layout.read_income_no_data_layout,null);
        }
        return mNoDataView;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // Passes the field as it is now, so the adapter holds the loader only if
        // onCreateDataLoader has already run.
        return new AccountAdapter(getActivity(),mydataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Stored before it is returned, so the adapter and the bind code use the same loader the
        // list fetches with.
        mydataLoader=new MydataLoader(false,true);
        return mydataLoader;
    }

    public void setChannel_type(String channel){
        channel_type=channel;
        // Before onCreate the text view is null, so only the field is stored and onCreate applies
        // the mapping later.
        if(no_data_text!=null) {
            switch (channel_type) {
                case "video_group":
                case "comic":
                case "novel":
                    no_data_text.setText("今天还没有领到看视频收益哦，\n赶紧去看视频吧");
                    break;
                case "toutiao_news":
                    no_data_text.setText("今天还没有领到阅读收益哦，\n赶紧去阅读资讯吧~");
                    break;
                case "game_module":
                case "fishman":
                case "emperor_legend":
                case "doudizhu":
                case "ssgames":
                    no_data_text.setText("今天还没有领到玩游戏收益哦，\n赶紧去玩游戏吧");
                    break;
                default:
                    break;
            }
        }
    }

    public void setTotalIncome(){

        // Precondition: the host must be AppBoxReadInComeActivity. Any other host throws
        // ClassCastException at this cast.
        AppBoxReadInComeActivity activity = (AppBoxReadInComeActivity) getActivity();
        if (activity != null) {
            // An empty total is shown as "0", giving "0闪电币".
            if(TextUtils.isEmpty(total_reward)){
                total_reward = "0";
            }
            // For example, a total_reward of "12.5" shows as "12.5闪电币".
            activity.setTotal_income(total_reward + "闪电币");
        }
    }

    class AccountAdapter extends BaseRecyclerAdapter{

        /**
         * The only view type, so coverViewHolder always reaches its one case.
         */
        public static final int TYPE_NORMAL = 1;

        public AccountAdapter(Context context, BaseListLoader listLoader) {
            super(context, listLoader);
        }

        @Override
        public int coverGetItemViewType(int position) {
            return TYPE_NORMAL;
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a view type other than TYPE_NORMAL, which coverGetItemViewType
            // never returns.
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_NORMAL:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_income_list_item, parent, false);
                    viewHolder = new AccountDetailHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            if(holder instanceof AccountDetailHolder){
                // A row whose item is not an AccountDetailData is left unbound and keeps whatever
                // text its recycled holder last had.
                if(mydataLoader.getItem(position) instanceof AccountDetailData){
                    AccountDetailData accountDetailData = (AccountDetailData) mydataLoader.getItem(position);
                    AccountDetailHolder accountDetailHolder = (AccountDetailHolder) holder;
                    // The type string is shown as the row title, and operate_time is shown as
                    // received.
                    accountDetailHolder.name.setText(accountDetailData.type);
                    accountDetailHolder.operate_time.setText(accountDetailData.operate_time);
                    // Positive amounts are green with a "+". Zero and negative amounts are red
                    // with the number's own sign. For example, 5.0 gives "+5.0", -3.0 gives "-3.0"
                    // and 0.0 gives "0.0".
                    if(accountDetailData.amount > 0){
                        accountDetailHolder.amount.setTextColor(0xff68c454);
                        accountDetailHolder.amount.setText("+"+accountDetailData.amount);

                    }else{
                        accountDetailHolder.amount.setTextColor(0xffff6951);
                        accountDetailHolder.amount.setText(accountDetailData.amount+"");
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            // With no loader yet, the list shows zero rows.
            return mydataLoader==null ? 0:mydataLoader.getDataCount();
        }
    }

    class AccountDetailHolder extends BaseViewHolder<AccountDetailData>{
        TextView name;
        TextView operate_time;
        TextView amount;
        public AccountDetailHolder(View itemView) {
            super(itemView);
            // These ids come from read_income_list_item, which coverViewHolder inflates for each
            // row.
            name=itemView.findViewById(R.id.title);
            operate_time=itemView.findViewById(R.id.operate_time);
            amount=itemView.findViewById(R.id.amount);
        }

        /**
         * Empty, because binding happens in coverOnBindViewHolder.
         */
        @Override
        public void setUpView(AccountDetailData item, int position, RecyclerView.Adapter adapter) {
        }
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    class MydataLoader extends PagedListLoader<AccountDetailData>{
        public MydataLoader(boolean refreshBeforeLoadMore, boolean forceRefresh) {
            super(refreshBeforeLoadMore, forceRefresh);
        }

        @Override
        public List<AccountDetailData> parseData(JSONObject jsonObject) {
            // Returns null for a missing body, a missing "data" or a missing list. An empty list
            // array gives an empty list.
            if(jsonObject==null){
                // A null return here differs from an empty list, which is returned only when the
                // list array exists but has no elements.
                return null;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if(data!=null) {
                JSONArray balance_detail_list = data.optJSONArray("balance_detail_list");
                if(balance_detail_list!=null){
                    // Holds only the current page's rows. Appending them to earlier pages is left
                    // to PagedListLoader.
                    List<AccountDetailData> lists=new ArrayList<>();
                    for(int i =0;i<balance_detail_list.length();i++){
                        AccountDetailData item = new AccountDetailData();
                        JSONObject temp = balance_detail_list.optJSONObject(i);
                        // The opt getters fill gaps: a missing string becomes "" and a missing
                        // amount becomes NaN, which fails the > 0 test and shows in red.
                        item.type=temp.optString("type");
                        item.operate_time=temp.optString("operate_time");
                        item.amount=temp.optDouble("amount");
                        lists.add(item);
                    }
                    // Each parsed page overwrites the total, so it reflects the latest response.
                    total_reward = data.optString("total_reward");
                    return lists;
                }
            }
            return null;
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int refreshPageIndex, int refreshPageSize) {
            // Page index comes before page size, and both are sent as strings along with
            // channel_type.
            return ApiClient.getInstance().api.getIncomeList(UserManager.getInstance().getYid(), refreshPageIndex+"", refreshPageSize+"", channel_type);
        }


        @Override
        public void onFailureData(int adpter_from, String responseData) {

        }
        @Override
        public void refreshUI(int adpter_from, int refreshPageSize, int loadMorePageSize) {
                // Redraws the whole list, then pushes the latest total to the host activity.
                mAdapter.notifyDataSetChanged();
                // Runs after every refresh, so the host's total follows the total_reward of the
                // most recently parsed page.
                setTotalIncome();
        }
    }

    /**
     * Plain row data filled only by parseData. type and operate_time are "" when missing, and
     * amount may be NaN.
     */
    static class AccountDetailData{
        public String type;
        public String operate_time;
        public double amount;
    }
}
