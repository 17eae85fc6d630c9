package c.l.a.views;

import IxdaLor.UserManager;
import IxdaLor.EventTracker;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.WxLoginChecker;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.InstalledPackages;
import IxdaLor.WeChatManager;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBoxWithdrawForWeixinActivity extends AppBoxWithDrawProxyActivity {

    /**
     * The second tip, its link and whether the name row is shown, from the withdraw page's item;
     * empty when the screen was opened without them.
     */
    private String withdraw_tip2;
    private String tips_url;
    private boolean show_et_edit;
    private TextView withdraw_tips2;

    @Override
    protected void initContentView() {
        super.initContentView();
        withdraw_tips2 = (TextView) findViewById(R.id.withdraw_tips2);
        account_name = (EditText) findViewById(R.id.account_name_text);
        withdraw_tip2 = getIntent().getStringExtra("withdraw_tips2");
        tips_url = getIntent().getStringExtra("tips_url");
        show_et_edit = getIntent().getBooleanExtra("show_et_name", false);
        // The second tip is shown only when its text is non-blank. Tapping it opens tips_url only
        // when that is non-blank too; otherwise the tap does nothing.
        if (StringUtils.isNotBlank(withdraw_tip2)) {
            withdraw_tips2.setVisibility(View.VISIBLE);
            withdraw_tips2.setText(Html.fromHtml(withdraw_tip2));
            withdraw_tips2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StringUtils.isNotBlank(tips_url)) {
                        X5WebViewActivity.startWebViewActivity(AppBoxWithdrawForWeixinActivity.this, tips_url);
                    }
                }
            });
        } else {
            withdraw_tips2.setVisibility(View.GONE);
        }

        // With show_et_edit the name row is shown, but it is editable only if can_edit lists
        // "real_name". The stored real name is pre-filled only when it is non-blank.
        if (show_et_edit) {
            findViewById(R.id.account_name_root).setVisibility(View.VISIBLE);
            if (can_edit != null && can_edit.contains("real_name")) {
                if (StringUtils.isNotBlank(UserManager.getInstance().getRealName())) {
                    account_name.setText(UserManager.getInstance().getRealName());
                }
                account_name.setEnabled(true);
            } else {
                account_name.setEnabled(false);
            }
        } else if (need_verify != null && need_verify.contains("real_name")) {
            findViewById(R.id.account_name_root).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.account_name_root).setVisibility(View.GONE);
        }

        // Focus goes to the name field first, then the ID card field. The keyboard is forced open
        // only when one of them can take input, and kept hidden otherwise.
        if (account_name.isEnabled() && findViewById(R.id.account_name_root).getVisibility() == View.VISIBLE) {
            account_name.setFocusable(true);
            account_name.setFocusableInTouchMode(true);
            account_name.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (account_card.isEnabled() && findViewById(R.id.account_card_root).getVisibility() == View.VISIBLE) {
            account_card.setFocusable(true);
            account_card.setFocusableInTouchMode(true);
            account_card.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public String withDrawTYpe() {
        return type_withdraw_to_weixin;
    }

    @Override
    public void putExtraInfo(boolean isSuccess, HashMap<String, String> extraJson) {
        // Added after the base call, so this key replaces any value the base put under the same
        // name.
        super.putExtraInfo(isSuccess, extraJson);
        extraJson.put("withdraw_cash_type", withdraw_type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasGoWx is set when a WeChat authorization was requested, so returning here retries the
        // withdrawal. It is cleared after the call, so a second authorization started by that
        // retry does not cause another retry.
        if (hasGoWx) {
            toWithDraw();
            hasGoWx = false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Any error while checking WeChat state is swallowed, so the activity is always started.
        try {
            boolean isWxLogin = WxLoginChecker.isLoggedIn();
            boolean isWxInstall = InstalledPackages.getInstance().getPackageInfo("com.tencent.mm") != null;
            if (intent !=null && intent.getComponent()!=null && "com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(intent.getComponent().getClassName())) {
                //微信登录 页面
                // 仅在微信未登录且已安装时附加该标记
                if (!isWxLogin && isWxInstall) {
                    intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                }
            }
        } catch (Exception e) {
        }
        super.startActivity(intent);
    }

    @Override
    public void toWithDraw() {
        // A name is required when need_verify lists "real_name" or when the name field is
        // editable. Every early return sets can_click back so the button can be used again.
        if (StringUtils.isBlank(account_name.getText().toString()) && (need_verify!= null && need_verify.contains("real_name") || show_et_edit)) {
            can_click = true;
            ToastUtils.show(AppBoxWithdrawForWeixinActivity.this, "请输入姓名", Toast.LENGTH_LONG);
            return;
        }
        if (need_verify!=null && need_verify.contains("id_card") && StringUtils.isBlank(account_card.getText().toString())) {
            can_click = true;
            ToastUtils.show(AppBoxWithdrawForWeixinActivity.this, "请输入身份证号", Toast.LENGTH_LONG);
            return;
        }
        statistics("u_click_withdraw_pre", "wx", cash_sum.getText().toString(), "", "", false, mFrom);
        String token = UserManager.getInstance().getWechatOpenId();
        // Without a token the user is sent to WeChat authorization instead of withdrawing.
        if (!TextUtils.isEmpty(token)) {
            extractCashcall = ApiClient.getInstance().api.extractCashToWechat(UserManager.getInstance().getYid(),
                    cash_sum.getText().toString(), token, ticketType);
            extractCashcall.enqueue(new ResponseCallback() {
                @Override
                public void OnFailed(int statusCode, String error) {
                    showDialog(error, false, "", "");
                    statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), error, "", false, mFrom);
                }
                @Override
                public void OnSucceed(String result) {
                    // An empty response body is ignored: no dialog and no statistics.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int curCode = json.optInt("code");
                            String msg = json.optString("message");

                            String amount_data_content = "";
                            String content_img_url = "";
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                amount_data_content = dataObj.optString("sub_content", "");
                                content_img_url = dataObj.optString("content_img_url", "");
                            }
                            // Codes 1 and -9999 both count as submitted, but the dialog gets the
                            // success flag only for code 1.
                            if (curCode == 1 || curCode == -9999) {
                                //显示提现中 状态提示 提交状态
                                UserManager.getInstance().refreshUserInfo(true);
                                showDialog(msg, (curCode == 1 ? true : false), content_img_url, amount_data_content);
                                //add statistics
                                statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), msg, curCode + "", true, mFrom);
                                cash_sum.setText("");
                            } else if (curCode == -1069) {
                                can_click = true;
                                // 显示人脸验证状态布局
                                tv_error_message.setVisibility(View.VISIBLE);
                                tv_error_message.setText(msg);
                                tv_start_mq.setVisibility(View.VISIBLE);
                                layout_face_audit.setVisibility(View.VISIBLE);
                            } else {
                                can_click = true;
                                //显示错误信息
                                if (can_edit==null || can_edit.size() == 0) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("code", String.valueOf(curCode));
                                    map.put("message", msg);
                                    EventTracker.onEvent("u_show_start_mq", map);
                                }
                                tv_start_mq.setVisibility(View.VISIBLE);
                                layout_face_audit.setVisibility(View.GONE);
                                tv_error_message.setVisibility(View.VISIBLE);
                                tv_error_message.setText(msg);
                                statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), msg, curCode + "", false, mFrom);
                            }
                        } catch (JSONException e) {
                            can_click = true;
                            ToastUtils.show(AppBoxWithdrawForWeixinActivity.this, "提现失败，请稍后再试", Toast.LENGTH_SHORT);
                            statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), "json paser error", "", false, mFrom);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            try {
                can_click = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The current time makes each request's state value different.
                req.state = "state" + System.currentTimeMillis();
                boolean isCallSuccess = WeChatManager.getInstance(AppBoxWithdrawForWeixinActivity.this).getApi().sendReq(req);
                // Set even when sendReq returns false, so the next onResume still retries the
                // withdrawal.
                hasGoWx = true;
                if (!isCallSuccess) {
                    String message = "启动微信失败，请稍后再试";
                    ToastUtils.show(AppBoxWithdrawForWeixinActivity.this, message, Toast.LENGTH_SHORT);
                    statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), "启动微信失败，请稍后再试", "", false, mFrom);
                }
            } catch (Exception e) {
                statistics("u_click_withdraw_result","wx",cash_sum.getText().toString(), "请安装微信后再提现", "", false, mFrom);
                ToastUtils.show(AppBoxWithdrawForWeixinActivity.this, "请安装微信后再提现", Toast.LENGTH_SHORT);
            }
        }

    }

    @Override
    protected String getPageId() {
        return "p_task_weixin_withdraw";
    }
}
