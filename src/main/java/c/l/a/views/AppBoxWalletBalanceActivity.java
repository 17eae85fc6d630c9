/*
 * Shows the signed-in user's cash balance and flash-coin balance, with buttons to withdraw, to
 * exchange coins for cash, to run an optional server-side exchange, and to share an income image.
 * onCreate wires every view and listener, starts loadData, registers MsgReceiver and asks
 * UserManager to refresh; each later onResume and each "action_refresh_user_info_state" broadcast
 * re-runs loadData and refreshUI. refreshUI only reads the current numbers from UserManager and
 * ExchangeRate, so it can be called again whenever either changes. onDestroy undoes the setup in
 * reverse: it cancels the pending copy request, unregisters the receiver, clears
 * FeedHelper.feedReady and releases the share helper.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ExchangeRate;
import IxdaLor.ImageLoader2;
import IxdaLor.InstalledPackages;
import IxdaLor.IntentShareUtils;
import IxdaLor.NetworkUtils;
import IxdaLor.PluginManager2;
import IxdaLor.ResponseCallback;
import IxdaLor.UserManager;
import IxdaLor.ViewHelper;
import IxdaLor.StringUtils;
import IxdaLor.ToastUtils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.customviews.ProportionImageView;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 钱包余额页面
 */
public class AppBoxWalletBalanceActivity extends AppBoxBaseActivity {

    private TextView action_btn_1;
    private TextView action_btn_1_2;
    private TextView action_btn_2;
    private TextView share_btn;

