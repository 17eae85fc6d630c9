/*
 * QQ withdrawal screen built on AppBoxWithDrawProxyActivity, with the same flow as the phone
 * variant. It adds one rule: a QQ number must be typed before the request is sent. toWithDraw
 * checks the name and ID-card inputs against need_verify, then the QQ input, logs a pre-click
 * event, and sends the amount, account and ticketType. Codes 1 and -9999 refresh user info, show a
 * dialog and clear the amount. Other codes show the server message and the support entry and set
 * can_click back to true.
 */
package c.l.a.views;

import IxdaLor.UserManager;
import IxdaLor.EventTracker;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBoxWithdrawForQQActivity extends AppBoxWithDrawProxyActivity {

    @Override
    protected String getPageId() {
        return "p_task_qq_withdraw";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String withDrawTYpe() {
        return type_withdraw_to_qq;
    }

    @Override
    public void putExtraInfo(boolean success, HashMap<String, String> params) {
        super.putExtraInfo(success, params);
        params.put("withdraw_cash_type", withdraw_type);
    }

    @Override
    public void toWithDraw() {
        // A null need_verify skips both identity checks; each applies only when its keyword is
        // present and the input is blank.
        if (need_verify != null && need_verify.contains("real_name") && StringUtils.isBlank(account_name.getText().toString())) {
            can_click = true;
            ToastUtils.show(AppBoxWithdrawForQQActivity.this, "请输入姓名", Toast.LENGTH_LONG);
            return;
        }
        if (need_verify != null && need_verify.contains("id_card") && StringUtils.isBlank(account_card.getText().toString())) {
            can_click = true;
            ToastUtils.show(AppBoxWithdrawForQQActivity.this, "请输入身份证号", Toast.LENGTH_LONG);
            return;
        }
        // The typed QQ number must not be blank even when a stored account will replace it below.
        String account = qq_account_text.getText().toString();
        if (StringUtils.isBlank(account)) {
            can_click = true;
            ToastUtils.show(AppBoxWithdrawForQQActivity.this, "请输入QQ号", Toast.LENGTH_LONG);
            return;
        }
        statistics("u_click_withdraw_pre", "qq", cash_sum.getText().toString(), "", "", false, mFrom);
        // a stored QQ account takes precedence over the typed one
        String qqAccount = UserManager.getInstance().qq;
        if (!TextUtils.isEmpty(UserManager.getInstance().qq)) {
            account = qqAccount;
        }
        extractCashcall = ApiClient.getInstance().api.extractCashToQq(UserManager.getInstance().getYid(),
                cash_sum.getText().toString(), account, ticketType);
        extractCashcall.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                // An empty body returns silently, with no dialog, statistics or can_click change.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String sub_content = "";
                    String content_img_url = "";
                    // data is optional; without it the dialog gets "" for both the image URL and
                    // the sub content.
                    if (dataObject != null) {
                        sub_content = dataObject.optString("sub_content", "");
                        content_img_url = dataObject.optString("content_img_url", "");
                    }
                    // Both codes are logged with the success flag true, but the dialog receives
                    // true only for 1, so -9999 shows a non-success dialog.
                    if (code == 1 || code == -9999) {
                        UserManager.getInstance().refreshUserInfo(true);
                        showDialog(message, code == 1, content_img_url, sub_content);
                        statistics("u_click_withdraw_result", "qq", cash_sum.getText().toString(), message, code + "", true,mFrom);
                        cash_sum.setText("");
                        return;
                    }
                    // -1069 also reveals the face-audit layout and records no result statistics,
                    // unlike the other error codes.
                    if (code == -1069) {
                        can_click = true;
                        tv_error_message.setVisibility(View.VISIBLE);
                        tv_error_message.setText(message);
                        tv_start_mq.setVisibility(View.VISIBLE);
                        layout_face_audit.setVisibility(View.VISIBLE);
                    } else {
                        can_click = true;
                        // The u_show_start_mq event is sent only when can_edit is null or empty.
                        if (can_edit == null || can_edit.size() == 0) {
                            HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                            stringStringHashMap.put("message", message);
                            stringStringHashMap.put("code", String.valueOf(code));
                            EventTracker.onEvent("u_show_start_mq", stringStringHashMap);
                        }
                        tv_start_mq.setVisibility(View.VISIBLE);
                        layout_face_audit.setVisibility(View.GONE);
                        tv_error_message.setVisibility(View.VISIBLE);
                        tv_error_message.setText(message);
                        statistics("u_click_withdraw_result", "qq", cash_sum.getText().toString(), message, code + "", false, mFrom);
                    }
                } catch (JSONException e) {
                    // A parse error is logged with the message "json parse error" and an empty
                    // code before the retry toast appears.
                    statistics("u_click_withdraw_result", "qq", cash_sum.getText().toString(), "json parse error", "", false,mFrom);
                    e.printStackTrace();
                    can_click = true;
                    ToastUtils.show(AppBoxWithdrawForQQActivity.this, "提现失败，请重试", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void OnFailed(int code, String message) {
                // A transport failure shows the failure dialog with no image or sub content and
                // logs the callback's message.
                showDialog(message, false,"","");
                statistics("u_click_withdraw_result", "qq", cash_sum.getText().toString(), message, "", false ,mFrom);

            }
        });
    }
}
