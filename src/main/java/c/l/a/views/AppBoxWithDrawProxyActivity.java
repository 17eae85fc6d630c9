/*
 * Shared screen logic for withdrawing wallet cash to QQ coins, phone credit, Alipay or WeChat,
 * where each subclass supplies the target type through withDrawTYpe and the submission through
 * toWithDraw. startWitnDrawActivity picks the subclass from the type string, and onCreate reads
 * that type and the intent extras before the base class builds the view. initContentView then sets
 * labels, icons, input type and extra account fields for the chosen type. Every text change, and
 * each fill of the amount from the server's maximum in updateInfo or the "all" button, reruns the
 * balance check. That check colours the balance line red and appends a warning for an amount above
 * the balance or one starting with ".".
 */
package c.l.a.views;

import IxdaLor.ApiResult;
import IxdaLor.StatsReporter;
import IxdaLor.UserManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.progressbtn.CircularProgressButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppBoxWithDrawProxyActivity extends
        BaseWithdrawCanScrollActivity {

    /**
     * Holds the WeChat default only until onCreate replaces it with the subclass's type.
     */
    protected String mType = type_withdraw_to_weixin;

    protected CircularProgressButton get_cash_btn;

    protected EditText cash_sum;
    private View line;
    /**
     * Type keys compared with equals against mType and against the type given to
     * startWitnDrawActivity; each value is the same text as its field name.
     */
    public static String type_withdraw_to_qq = "type_withdraw_to_qq";
    public static String type_withdraw_to_mobile = "type_withdraw_to_mobile";
    public static String type_withdraw_to_weixin = "type_withdraw_to_weixin";
    public static String type_withdraw_to_alipay = "type_withdraw_to_alipay";
    @Override
    protected View getCheckScrollView() {
        return cash_sum;
    }

    /**
     * Set nowhere in this class; subclasses can read and change it.
     */
    protected boolean hasGoWx = false;

    /**
     * These three are only looked up by initContentView in the branches that show the account
     * entry rows, so they stay null otherwise (alipay_account and account_name when an Alipay
     * account is already bound, qq_account_text when a QQ number is known).
     */
    protected EditText alipay_account;
    protected EditText account_name;
    protected EditText qq_account_text;

    protected TextView wallet_balance_desc;

    /**
     * The target sent with the statistics: the withdraw page item's type, or mType.
     */
    protected String withdraw_type;
    /**
     * Fields the server asks to be filled ("real_name", "id_card") or allowed to be edited, from
     * the withdraw page's item; null when the screen was opened without them.
     */
    protected List<String> need_verify;
    /**
     * Fields the withdraw page's item allows the user to edit, read from "mutable_fields"; null
     * when that extra is absent.
     */
    protected List<String> can_edit;
    protected EditText account_card;
    protected TextView tv_error_message;
    protected View tv_start_mq;
    protected View layout_face_audit;

    @Override
    protected int getContentViewId() {
        return R.layout.withdraw_proxy_layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initContentView() {
        // ticketType comes from the base class; only the exact value "vip" gets the VIP title, any
        // other value or null gets the normal one.
        if ("vip".equals(ticketType)) {
            setTitle(getString(R.string.extract_vip));
        } else {
            setTitle(getString(R.string.extract_normal));
        }

        get_cash_btn = (CircularProgressButton) findViewById(R.id.get_cash_btn);

        get_cash_btn.setOnClickListener(this);
        // Non-indeterminate mode lets subclasses use setProgress(50) as a busy mark and
        // setProgress(0) to return to idle.
        get_cash_btn.setIndeterminateProgressMode(false);

        cash_sum = (EditText) findViewById(R.id.cash_sum_text);
        cash_sum.addTextChangedListener(this);
        cash_sum.setOnFocusChangeListener(this);

        wallet_balance_desc = (TextView) findViewById(R.id.wallet_balance_desc);
        account_card = (EditText) findViewById(R.id.account_card_text);
        tv_error_message = (TextView) findViewById(R.id.tv_error_message);
        tv_start_mq = findViewById(R.id.tv_start_mq);
        layout_face_audit = findViewById(R.id.layout_face_audit);
        // Shows the cached balance straight away; refreshWalletBalanceState rewrites this text
        // once an amount is entered.
        wallet_balance_desc.setText(""
                + UserManager.getInstance().getCashBalance());

        findViewById(R.id.all_cash_text).setOnClickListener(this);

        line = findViewById(R.id.line);

        // QQ target: if the user already has a QQ number it is shown with the divider line;
        // otherwise the QQ account row is shown for entry. Amounts are whole numbers of coins.
        if (type_withdraw_to_qq.equals(mType)) {
            ((TextView) findViewById(R.id.withdraw_to_text_left))
                    .setText(getString(R.string.get_to));
            ((ImageView) findViewById(R.id.withdraw_to_icon))
                    .setImageResource(R.drawable.withdraw_qq_icon);
            ((TextView) findViewById(R.id.withdraw_to_text_right))
                    .setText(getString(R.string.qq_coin));

            TextView withdraw_to_text_desc = ((TextView) findViewById(R.id.withdraw_to_text_desc));
            if (!TextUtils.isEmpty(UserManager.getInstance().qq)) {
                withdraw_to_text_desc.setText(String.format(
                        getString(R.string.withdraw_to_text_desc_qq),
                        UserManager.getInstance().qq));
                line.setVisibility(View.VISIBLE);
            } else {
                // qq_account_text is assigned only here, so it is null whenever a QQ number was
                // already known.
                findViewById(R.id.qq_account_root).setVisibility(View.VISIBLE);
                qq_account_text = (EditText) findViewById(R.id.qq_account_text);
            }

            TextView get_cash_sum_desc = (TextView) findViewById(R.id.cash_sum_icon);
            get_cash_sum_desc.setText(getString(R.string.qq_coin_number));
            get_cash_sum_desc.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.withdraw_qq_coin),
                    null, null, null);

            get_cash_btn.setText(getString(R.string.confirm_receipt));
            get_cash_btn.setIdleText(getString(R.string.confirm_receipt));
            get_cash_btn.setCompleteText(getString(R.string.confirm_receipt));
            get_cash_btn.setErrorText(getString(R.string.confirm_receipt));
            cash_sum.setHint(getString(R.string.hint_input_qq_coin));
            cash_sum.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

            TextView time = (TextView) findViewById(R.id.time);
            time.setText(getString(R.string.qq_coin_rule_desc));
            time.setVisibility(View.VISIBLE);
        } else if (type_withdraw_to_mobile.equals(mType)) {
            ((TextView) findViewById(R.id.withdraw_to_text_left))
                    .setText(getString(R.string.get_to));
            ((ImageView) findViewById(R.id.withdraw_to_icon))
                    .setImageResource(R.drawable.withdraw_mobile);
            ((TextView) findViewById(R.id.withdraw_to_text_right))
                    .setText(getString(R.string.calls));

            TextView withdraw_to_text_desc = ((TextView) findViewById(R.id.withdraw_to_text_desc));
            withdraw_to_text_desc.setText(String.format(getString(R.string.withdraw_to_text_desc_phone),UserManager.getInstance().getPhoneNumber()));

            TextView get_cash_sum_desc = (TextView) findViewById(R.id.cash_sum_icon);
            get_cash_sum_desc.setText(getString(R.string.phone_calls));
            get_cash_sum_desc.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.mobile), null, null,
                    null);

            get_cash_btn.setText(getString(R.string.confirm_receipt));
            get_cash_btn.setIdleText(getString(R.string.confirm_receipt));
            get_cash_btn.setCompleteText(getString(R.string.confirm_receipt));
            get_cash_btn.setErrorText(getString(R.string.confirm_receipt));
            cash_sum.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

            line.setVisibility(View.VISIBLE);
        } else if (type_withdraw_to_alipay.equals(mType)) {
            ((TextView) findViewById(R.id.withdraw_to_text_left))
                    .setText(getString(R.string.extract_cash_to));
            ((ImageView) findViewById(R.id.withdraw_to_icon))
                    .setImageResource(R.drawable.withdraw_ali_icon);
            ((TextView) findViewById(R.id.withdraw_to_text_right))
                    .setText(getString(R.string.zhifubao));

            if (UserManager.getInstance().hasAlipayAccount()) {
                TextView withdraw_to_text_desc = ((TextView) findViewById(R.id.withdraw_to_text_desc));
                withdraw_to_text_desc.setText(String
                        .format(getString(R.string.withdraw_to_text_desc_zhifubao),UserManager.getInstance().getAlipayAccount()));
                get_cash_btn.setText(getString(R.string.get_crsh_ok));
                get_cash_btn.setIdleText(getString(R.string.get_crsh_ok));
                get_cash_btn.setCompleteText(getString(R.string.get_crsh_ok));
                get_cash_btn.setErrorText(getString(R.string.get_crsh_ok));

                line.setVisibility(View.VISIBLE);
            } else {
                setVisibility(bottom_text, View.VISIBLE);
                get_cash_btn.setText(getString(R.string.get_cash_btn_text));
                get_cash_btn.setIdleText(getString(R.string.get_cash_btn_text));
                get_cash_btn
                        .setCompleteText(getString(R.string.get_cash_btn_text));
                get_cash_btn
                        .setErrorText(getString(R.string.get_cash_btn_text));

                findViewById(R.id.alipay_root).setVisibility(View.VISIBLE);
                findViewById(R.id.account_name_root).setVisibility(View.VISIBLE);

                alipay_account = (EditText) findViewById(R.id.alipay_text);
                account_name = (EditText) findViewById(R.id.account_name_text);

                // Registering these fields as well means typing an account or name also runs
                // afterTextChanged and so reruns the balance check.
                alipay_account.addTextChangedListener(this);
                account_name.addTextChangedListener(this);

            }

            // WeChat, the remaining type, has no branch here and keeps the layout's defaults.
            findViewById(R.id.time).setVisibility(View.VISIBLE);
        }


        // The amount chosen on the withdraw page, if the screen was opened from there.
        double cash = getIntent().getDoubleExtra("cash", 0);
        // A missing extra yields 0, and zero or negative values leave the field empty.
        // String.valueOf gives forms like 5.0 → "5.0", so QQ and phone amounts arrive with a
        // decimal point.
        if (cash > 0) {
            cash_sum.setText(String.valueOf(cash));
        }

        // Both refresh methods call refreshWalletBalanceState, so this shows the balance state for
        // a prefilled amount before the user types anything.
        if (type_withdraw_to_qq.equals(mType)
                || type_withdraw_to_mobile.equals(mType)) {
            refreshUIStateForQQAndPhone();
        } else {
            refreshUiStateForWeixinAndZfb();
        }
    }

    @Override
    protected View getNeedMoveView() {
        return get_cash_btn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the type must be known before the base class builds the content view
        mType = withDrawTYpe();
        // withdraw_type falls back to mType when the page passed no "withdraw_type" extra, so
        // statistics always get a target.
        withdraw_type = getIntent().hasExtra("withdraw_type") ? getIntent().getStringExtra("withdraw_type") : mType;
        // Both lists stay null when the screen was opened without the withdraw page's extras.
        need_verify = getIntent().getStringArrayListExtra("need_fields");
        can_edit = getIntent().getStringArrayListExtra("mutable_fields");
        super.onCreate(savedInstanceState);
    }

    /**
     * Closes a showing failure dialog; the null check covers a pause before any dialog was
     * created.
     */
    private void dismissDialog() {
        if (null != showFailureDialog && showFailureDialog.isShowing()) {
            showFailureDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    /**
     * Starts the withdraw screen without extra settings from the withdraw page.
     */
    public static void startWitnDrawActivity(Context context, String type,
            boolean isVip, String fromAction) {
        startWitnDrawActivity(context, type, isVip, fromAction, null);
    }

    /**
     * As above, with the withdraw page's settings for the chosen item (amount, withdraw_type,
     * need_fields, mutable_fields and the tips) as extras; initContentView and onCreate read them.
     */
    public static void startWitnDrawActivity(Context context, String type,
            boolean isVip, String fromAction, Bundle extras) {

        // Stays null for an unknown type, in which case nothing is started.
        Intent intent = null;

        if (type_withdraw_to_alipay.equals(type)) {
            intent = new Intent(context, AppBoxWithdrawActivity.class);
        } else if (type_withdraw_to_weixin.equals(type)) {
            intent = new Intent(context, AppBoxWithdrawForWeixinActivity.class);
        } else if (type_withdraw_to_mobile.equals(type)) {
            intent = new Intent(context, AppBoxWithdrawForPhoneActivity.class);
        } else if (type_withdraw_to_qq.equals(type)) {
            intent = new Intent(context, AppBoxWithdrawForQQActivity.class);
        }

        if (intent != null) {
            // setFrom comes from the base class and records fromAction on the intent before the
            // other extras are added.
            setFrom(intent, fromAction, null);
            intent.putExtra("key_ticket_type", isVip ? "vip"
                    : "normal");
            // putExtras runs after key_ticket_type is set, so a "key_ticket_type" entry in extras
            // replaces the value derived from isVip.
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Casting truncates toward zero, so 12.9 becomes 12 and 0.8 becomes 0. QQ and phone amounts
     * use this whole-unit form.
     */
    private int getMaxExtractCashForInt(float max) {
        return (int) max;
    }

    private void refreshUIStateForQQAndPhone() {
        refreshWalletBalanceState();
    }

    /**
     * Cases in order: empty text, text that isDouble rejects, and text that parses but starts with
     * "." each lead to a fixed result. Empty text and rejected text both show the plain balance in
     * the dark colour. A leading "." shows the balance with the input-error suffix in red.
     * Otherwise the amount is compared with the balance. With a balance of 10.0, "12" shows
     * "10.0（余额不足）" in red, while "10" shows "10.0" in the normal colour because only a strictly
     * larger amount counts as too much.
     */
    private void refreshWalletBalanceState() {
        if (!TextUtils.isEmpty(cash_sum.getText().toString())) {
            double cashBalance = UserManager.getInstance().getCashBalance();

            if (isDouble(cash_sum.getText().toString())) {
                if (!cash_sum.getText().toString().startsWith(".")) {
                    if (Double.valueOf(cash_sum.getText().toString()) > cashBalance) {
                        wallet_balance_desc.setText(UserManager.getInstance()
                                .getCashBalance()
                                + "（余额不足）");
                        wallet_balance_desc.setTextColor(getResources()
                                .getColor(R.color.color_ea542d));
                    } else {
                        wallet_balance_desc.setText(""
                                + UserManager.getInstance().getCashBalance());
                        wallet_balance_desc.setTextColor(getResources()
                                .getColor(R.color.color_14192D));
                    }
                } else {
                    wallet_balance_desc.setText(UserManager.getInstance()
                            .getCashBalance() + "（输入有误）");
                    wallet_balance_desc.setTextColor(getResources().getColor(
                            R.color.color_ea542d));
                }
            } else {
                wallet_balance_desc.setText(""
                        + UserManager.getInstance().getCashBalance());
                wallet_balance_desc.setTextColor(getResources().getColor(
                        R.color.color_14192D));
            }
        } else {
            wallet_balance_desc.setText(""
                    + UserManager.getInstance().getCashBalance());
            wallet_balance_desc.setTextColor(getResources().getColor(
                    R.color.color_14192D));
        }
    }

    /**
     * Identical to refreshUIStateForQQAndPhone; both exist so each target type has its own refresh
     * method.
     */
    private void refreshUiStateForWeixinAndZfb() {
        refreshWalletBalanceState();
    }

    @Override
    protected void updateInfo(boolean init, ApiResult result) {
        // On the initial call only the balance text is refreshed and the amount field is left
        // alone.
        if (init) {
            wallet_balance_desc.setText(""
                    + UserManager.getInstance().getCashBalance());
        }

        if (!init) {
            if (null != result && this.cash_sum != null) {
                // For QQ and phone the amount comes from mExtractCashInfo rather than from result,
                // truncated to a whole number. A truncated 0 leaves the field unchanged. Other
                // types copy result.maxExtractCash as is.
                if (type_withdraw_to_qq.equals(mType)
                        || type_withdraw_to_mobile.equals(mType)) {
                    if (getMaxExtractCashForInt(mExtractCashInfo.maxExtractCash) != 0) {
                        cash_sum.setText(""
                                + getMaxExtractCashForInt(mExtractCashInfo.maxExtractCash));
                    }
                } else {
                    cash_sum.setText("" + result.maxExtractCash);
                }
                // Moves the cursor after the filled-in text so further typing appends to it.
                cash_sum.setSelection(cash_sum.getText().length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_cash_btn) {
            toWithDraw();
        } else if (v.getId() == R.id.all_cash_text) {
            // Without mExtractCashInfo the amount is not changed, but the click is still reported
            // with max_number "empty".
            if (mExtractCashInfo != null) {
                if (type_withdraw_to_qq.equals(mType)
                        || type_withdraw_to_mobile.equals(mType)) {
                    cash_sum.setText(""
                            + getMaxExtractCashForInt(mExtractCashInfo.maxExtractCash));
                } else {
                    cash_sum.setText("" + mExtractCashInfo.maxExtractCash);
                }
            }
            cash_sum.setSelection(cash_sum.getText().length());
            Map<String, String> map = new HashMap<String, String>();
            map.put("max_number",
                    mExtractCashInfo == null ? "empty"
                            : ("" + mExtractCashInfo.maxExtractCash));
            map.put("uid", UserManager.getInstance().getUserId());
            StatsReporter.reportEventAll("click_max_withdraw",
                    "c.l.a", getClass().getSimpleName(), map);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the amount field drives the keyboard shift, and nothing happens while the base
        // class's animation is running, so focus changes during a slide do not start a second one.
        if (v.getId() == cash_sum.getId()) {
            if (!animRunning) {
                if (hasFocus) {
                    getKeyboardHeight();
                } else {
                    resetToOriginPosition();
                }
            }
        }
    }



    /**
     * Builds a dialog whose title, text and icon depend on the target type: phone and QQ have
     * their own texts, and every other type gets the cash-withdrawal version.
     */
    private void showDiamondNoMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.BaseDialog);

        dialog.setContentView(R.layout.dialog_no_more_diamond);

        dialog.setCanceledOnTouchOutside(true);

        View comm_redpacket = dialog.findViewById(R.id.comm_redpacket);
        View feed = dialog.findViewById(R.id.feed);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);

        if (type_withdraw_to_mobile.equals(mType)) {
            title.setText(getString(R.string.diamond_not_get_calls));
            content.setText(getString(R.string.diamond_not_get_calls_desc));
            icon.setImageResource(R.drawable.image_phone_diamond);
        } else if (type_withdraw_to_qq.equals(mType)) {
            title.setText(getString(R.string.diamond_not_get_qb));
            content.setText(getString(R.string.diamond_not_get_qb_desc));
            icon.setImageResource(R.drawable.image_qq_diamond);
        } else {
            title.setText(getString(R.string.diamond_not_extract_cash));
            content.setText(getString(R.string.diamond_not_extract_cash_desc));
            icon.setImageResource(R.drawable.image_crash_diamond);
        }


        // Both buttons close the dialog and open the home screen. They then broadcast
        // action_home_select_page with the red-packet reason, and only the "type" extra differs
        // between them: daily_red_pack here, read_feed below.
        comm_redpacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                startActivity(new Intent(AppBoxWithDrawProxyActivity.this,
                        AppBoxHomeActivity.class));

                Intent intent = new Intent();
                intent.setAction("action_home_select_page");
                intent.putExtra("reason", "reason_select_tab_redpack");
                intent.putExtra("type", "daily_red_pack");
                sendBroadcast(intent);

                StatsReporter.reportEventAll(
                        "diamond_dialog_click_to_comm_redpacket",
                        "c.l.a", getClass().getSimpleName(),
                        null);
            }
        });

        feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                startActivity(new Intent(AppBoxWithDrawProxyActivity.this,
                        AppBoxHomeActivity.class));

                Intent intent = new Intent();
                intent.setAction("action_home_select_page");
                intent.putExtra("reason", "reason_select_tab_redpack");
                intent.putExtra("type", "read_feed");
                sendBroadcast(intent);

                StatsReporter.reportEventAll(
                        "diamond_dialog_click_to_feed",
                        "c.l.a", getClass().getSimpleName(),
                        null);
            }
        });

        dialog.show();

        // The showing is reported after show(), separately from the click events of either button.
        StatsReporter.reportEventAll("show_diamond_dialog",
                "c.l.a", getClass().getSimpleName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Called for the amount field and, for an unbound Alipay account, for the account and name
     * fields. It chooses the refresh method by type, and both currently run the same balance
     * check.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (type_withdraw_to_qq.equals(mType)
                || type_withdraw_to_mobile.equals(mType)) {
            refreshUIStateForQQAndPhone();
        } else {
            refreshUiStateForWeixinAndZfb();
        }
    }

    /**
     * Reports one step of a withdrawal with its target, amount and the server's answer.
     */
    protected void statistics(String event, String target, String amount, String message,
            String code, boolean success, String from) {
        // HashMap accepts null values, so a missing message or code is passed on as null instead
        // of being dropped.
        Map<String, String> map = new HashMap<String, String>();
        map.put("target", target);
        map.put("amount", amount);
        map.put("message", message);
        map.put("code", code);
        map.put("success", String.valueOf(success));
        map.put("from", from);
        StatsReporter.reportEventAll(event, "c.l.a", getClass().getSimpleName(), map);
    }

    /**
     * Called when the confirm button is pressed; each subclass sends its own withdrawal request.
     */
    public abstract void toWithDraw();

    /**
     * Read in onCreate before super.onCreate, so it must return its value without relying on any
     * view or on fields set during layout.
     */
    public abstract String withDrawTYpe();


}