    private TextView share_btn_article;
    private TextView share_btn_2;
    private LinearLayout share_content;
    private LinearLayout share_content_under_control;
    private TextView current_wallet_balance_1;
    private TextView current_wallet_balance_2;
    private TextView current_wallet_balance_desc_2;
    private View network_view;
    private View root_content;
    private MsgReceiver msgReceiver;
    private ProportionImageView proportionImageView;
    private TextView tv_call_mq;
    /**
     * Lets onResume skip loadData on the first resume, because onCreate has already started it
     * just before.
     */
    private boolean isFirstResume = true;
    /**
     * Default withdrawal rule text, replaced by the server's "extract_cash_rule" string when
     * loadData succeeds.
     */
    private String extract_cash_rule = "微信最低提现额度1元，支付宝最低提现额度0.1元，免手续费";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_balance_layout);
        // Raised for the whole lifetime of this page and lowered again in onDestroy.
        FeedHelper.feedReady = true;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.wallet_balance));
        network_view = findViewById(R.id.network_view);
        root_content = findViewById(R.id.root_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        proportionImageView = (ProportionImageView) findViewById(R.id.active_image);
        current_wallet_balance_1 = (TextView) findViewById(R.id.current_wallet_balance_1);
        action_btn_1 = (TextView) findViewById(R.id.action_btn_1);
        tv_call_mq = (TextView) findViewById(R.id.tv_call_mq);
        // The customer-service link is shown only when the account is flagged as not normal; a
        // normal account hides it with GONE, so it takes no space.
        if (UserManager.getInstance().accountNormal) {
            tv_call_mq.setVisibility(View.GONE);
        } else {
            tv_call_mq.setVisibility(View.VISIBLE);
            tv_call_mq.setText(Html.fromHtml("<font color=#EA542D>您的账户存在异常，请 </font><font color=#8275F2><u>联系客服</u></font><font color=#EA542D> 解决</font>"));
            tv_call_mq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AppBoxWalletBalanceActivity.this, MQConversationActivity.class).putExtra(MQConversationActivity.GROUP_ID, "YOUR_MQ_GROUP_ID"));
                }
            });
        }
        action_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBoxWithdrawActivityNew1.startWithDrawActivity(AppBoxWalletBalanceActivity.this, "AppBoxWalletBalanceActivity");
            }
        });
        action_btn_1_2 = (TextView) findViewById(R.id.action_btn_1_2);
        // With no exchange tip from UserManager the button is made INVISIBLE rather than GONE, so
        // it keeps its place in the layout and gets no click listener.
        if (TextUtils.isEmpty(UserManager.getInstance().exchangeTip)) {
            action_btn_1_2.setVisibility(View.INVISIBLE);
        } else {
            action_btn_1_2.setVisibility(View.VISIBLE);
            action_btn_1_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The daily-limit flag is checked before any dialog opens, so a user at the
                    // limit sees only the toast and no request is sent.
                    if (UserManager.getInstance().exchangeLimitReached) {
                        ToastUtils.show(AppBoxApplication.getAppContext(), "兑换次数已达到今日上限", Toast.LENGTH_SHORT);
                        return;
                    }
                    DialogHelper.showLeftAndRightBtnDialog(AppBoxWalletBalanceActivity.this, "提示", UserManager.getInstance().exchangeTip, "取消", "确定", -1, null, new DialogHelper.DialogBtnClickListener() {
                        @Override
                        public void clickRightBtn() {
                            // Sent only when the user taps the right-hand confirm button; the left
                            // button does nothing beyond closing the dialog.
                            ApiClient.getInstance().api.requestExchange(UserManager.getInstance().getYid()).enqueue(new ResponseCallback() {
                                @Override
                                public void OnSucceed(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // getInt and getString throw when "code" or "message" is
                                        // missing, which sends control to the catch below and its
                                        // generic failure toast.
                                        int code = jsonObject.getInt("code");
                                        String message = jsonObject.getString("message");
                                        // Only code 1 triggers a user-info refresh, but the
                                        // server's message is shown as a toast for every parsed
                                        // code.
                                        if (code == 1) {
                                            //刷新用户数据
                                            UserManager.getInstance().refreshUserInfo(true);
                                        }
                                        ToastUtils.show(AppBoxApplication.getAppContext(), message, Toast.LENGTH_SHORT);
                                    } catch (Exception e) {
                                        ToastUtils.show(AppBoxApplication.getAppContext(), "兑换失败", Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void OnFailed(int e, String msg) {
                                    ToastUtils.show(AppBoxApplication.getAppContext(), "兑换失败", Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void clickLeftBtn() {

                        }
                    });
                }
            });
        }

        share_btn = (TextView) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either source counts as installed: the plugin manager's check or a non-null
                // entry from the installed-package list. If one of them throws, the catch keeps
                // whatever value was reached before the throw.
                boolean installed = false;
                try {
                    installed = PluginManager2.getInstance().isInstalled("com.tencent.mm");
                    if (InstalledPackages.getInstance().getPackageInfo("com.tencent.mm") != null) {
                        installed = true;
                    }
                } catch (Exception e) {
                }
                if (!installed) {
                    ToastUtils.show(AppBoxApplication.getAppContext(), "微信未安装", Toast.LENGTH_SHORT);
                    return;
                }
                // Any earlier share helper is released before a new one is made, so at most one is
                // held by the field at a time; onDestroy releases the last one.
                if (intentShareUtils != null) {
                    intentShareUtils.release();
                }
                intentShareUtils = IntentShareUtils.create(AppBoxWalletBalanceActivity.this);
                intentShareUtils.share(ExchangeRate.showBalanceImgUrl, "", "share_income");
            }
        });

        current_wallet_balance_2 = (TextView) findViewById(R.id.current_wallet_balance_2);
        current_wallet_balance_desc_2 = (TextView) findViewById(R.id.current_wallet_balance_desc_2);
        action_btn_2 = (TextView) findViewById(R.id.action_btn_2);
        action_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //兑换毛币余额
                toExtractCoin(AppBoxWalletBalanceActivity.this);
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts 1000 coins at the current rate; for example, a flash-coin rate of 10000
                // gives 0.1, and the double's string form ("0.1") is formatted into the rule text.
                double rate = 1000.0 / ExchangeRate.getInstance().getFlashCoinRate();
                String contentText = String.format(getString(R.string.cash_rule_text), "1000", rate + "");
                DialogHelper.cashRule(AppBoxWalletBalanceActivity.this, contentText, R.drawable.cash_rule_icon, getString(R.string.rule2));
            }
        });
        // The first loadData and refreshUI run here; onResume then calls refreshUI again but skips
        // loadData on this first pass.
        loadData();
        refreshUI();
        //注册本地广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_user_info_state");
        msgReceiver = new MsgReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, intentFilter);

        UserManager.getInstance().refreshUserInfo(true);
        // The promotional image is shown only when ExchangeRate reports one. Tapping it opens the
        // withdraw page for type "withdraw", a web page for type "webview", and does nothing for
        // any other type.
        if (ExchangeRate.hasWalletBalanceImg()) {
            proportionImageView.setVisibility(View.VISIBLE);
            ImageLoader2.load(proportionImageView, ExchangeRate.activityWalletBalanceImg, R.drawable.feed_default_bg);
            proportionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("withdraw".equals(ExchangeRate.activityWalletBalanceType)) {
                        AppBoxWithdrawActivityNew1.startWithDrawActivity(AppBoxWalletBalanceActivity.this, "AppBoxWalletBalanceActivity");
                    } else if ("webview".equals(ExchangeRate.activityWalletBalanceType)) {
                        X5WebViewActivity.startWebViewActivity(AppBoxWalletBalanceActivity.this, ExchangeRate.activityWalletBalanceImgUrl);
                    }
                }
            });
        }
        share_content = (LinearLayout) findViewById(R.id.share_content);
        share_content_under_control = (LinearLayout) findViewById(R.id.share_content_under_control);
        // The article entry and second share button replace the default share block only when both
        // the share title and the share URL are non-blank; otherwise the default block is shown
        // and share_btn_article and share_btn_2 stay unassigned.
        if (StringUtils.isNotBlank(ExchangeRate.getInstance().getDdShareTitle())
                && StringUtils.isNotBlank(ExchangeRate.getInstance().getDdShareUrl())) {
            share_content.setVisibility(View.GONE);
            share_content_under_control.setVisibility(View.VISIBLE);
            share_btn_article = (TextView) findViewById(R.id.share_btn_article);
            share_btn_article.setText(ExchangeRate.getInstance().getDdShareTitle());
            share_btn_article.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    X5WebViewActivity.startWebViewActivity(AppBoxWalletBalanceActivity.this, ExchangeRate.getInstance().getDdShareUrl());
                }
            });
            share_btn_2 = (TextView) findViewById(R.id.share_btn_2);
            share_btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same install check and share sequence as share_btn, sharing the same image
                    // URL and tag.
                    boolean installed = false;
                    try {
                        installed = PluginManager2.getInstance().isInstalled("com.tencent.mm");
                        if (InstalledPackages.getInstance().getPackageInfo("com.tencent.mm") != null) {
                            installed = true;
                        }
                    } catch (Exception e) {
                    }
                    if (!installed) {
                        ToastUtils.show(AppBoxApplication.getAppContext(), "微信未安装", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (intentShareUtils != null) {
                        intentShareUtils.release();
                    }
                    intentShareUtils = IntentShareUtils.create(AppBoxWalletBalanceActivity.this);
                    intentShareUtils.share(ExchangeRate.showBalanceImgUrl, "", "share_income");
                }
            });
        } else {
            share_content.setVisibility(View.VISIBLE);
            share_content_under_control.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies everything on screen from the current UserManager and ExchangeRate values, so it
     * can be called from lifecycle methods, network callbacks and the broadcast receiver alike.
     */
    private void refreshUI() {

        // The offline view replaces the content only when there is no network and UserManager has
        // no offline cache; with either one available the normal content is shown.
        if (!NetworkUtils.isNetworkAvailable(this) && !UserManager.getInstance().offlineCacheAvailable) {
            network_view.setVisibility(View.VISIBLE);
            network_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //刷新用户信息
                    UserManager.getInstance().refreshUserInfo(true);
                }
            });
            root_content.setVisibility(View.GONE);
        } else {
            root_content.setVisibility(View.VISIBLE);
            network_view.setVisibility(View.GONE);
        }

        current_wallet_balance_1.setText("¥" + UserManager.getInstance().getCashBalance());
        long balance = UserManager.getInstance().getFlashCoinBalance();
        // The coin exchange is enabled only when the balance covers at least one whole rate unit.
        // For example, with a rate of 1000, a balance of 999 disables the button and 1000 enables
        // it, which keeps toExtractCoin from offering zero coins.
        if (balance < ExchangeRate.getInstance().getFlashCoinRateInt()) {
            action_btn_2.setEnabled(false);
            action_btn_2.setTextColor(getResources().getColor(R.color.enable_text_false));
            action_btn_2.setBackgroundResource(R.drawable.color_c6c5cb_stroke_corner_rect_bg);
        } else {
            action_btn_2.setEnabled(true);
            action_btn_2.setTextColor(getResources().getColor(R.color.white));
            action_btn_2.setBackgroundResource(R.drawable.color_7363ff_drawable);
        }
        current_wallet_balance_2.setText(balance + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped only on the first resume after onCreate; every later resume reloads the copy
        // text and the exchange config.
        if (!isFirstResume) {
            loadData();
        }
        isFirstResume = false;
        // Called on every resume; the background is set again here as well as being used by
        // onCreate's click listener.
        ViewHelper.setBackgroundSafely(findViewById(R.id.back), R.drawable.ripple_bg_f6f8fb);
        refreshUI();
    }

    /**
     * Starts two independent async loads: the server copy text and the exchange-rate config. Each
     * one calls refreshUI when it finishes, so the order in which they complete does not matter.
     */
    private void loadData() {
        // Kept in a field so that onDestroy can cancel it; the config request below is not stored.
        extractCashCopycall = ApiClient.getInstance().api.extractCashCopy(UserManager.getInstance().getYid(), "normal");
        extractCashCopycall.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                // An empty body leaves the description and rule untouched. A response without
                // "data" makes data.optJSONArray throw, and the catch below prints the trace
                // instead of updating the screen.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("flash_coin_copy");
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                // Only the first element of "flash_coin_copy" is used; a missing
                                // or empty array leaves the existing description as it is.
                                String desc = jsonArray.optString(0);
                                current_wallet_balance_desc_2.setText(desc);
                            }
                        }
                        // optString returns an empty string when the key is missing, so the
                        // default rule is overwritten in that case too.
                        extract_cash_rule = data.optString("extract_cash_rule");
                        refreshUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnFailed(int e, String msg) {
            }
        });
        ExchangeRate.getInstance().requestConfig(new ExchangeRate.ConfigCallback() {
            @Override
            public void call(ExchangeRate.ConfigData configData) {
                refreshUI();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The copy request is cancelled so that its callback does not touch this page's views
        // after destruction.
        if (extractCashCopycall != null) {
            extractCashCopycall.cancel();
        }
        // Pairs with the registration in onCreate; onCreate must have run for msgReceiver to be
        // non-null here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
        FeedHelper.feedReady = false;
        if (intentShareUtils != null) {
            intentShareUtils.release();
            intentShareUtils = null;
        }
    }

    //提现毛币到金额
    public Dialog toExtractCoin(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        final TextView left = (TextView) dialog.findViewById(R.id.left);
        final TextView right = (TextView) dialog.findViewById(R.id.right);

        ViewHelper.setBackgroundSafely(right, R.drawable.ripple_bg);
        ViewHelper.setBackgroundSafely(left, R.drawable.ripple_bg);

        TextView contentView = (TextView) dialog.findViewById(R.id.content);
        long balance = UserManager.getInstance().getFlashCoinBalance();
        long rate = ExchangeRate.getInstance().getFlashCoinRateInt();
        // Integer division rounds the balance down to whole rate units: balance 2350 with rate
        // 1000 gives 2 × 1000 = 2000 coins, and the remaining 350 stay. A rate of 0 would throw
        // ArithmeticException here, so the rate must be positive.
        final long enable_extract_coin = rate * (balance / rate);
        // The third value divides those coins by the double rate; for example, 2000 coins at a
        // rate of 1000 gives "2.0".
        String content = String.format(contentView.getResources().getString(R.string.go_cash_text), (balance + ""), (enable_extract_coin + ""), (enable_extract_coin / ExchangeRate.getInstance().getFlashCoinRate()) + "");
        contentView.setText(content);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The dialog is dismissed before the request is sent, so the result is reported only
        // through a toast and not inside the dialog.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sends the rounded-down amount fixed when the dialog was built, not a balance
                // read again at tap time.
                ApiClient.getInstance().api.exchangeFlashCoin(UserManager.getInstance().getYid(), enable_extract_coin + "").enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String ar = jsonObject.optString("message");
                            int code = jsonObject.optInt("code");
                            // Code 1 refreshes user info and shows the success toast; any other
                            // code shows the fail text with the server's message, and a parse
                            // failure only prints a trace.
                            if (code == 1) {
                                //刷新用户数据
                                UserManager.getInstance().refreshUserInfo(true);
                                // The 1 passed as duration is the same value as Toast.LENGTH_LONG.
                                ToastUtils.show(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), 1);
                            } else {
                                ToastUtils.show(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), ar), 1);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFailed(int e, String msg) {
                        // A network or HTTP failure uses the same fail text, with the callback's
                        // message in place of the server's.
                        ToastUtils.show(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), msg), 1);
                    }
                });
            }
        });
        dialog.show();
        return dialog;

    }

    @Override
    protected String getPageId() {
        // Fixed page identifier that this activity reports to its base activity.
        return "p_user_balance";
    }

    /**
     * Inner, non-static receiver, so it can call this activity's refreshUI and loadData; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the one registered in onCreate are ignored; refreshUI runs first
            // to show the cached numbers, and loadData then fetches fresh copy and config.
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                refreshUI();
                loadData();
            }
        }
    }

    /**
     * Share helper created for each share tap; it is released before being replaced, and again in
     * onDestroy.
     */
    private IntentShareUtils intentShareUtils;
    /**
     * Pending copy-text request from the most recent loadData; only this latest call is cancelled
     * in onDestroy.
     */
    Call<ResponseBody> extractCashCopycall;
}
