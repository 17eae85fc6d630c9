/*
 * Abstract base for withdraw screens. onCreate reads the ticket type, registers a local broadcast
 * receiver and requests cash info. The request callback stores the result and calls the subclass's
 * updateInfo with fromPush false. A refresh broadcast calls it again with true and the last stored
 * result. showDialog shows the success or failure dialog and finishes the screen on dismiss after
 * a success. onDestroy unregisters the receiver, cancels both calls and clears the handler.
 */
package c.l.a.views;

import IxdaLor.ApiResult;
import IxdaLor.UserManager;
import IxdaLor.StringUtils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 提现界面父类
 */

public abstract class BaseWithdrawCanScrollActivity extends CanScrollForKeyboardActivity {
    /**
     * Left for subclasses to set; onDestroy cancels it if it is non-null.
     */
    protected Call<ResponseBody> extractCashcall;
    protected ApiResult mExtractCashInfo;

    /**
     * Pending callbacks on this handler are removed in onDestroy so they cannot run on a finished
     * activity.
     */
    protected final Handler handler = new Handler();

    protected View bottom_text;

    protected Dialog showFailureDialog = null;


    /**
     * Filled from the intent extra key_ticket_type, expected to be "vip" or "normal". It stays
     * null when the extra is missing.
     */
    protected String ticketType = "";
    public static final String key_ticket_type = "key_ticket_type";
    public static final String key_ticket_type_vip = "vip";
    public static final String key_ticket_type_normal = "normal";

    /**
     * Reset to true in showDialog's finally block, so a result dialog always lets the user click
     * again.
     */
    protected boolean can_click = true;

    public static final String Tag = "BaseWithdrawCanScrollActivity";

    private Call<ResponseBody> responseBodyCall;

    private MsgReceiver msgReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so ticketType is already set while the parent's creation
        // code runs.
        if (getIntent() != null) {
            ticketType = getIntent().getStringExtra(key_ticket_type);
        }
        super.onCreate(savedInstanceState);
        registerLocalReceiver();

        loadExtraInfo();
    }

    private void registerLocalReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Listens for one local action; MsgReceiver also checks the reason extra before
            // refreshing.
            intentFilter.addAction("action_refresh_user_info_state");
            msgReceiver = new MsgReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    private void unRegisterLocalReceiver() {
        try {
            if (msgReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
        } catch (Exception e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLocalReceiver();
        if (extractCashcall != null)
            extractCashcall.cancel();
        if (responseBodyCall != null)
            responseBodyCall.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public static boolean isDouble(String str) {
        // Accepts an optional leading sign followed by any run of digits and dots; "-3.5" and
        // "+12" match, "1a" does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }


    protected void loadExtraInfo() {
        // The call is kept so onDestroy can cancel it. A null result is ignored, leaving
        // mExtractCashInfo and the screen unchanged.
        responseBodyCall = UserManager.getInstance().fetchUserData(ticketType, new ApiResult.CashInfoCallback() {
            @Override
            public void call(ApiResult extractCashInfo) {
                if (extractCashInfo != null) {
                    mExtractCashInfo = extractCashInfo;
                    updateInfo(false, mExtractCashInfo);
                }
            }
        });
    }

    protected void showDialog(String failTitle, boolean successFlag, String url, String failDetail) {
        try {
            // Any previous result dialog is dismissed first, so only one shows at a time.
            if (showFailureDialog != null) {
                showFailureDialog.dismiss();
            }

            // Empty title or detail falls back to the default failure texts; the success icon is
            // picked only from successFlag.
            String fail_title = TextUtils.isEmpty(failTitle) ? "提现失败" : failTitle;
            String fail_detail = TextUtils.isEmpty(failDetail) ? "详情请前往个人中心查看" : failDetail;

            int imgId = successFlag ? R.drawable.success : R.drawable.fail;
            // With no URL the plain tips dialog is used; with a URL the WeChat variant receives
            // the URL.
            if (TextUtils.isEmpty(url)) {
                showFailureDialog = DialogHelper.showWithdrawTipsDialog(this, fail_detail, getString(R.string.ok),
                        fail_title, imgId, successFlag, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only a successful withdrawal closes the screen when the dialog
                                // is dismissed.
                                if (successFlag) {
                                    BaseWithdrawCanScrollActivity.this.finish();
                                }
                            }
                        });
                showFailureDialog.show();
            } else {
                //显示 跳转微信公众号的dialog
                showFailureDialog = DialogHelper.showWithdrawTipsDialogForWX(this, fail_detail, getString(R.string.ok),
                        fail_title, imgId, url, successFlag, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (successFlag) {
                                    BaseWithdrawCanScrollActivity.this.finish();
                                }
                            }
                        });
                showFailureDialog.show();
            }
        } catch (Exception e) {

        } finally {
            can_click = true;
        }

    }

    /**
     * Called with fromPush false after a fetch and true after a refresh broadcast. The info may be
     * null if no fetch has returned yet.
     */
    protected abstract void updateInfo(boolean fromPush, ApiResult extractCashInfo);

    class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (StringUtils.isEqual("reason_refresh_user_info_state", reason)) {
                    // Reuses the last fetched info instead of requesting new data.
                    updateInfo(true, mExtractCashInfo);
                }
            }
        }
    }

}
