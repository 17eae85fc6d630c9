/*
 * Shows a wallet screen as a short vertical list of three fixed rows (cash, flash coin and diamond
 * balances) built locally by initData. The list loader fetches descriptive copy from the server,
 * keeps it in extractCashInfo, and hands back the same local rows. While binding, each row reads
 * live balances from UserManager and thresholds or rates from AppConfigManager, and then enables
 * or disables its buttons. The flash coin row opens an exchange dialog that posts the request and
 * reports the outcome with toasts. refreshData redraws the rows once configuration has been
 * fetched again.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.AppConfigManager;
import IxdaLor.BaseListFragment;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseView;
import IxdaLor.BaseViewHolder;
import IxdaLor.PagedListLoader;
import IxdaLor.ResponseCallback;
import IxdaLor.UserManager;
import IxdaLor.ViewUtils;
import IxdaLor.ToastUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.ExtractCashInfo;
import c.l.a.views.customviews.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

public class AppBoxWalletBalanceFragment extends BaseListFragment {

    /**
     * Stays null until parseData runs after a successful load, so every binding path checks it for
     * null before reading its copy fields.
     */
    ExtractCashInfo extractCashInfo;
    /**
     * These keys tell the rows apart in setUpView, and key_xj also selects the TYPE_XJ layout in
     * coverGetItemViewType.
     */
    private static final String key_xj = "key_xj";
    private static final String key_flash = "key_flash";
    private static final String key_diamond = "key_diamond";
    /**
     * Holds the fixed rows added by initData. Rows are bound by position straight from this list,
     * and parseData returns this same list as the loaded page.
     */
    private List<DataItem> mDatas = new ArrayList<>();
    /**
     * Assigned in onCreateDataLoader. getItemCount reports zero while this is still null.
     */
    private MydataLoader mydataLoader;


    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        // The list background matches the colour that each ViewHoler paints on its own row.
        // Filling mDatas here means the rows exist before the first load returns.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setBackgroundColor(Color.parseColor("#FFF6F8FB"));
        initData();
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // Passes mydataLoader as it stands at this moment, which is null unless onCreateDataLoader
        // has already run.
        return new WalletBalanceAdapter(getActivity(), mydataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // The loader runs without a memory cache and in paged mode, but supportLoadMore returning
        // false stops it from ever requesting a second page.
        mydataLoader = new MydataLoader(false, true);
        return mydataLoader;
    }

    @Override
    public boolean supportLoadMore() {
        return false;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    @Override
    public String getPageId() {
        return null;
    }

    private void initData() {
        // The order of the adds fixes the positions: the cash row is 0, the flash coin row is 1
        // and the diamond row is 2. bottom_desc and bottom_title are never set, so they stay null.
        DataItem c1 = new DataItem();
        c1.top_icon = R.drawable.wallet_balance_item1_drawable;
        c1.icon = R.drawable.image_balance;
        c1.name = getString(R.string.account_for_cash);
        c1.action_text = getString(R.string.cash_get_title);
        c1.top_right_icon = R.drawable.balance_1;
        c1.key = key_xj;
        mDatas.add(c1);

        DataItem c2 = new DataItem();
        c2.top_icon = R.drawable.wallet_balance_item2_drawable;
        c2.icon = R.drawable.image_balance_gold;
        c2.name = getString(R.string.account_for_gold);
        c2.action_text = getString(R.string.extract);
        c2.top_right_icon = R.drawable.balance_2;
        c2.key = key_flash;
        mDatas.add(c2);

        DataItem c3 = new DataItem();
        c3.top_icon = R.drawable.wallet_balance_item3_drawable;
        c3.icon = R.drawable.image_diamond;
        c3.name = getString(R.string.account_diamond);
        c3.action_text = getString(R.string.buy_prop);
        c3.top_right_icon = R.drawable.balance_3;
        c3.key = key_diamond;
        mDatas.add(c3);

    }

    /**
     * 闪光币兑换现金
     */
    public Dialog toExtractCoin(final Context context) {
        // Builds a two-button confirm dialog. The text shows how many coins can be exchanged, and
        // the right button sends that exchange. The dialog is shown before it is returned.
        final Dialog mDialog = new Dialog(context, R.style.BaseDialog);
        mDialog.setContentView(R.layout.balance_go_cash_dialog);
        TextView left = (TextView) (mDialog.findViewById(R.id.left));
        TextView right = (TextView) (mDialog.findViewById(R.id.right));
        ViewUtils.setBackgroundResourceSafe(right, R.drawable.ripple_bg);
        ViewUtils.setBackgroundResourceSafe(left, R.drawable.ripple_bg);
        TextView content = (TextView) (mDialog.findViewById(R.id.content));
        long flash_coin = UserManager.getInstance().getFlashCoinBalance();//闪光币总量
        long flash_coin_rate = AppConfigManager.getInstance().getFlashCoinRateInt();  //闪光币兑换比例
        // Rounds the balance down to a whole multiple of the rate using integer division. For
        // example, a balance of 2550 with a rate of 100 gives 2550 / 100 = 25, then 25 * 100 =
        // 2500, so 50 coins stay unexchanged.
        final long enable_extract_coin = (flash_coin / flash_coin_rate) * flash_coin_rate; // 能兑换的闪光币总量
        double flash_exchange_cash = AppConfigManager.getInstance().getFlashCoinRate();  //闪光币兑换现金的比例
        // Fills three placeholders: the total balance, the exchangeable amount, and the cash value
        // as a double. With 2500 and a cash ratio of 100.0, the cash value is 25.0.
        String changeCash = String.format(content.getResources().getString(R.string.go_cash_text), "" + flash_coin,
                "" + enable_extract_coin, "" + enable_extract_coin / flash_exchange_cash);
        content.setText(changeCash);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request goes out, so the result reaches the user
                // only through the toasts below.
                mDialog.dismiss();
                // Sends the rounded-down amount as a decimal string, captured when the dialog was
                // built, so a balance change after opening is not reflected in the request.
                ApiClient.getInstance().api.exchangeFlashCoin(UserManager.getInstance().getYid(), enable_extract_coin + "")
                        .enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String js) {
                                try {
                                    JSONObject jsonObject = new JSONObject(js);
                                    String msg = jsonObject.optString("message");
                                    int code = jsonObject.optInt("code");
                                    // A code of 1 counts as success. Refreshing the user info lets
                                    // the next bind read updated balances. Any other code shows
                                    // the server's message inside the failure text.
                                    if (code == 1) {
                                        UserManager.getInstance().refreshUserInfo(true);
                                        // Toasts use the application context, while the message
                                        // text is resolved through the context that was passed in.
                                        ToastUtils.show(AppBoxApplication.getAppContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG);

                                    } else {
                                        ToastUtils.show(AppBoxApplication.getAppContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG);
                                    }
                                } catch (Exception e) {
                                    // A body that is not valid JSON is only printed, and no toast
                                    // is shown in that case.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void OnFailed(int code, String msg) {
                                // This is the failure path for the request itself. It shows the
                                // same failure text with the message supplied by the callback.
                                ToastUtils.show(AppBoxApplication.getAppContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG);
                            }
                        });
            }
        });
        mDialog.show();
        return mDialog;
    }

    public void refreshData() {
        // Redraws straight away with the cached values, then again once the config request
        // answers. The second redraw is needed because rows read the minimum extract value and the
        // flash coin rates from AppConfigManager at bind time.
        mAdapter.notifyDataSetChanged();
        AppConfigManager.getInstance().requestConfig(new AppConfigManager.ConfigCallback() {
            @Override
            public void call(AppConfigManager.ConfigData config) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * A plain holder for one row. The icon fields hold drawable resource ids. The constructor is
     * private, so only code inside the enclosing fragment can create items.
     */
    static class DataItem {
        public int top_icon;
        public int icon;
        public String name;
        public String action_text;
        public String bottom_desc;
        public String key;
        public String bottom_title;
        public int top_right_icon;

        private DataItem() {
        }
    }

    class WalletBalanceAdapter extends BaseRecyclerAdapter {

        public static final int TYPE_NORMAL = 1;
        /**
         * TYPE_XJ is used only for the row whose key is key_xj, and every other row uses
         * TYPE_NORMAL.
         */
        public static final int TYPE_XJ = 2;

        public WalletBalanceAdapter(Context context, BaseListLoader dataLoader) {
            super(context, dataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout into the same ViewHoler class. Any other type
            // returns null, though coverGetItemViewType only ever yields these two.
            if (viewType == TYPE_NORMAL) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_balance_layout_item, parent, false);
                return new ViewHoler(item);
            } else if (viewType == TYPE_XJ) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_balance_layout_item_for_cash, parent, false);
                return new ViewHoler(item);
            }
            return null;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, final int position) {
            // Binding reads from mDatas by position and passes the fragment's mAdapter as the
            // adapter argument.
            if (holder instanceof ViewHoler)
                ((ViewHoler) holder).setUpView(mDatas.get(position), position, mAdapter);
        }

        @Override
        public int coverGetItemViewType(int position) {
            String key = mDatas.get(position).key;
            if (key_xj.equals(key)) {
                return TYPE_XJ;
            }
            return TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // The count comes from the loader rather than from mDatas, so rows appear only after
            // the loader holds data.
            return mydataLoader == null ? 0 : mydataLoader.getDataCount();
        }

    }

    class ViewHoler extends BaseViewHolder<DataItem> {

        TextView name;
        ImageView icon;
        ImageView right_top_img;
        TextView current_wallet_balance;
        TextView current_wallet_balance_desc;
        TextView action_btn;
        TextView vip_extract;
        TextView vip_extract_desc;
        View top_line;
        ImageView help;

        ViewHoler(View itemView) {
            super(itemView);
            // Resolves every view id once, for both layouts. setUpView then fills them on each
            // bind.
            itemView.setBackgroundColor(Color.parseColor("#FFF6F8FB"));
            name = (TextView) itemView.findViewById(R.id.name);
            top_line = itemView.findViewById(R.id.top_line);
            help = (ImageView) itemView.findViewById(R.id.help);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            right_top_img = (ImageView) itemView.findViewById(R.id.right_top_img);
            current_wallet_balance = (TextView) itemView.findViewById(R.id.current_wallet_balance);
            current_wallet_balance_desc = (TextView) itemView.findViewById(R.id.current_wallet_balance_desc);
            action_btn = (TextView) itemView.findViewById(R.id.action_btn);
            vip_extract = (TextView) itemView.findViewById(R.id.vip_extract);
            vip_extract_desc = (TextView) itemView.findViewById(R.id.vip_extract_desc);
        }

        @Override
        public void setUpView(final DataItem data, final int position, RecyclerView.Adapter adapter) {
            // Shared fields are set for every row. The action button is reset to visible and
            // vip_extract to hidden on each bind, because holders are reused across rows with
            // different keys.
            name.setText(data.name);
            top_line.setBackgroundResource(data.top_icon);
            right_top_img.setImageResource(data.top_right_icon);
            icon.setImageResource(data.icon);
            action_btn.setVisibility(View.VISIBLE);
            action_btn.setText(data.action_text);
            vip_extract.setVisibility(View.GONE);
            if (key_xj.equals(data.key)) {
                double d = UserManager.getInstance().getCashBalance();
                double min_extract = AppConfigManager.getInstance().getExtractCashLowValue();
                // A balance that is nonzero but below the minimum disables the normal action and
                // enables the vip action. For example, a balance of 5.0 with a minimum of 10.0
                // takes this branch. A balance of 0 or of 10.0 or more takes the else branch,
                // which enables the normal action.
                if (d != 0 && d < min_extract) {
                    action_btn.setEnabled(false);
                    action_btn.setTextColor(getResources().getColor(R.color.enable_text_false));
                    vip_extract.setEnabled(true);
                    vip_extract.setTextColor(getResources().getColor(R.color.color_7363ff));

                } else {
                    action_btn.setEnabled(true);
                    action_btn.setTextColor(getResources().getColor(R.color.color_7363ff));
                    vip_extract.setEnabled(false);
                    vip_extract.setTextColor(getResources().getColor(R.color.enable_text_false));
                }
                // Prefixes the raw double, so a balance of 12.5 displays as ¥12.5.
                String cash = "¥" + UserManager.getInstance().getCashBalance();
                current_wallet_balance.setText(cash);
                if (extractCashInfo != null) {
                    current_wallet_balance_desc.setText(extractCashInfo.normal_rule);
                    vip_extract_desc.setText(extractCashInfo.vip_rule);
                }
                help.setVisibility(View.GONE);

                action_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        withdraw(false);
                    }
                });
                // vip_extract is made visible only on the cash row. Every other bind leaves it
                // hidden from the reset above.
                vip_extract.setVisibility(View.VISIBLE);
                vip_extract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        withdraw(true);
                    }
                });

            } else if (key_flash.equals(data.key)) {
                help.setVisibility(View.VISIBLE);
                long flash_coin = UserManager.getInstance().getFlashCoinBalance();
                // The exchange button is enabled only when at least one full rate's worth of coins
                // is held. For example, with a rate of 100, a balance of 99 disables it and a
                // balance of 100 enables it.
                if (flash_coin < AppConfigManager.getInstance().getFlashCoinRateInt()) {
                    action_btn.setEnabled(false);
                    action_btn.setTextColor(getResources().getColor(R.color.enable_text_false));
                } else {
                    action_btn.setEnabled(true);
                    action_btn.setTextColor(getResources().getColor(R.color.color_7363ff));
                }

                current_wallet_balance.setText("" + flash_coin);
                // Only the first entry of flash_coin_copy is shown, and only when the list is
                // present and not empty.
                if (extractCashInfo != null && extractCashInfo.flash_coin_copy != null && extractCashInfo.flash_coin_copy.size() > 0)
                    current_wallet_balance_desc.setText(extractCashInfo.flash_coin_copy.get(0));

                help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double extract_cash_rate = AppConfigManager.getInstance().getFlashCoinRate();
                        // Converts 1000 coins to cash with the double rate. For example, a rate of
                        // 100.0 gives 10.0, which is formatted into the rule text next to "1000".
                        double d = 1000 / extract_cash_rate;
                        String text = String.format(getString(R.string.cash_rule_text), "1000", d + "");
                        DialogHelper.cashRule(getActivity(), text, R.drawable.cash_rule_icon, getString(R.string.rule2));
                    }
                });

                action_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds and shows a new dialog from the balance and rates
                        // current at that moment.
                        toExtractCoin(getActivity()); //闪光币兑换
                    }
                });

            } else if (key_diamond.equals(data.key)) {
                help.setVisibility(View.GONE);

                action_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AppBoxPropsActivity.class);
                        startActivity(intent);
                    }
                });

                long diamond = UserManager.getInstance().getDiamondBalance();
                action_btn.setEnabled(true);
                // The diamond row hides the button that the shared setup made visible, so this row
                // shows only its balance and copy text.
                action_btn.setVisibility(View.GONE);
                action_btn.setTextColor(getResources().getColor(R.color.color_7363ff));
                current_wallet_balance.setText("" + diamond);
                // The diamond copy is shown only when extractCashInfo is loaded and its
                // diamond_copy is present.
                if (extractCashInfo != null && extractCashInfo.diamond_copy != null)
                    current_wallet_balance_desc.setText(extractCashInfo.diamond_copy);

            }
        }
    }


    /**
     * 提现
     */
    private void withdraw(boolean isVip) {
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    class MydataLoader extends PagedListLoader<DataItem> {

        public MydataLoader(boolean memoryCache, boolean isPaged) {
            super(memoryCache, isPaged);
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int start, int pageSize) {
            // Ignores start and pageSize, so every load fetches the same copy for the current
            // user.
            return ApiClient.getInstance().api.extractCashCopy(UserManager.getInstance().getYid(), "");
        }

        @Override
        public List<DataItem> parseData(JSONObject json) {
            // Only the copy text comes from the server. The returned rows are always the local
            // mDatas, whatever the response contains.
            extractCashInfo = ExtractCashInfo.parse(json.toString());
            return mDatas;
        }

        @Override
        public void refreshUI(int start, int pageSize, int dataSize) {
            // Redraws every row so the newly parsed copy and the current balances appear.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailureData(int code, String message) {

        }
    }
}
