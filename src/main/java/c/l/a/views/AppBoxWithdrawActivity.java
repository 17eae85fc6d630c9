/*
 * Withdraws cash to Alipay. toWithDraw reports the attempt, then sends the amount together with an
 * account and real name, using the stored values and falling back to the typed fields. The
 * button's progress doubles as a busy flag: 50 while the request runs and 0 again in both the
 * success and failure callbacks, which shows a result dialog. onDestroy reports a page view when
 * the screen was opened from "finish_red_packet", and getPageId names the page by whether an
 * Alipay account is bound.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ResponseCallback;
import IxdaLor.StatsReporter;
import IxdaLor.UserManager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBoxWithdrawActivity extends AppBoxWithDrawProxyActivity {

	@Override
	public void toWithDraw() {
    	// a progress of 50 means a request is already running
    	if(get_cash_btn.getProgress()==50){
    		return;
    	}else {
    		get_cash_btn.setProgress(50);
    	}

        StatsReporter.reportToServer(
                "try_withdraw_alipay",
                "c.l.a", "AliWithdrawActivity", null);

        String zhifubaoAccount = UserManager.getInstance()
                .getAlipayAccount();

        // Falls back to the typed account; initContentView only creates alipay_account when no
        // account was bound at setup.
        if (TextUtils.isEmpty(zhifubaoAccount)) {
            zhifubaoAccount = alipay_account.getText().toString();
        }

        String name = UserManager.getInstance().getRealName();

        // The real name follows the same rule, stored value first and then the typed account_name.
        if (TextUtils.isEmpty(name)) {
            name = account_name.getText().toString();
        }

        extractCashcall = ApiClient.getInstance().api
                .extractCash(UserManager.getInstance().getYid(),
                        cash_sum.getText().toString(), zhifubaoAccount, name, ticketType);

        extractCashcall.enqueue(new ResponseCallback() {

            @Override
            public void OnFailed(int errorCode, String message) {
                get_cash_btn.setProgress(0);
                showDialog(message, false, "", "");
            }

            @Override
            public void OnSucceed(String response) {
                get_cash_btn.setProgress(0);
                // An empty response shows nothing, and the button has already been reset above.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("code");
                        String message = object.optString("message");
                        // Code 1 is success. Code -9999 also refreshes user info and clears the
                        // amount, but its dialog is shown as not successful. Other codes keep the
                        // amount. A response that is not JSON shows the failure dialog.
                        if (code == 1 || code == -9999) {
                            UserManager.getInstance().refreshUserInfo(true);
                            showDialog(message, code == 1 ? true : false, "", "");
                            cash_sum.setText("");
                        } else {
                            showDialog(message, false, "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("", false, "", "");
                    }
                }
            }
        });
	}

	@Override
	public String withDrawTYpe() {
		return AppBoxWithDrawProxyActivity.type_withdraw_to_alipay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first; the page_show event only fires when mFrom equals
		// "finish_red_packet".
		if ("finish_red_packet".equals(mFrom)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("from", "withdraw");
			StatsReporter.reportLabelEvent("page_show",
					"redpacket_home", map);
		}

	}

	@Override
	protected String getPageId() {
		return UserManager.getInstance().hasAlipayAccount() ? "general_withdraw" : "withdraw_and_bind_alipay";
	}

}
