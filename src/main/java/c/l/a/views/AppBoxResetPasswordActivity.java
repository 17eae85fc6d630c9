/*
 * Runs a password-reset screen where the user enters a phone number, requests an SMS code, then
 * submits the phone, code and a new password through ApiClient's resetPassword. One EditWatcher
 * instance is attached to all three fields and enables the reset button only while none of them is
 * blank. A 20-second CountDownTimer and the canSendMsg flag block repeat code requests. The reset
 * button's progress value doubles as a busy flag: it is set to 50 on submit and reset to 0 on
 * every failure path. On success the user is logged out and sent to the login screen.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ResponseCallback;
import IxdaLor.StringUtils;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.progressbtn.CircularProgressButton;

import org.json.JSONObject;

public class AppBoxResetPasswordActivity extends AppBoxBaseActivity implements OnClickListener, OnFocusChangeListener {
    private EditText account_edit;
    private EditText code_validate;
    private EditText password_edit;
    private CircularProgressButton circular_btn_reset;

    private TextView btn_get_validate;
    /**
     * Null until the first successful code request; startCountTimer cancels any previous timer
     * before replacing it.
     */
    CountDownTimer cdt = null;
    /**
     * Cleared by startCountTimer and set again only in the timer's onFinish, so code requests are
     * blocked for the whole countdown.
     */
    private boolean canSendMsg = true;
    private ImageView showpassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_reset_password_activity);
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.setting_reset_password));
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        account_edit = (EditText) findViewById(R.id.account_edit);

        code_validate = (EditText) findViewById(R.id.code_validate);
        password_edit = (EditText) findViewById(R.id.password_edit);

        circular_btn_reset = (CircularProgressButton) findViewById(R.id.circular_btn_reset);
        circular_btn_reset.setTextColor(Color.WHITE);
        circular_btn_reset.setOnClickListener(this);

        showpassword = (ImageView) findViewById(R.id.showpassword);
        // Selected means the password is currently masked; onClick flips this state together with
        // the input type.
        showpassword.setSelected(true);
        showpassword.setOnClickListener(this);
        EditWatcher editWatcher = new EditWatcher();
        String phone = UserManager.getInstance().getPhoneNumber();
        // The account field is editable only when UserManager has no phone number; otherwise it is
        // prefilled below and locked.
        account_edit.setEnabled(TextUtils.isEmpty(phone));
        account_edit.addTextChangedListener(editWatcher);
        account_edit.setOnFocusChangeListener(this);

        password_edit.addTextChangedListener(editWatcher);
        password_edit.setOnFocusChangeListener(this);

        code_validate.addTextChangedListener(editWatcher);
        code_validate.setOnFocusChangeListener(this);
        // With the phone already filled in, focus moves straight to the code field.
        if (!TextUtils.isEmpty(phone)) {
            account_edit.setText(phone);
            account_edit.clearFocus();
            code_validate.requestFocus();
        }

        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_get_validate:
                sendValidateCode();
                break;
            case R.id.circular_btn_reset:
                // Checks run in the order phone, password, code, and the first blank field shows
                // its toast and returns, so only one prompt appears per tap.
                if (account_edit.getEditableText() == null || 
                		StringUtils.isBlank(account_edit.getEditableText().toString())) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请输入手机号", Toast.LENGTH_SHORT);
                    return;
                }
                if (password_edit.getEditableText() == null || 
                		StringUtils.isBlank(password_edit.getEditableText().toString())) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请输入新密码", Toast.LENGTH_SHORT);
                    return;
                }
                if (code_validate.getEditableText() == null ||
                		StringUtils.isBlank(code_validate.getEditableText().toString())) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                // Progress 50 means a reset request is already in flight
                if (circular_btn_reset.getProgress() == 50) {
                    return;
                }
                // Set before the request is enqueued, so a second tap while waiting for the reply
                // stops at the check above.
                circular_btn_reset.setProgress(50);
                ApiClient.getInstance().api.resetPassword(
                		account_edit.getEditableText().toString(), 
                		code_validate.getEditableText().toString(),
                		password_edit.getEditableText().toString())
                		.enqueue(new ResponseCallback() {

                	@Override
                	public void OnSucceed(String response) {
                		try {
                			JSONObject jsonObject = new JSONObject(response);
                			// getInt throws when "code" is missing or not a number, which falls
                			// into the catch below and re-enables the button.
                			int resultCode = jsonObject.getInt("code");
                			// Only code 1 counts as success; finish() removes this screen so back
                			// navigation from the login screen does not return here.
                			if (resultCode == 1) {
                				ToastUtils.show(AppBoxResetPasswordActivity.this, "密码重置成功，请重新登录", Toast.LENGTH_SHORT);
                				UserManager.getInstance().logout(true);
                				startActivity(AppBoxLoginActivity.newIntent(AppBoxResetPasswordActivity.this));
                				finish();
                			} else {
                				circular_btn_reset.setProgress(0);
                				// getString throws when "message" is absent, so a failure reply
                				// without one ends in the generic failure toast.
                				String message = jsonObject.getString("message");
                				ToastUtils.show(AppBoxResetPasswordActivity.this, message, Toast.LENGTH_SHORT);
                			}
                		} catch (Exception ex) {
                			circular_btn_reset.setProgress(0);
                			ToastUtils.show(AppBoxResetPasswordActivity.this, "重置失败，请稍后再试", Toast.LENGTH_SHORT);
                		}
                	}

                	@Override
                	public void OnFailed(int statusCode, String response) {
                		// The raw failure body is shown as the toast text, and progress 0 lets the
                		// user submit again.
                		ToastUtils.show(AppBoxResetPasswordActivity.this, response, Toast.LENGTH_SHORT);
                		circular_btn_reset.setProgress(0);
                	}
                });
                break;
            case R.id.showpassword:
                if (showpassword.isSelected()) {
                    // Tapping while masked switches to visible text; tapping again restores the
                    // password variation.
                    password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showpassword.setSelected(false);
                } else {
                    showpassword.setSelected(true);
                    password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor to the end of the text after the input type changes.
                password_edit.setSelection(password_edit.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Null-safe; cdt is not cleared after cancel, and a cancelled timer never reaches onFinish, so
     * canSendMsg is not restored by this call.
     */
    public void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
    }

    private void startCountTimer() {
        stopTimer();
        // 20000 ms total with a tick each 1000 ms; integer division floors, so a tick at 19500 ms
        // left shows 19s.
        cdt = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                long totals = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送(" + totals + "s)");
            }

            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                canSendMsg = true;
            }
        };
        cdt.start();
        canSendMsg = false;
    }

    private void sendValidateCode() {
        // canSendMsg changes only when a send succeeds, through startCountTimer.
        if (canSendMsg) {
            if (account_edit.getEditableText() == null || 
            		StringUtils.isBlank(account_edit.getEditableText().toString())) {
            	ToastUtils.show(AppBoxApplication.getHostContext(), "请输入手机号", Toast.LENGTH_SHORT);
                return;
            }
            // The second argument tags the SMS request with the reset purpose.
            ApiClient.getInstance().api.sendBehaviorSmsCode(
            		account_edit.getEditableText().toString(), "password_reset")
            		.enqueue(new ResponseCallback() {

                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.getInt("code");
                        // Only code 1 starts the countdown; the server's message is shown either
                        // way, with a fallback text when "message" is missing.
                        if (errCode == 1) {
                            startCountTimer();
                        }
                        ToastUtils.show(AppBoxResetPasswordActivity.this, 
                        		jsonObject.optString("message", "unknow error"), 
                        		Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        ToastUtils.show(AppBoxResetPasswordActivity.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }

                @Override
				public void OnFailed(int statusCode, String response) {
					ToastUtils.show(AppBoxResetPasswordActivity.this, response, Toast.LENGTH_SHORT);
				}
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop updating the button after the activity is
        // destroyed.
        stopTimer();
    }

    /**
     * Shared by all three fields; every edit re-checks all three regardless of which field
     * changed, and the Editable argument is unused.
     */
    class EditWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (account_edit.getEditableText() == null || code_validate.getEditableText() == null
                    || password_edit.getEditableText() == null
                    || StringUtils.isBlank(account_edit.getEditableText().toString())
                    || StringUtils.isBlank(code_validate.getEditableText().toString())
                    || StringUtils.isBlank(password_edit.getEditableText().toString())) {
                // Any null or blank field gives the button a light grey fill and stroke and
                // disables it.
                circular_btn_reset.setBackgroundColor(Color.argb(255, 218, 218, 218));
                circular_btn_reset.setStrokeColor(Color.argb(255, 218, 218, 218));
                circular_btn_reset.setEnabled(false);
            } else {
                circular_btn_reset.setBackgroundColor(Color.argb(255, 115, 99, 255));
                circular_btn_reset.setStrokeColor(Color.argb(255, 115, 99, 255));
                circular_btn_reset.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The underline views are looked up again on each focus change.
        View accountlineView = findViewById(R.id.account_edit_line);
        View codeline = findViewById(R.id.validate_code_edit_line);
        View pwdlineView = findViewById(R.id.password_edit_line);
        // Separate checks, so each underline's selected state follows only its own field's focus.
        if (v.getId() == account_edit.getId()) {
            accountlineView.setSelected(hasFocus);
        }
        if (v.getId() == code_validate.getId()) {
            codeline.setSelected(hasFocus);
        }
        if (v.getId() == password_edit.getId()) {
            pwdlineView.setSelected(hasFocus);
        }

    }
    @Override
    protected String getPageId() {
        // Page identifier passed back to the base activity.
        return "p_user_setting_resetpwd";
    }

}
