/*
 * Runs a password-setting screen for the logged-in user. The phone number is shown read-only from
 * UserManager, and the user requests an SMS code and types the code and a password. An EditWatcher
 * on the code and password fields switches the set button between a grey disabled look and a white
 * enabled one. canSendMsg is cleared as soon as a code request goes out and restored on any
 * failure or when the 20-second countdown ends. Tapping the set button runs only the input checks
 * in onClick.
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

@Deprecated
public class AppBoxSetPasswordActivity extends AppBoxBaseActivity implements OnClickListener, OnFocusChangeListener {

    private ImageView btn_back;
    /**
     * Display only: filled from UserManager in onCreate and never watched or read back.
     */
    private TextView account_edit;
    private TextView code_validate;
    private EditText password_edit;
    private CircularProgressButton btn_set;
    private EditWatcher editWatcher;
    private TextView btn_get_validate;
    private CountDownTimer cdt = null;
    private boolean canSendMsg = true;
    private View showpassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set_password);
        btn_back = (ImageView) findViewById(R.id.back);
        account_edit = (TextView) findViewById(R.id.account_edit);
        password_edit = (EditText) findViewById(R.id.set_password);
        btn_set = (CircularProgressButton) findViewById(R.id.btn_set);
        btn_set.setIndeterminateProgressMode(false);
        btn_back.setOnClickListener(this);
        btn_set.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("密码设置");

        editWatcher = new EditWatcher();

        account_edit.setText(UserManager.getInstance().getPhoneNumber());
        password_edit.addTextChangedListener(editWatcher);
        password_edit.setOnFocusChangeListener(this);

        code_validate = (TextView) findViewById(R.id.code_validate);
        code_validate.addTextChangedListener(editWatcher);
        code_validate.setOnFocusChangeListener(this);

        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);

        showpassword = findViewById(R.id.showpassword);
        // Selected means the password is masked; onClick toggles it.
        showpassword.setSelected(true);
        showpassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_get_validate:
                sendValidateCode();
                break;
            case R.id.btn_set:
                // Only validates the input; no request is sent from here
                if (code_validate.getEditableText() == null || 
                		StringUtils.isBlank(code_validate.getEditableText().toString())) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                if (password_edit.getEditableText() == null || 
                		StringUtils.isBlank(password_edit.getEditableText().toString())) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请设置密码", Toast.LENGTH_SHORT);
                    return;
                }
                // Minimum length 6: "12345" (5 chars) is rejected, "123456" passes.
                if (password_edit.getText().toString().length() < 6) {
                	ToastUtils.show(AppBoxApplication.getHostContext(), "请设置最少６位的密码", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case R.id.showpassword:
                if (showpassword.isSelected()) {
                    password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showpassword.setSelected(false);
                } else {
                    showpassword.setSelected(true);
                    password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Keeps the cursor at the end of the text after the input type changes.
                password_edit.setSelection(password_edit.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Unlike the reset screen's version this does not cancel an earlier timer. It is reached only
     * from a successful send, which needs canSendMsg to be true, and that flag stays false while a
     * countdown runs.
     */
    private void startCountTimer() {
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

    /**
     * While a request or the countdown runs, taps do nothing. The account comes from UserManager,
     * not from the screen.
     */
    private void sendValidateCode() {
        if (canSendMsg) {
            // Cleared before the request is enqueued, so further taps are ignored until the reply
            // arrives.
            canSendMsg = false;
            ApiClient.getInstance().api
            		.sendBehaviorSmsCode(UserManager.getInstance().getPhoneNumber())
            		.enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.getInt("code");
                        // Code 1 starts the countdown, which keeps canSendMsg false until
                        // onFinish; any other code allows an immediate retry.
                        if (errCode == 1) {
                            startCountTimer();
                        } else {
                            canSendMsg = true;
                        }
                        // The server's message is shown on both outcomes, with a fallback text
                        // when "message" is absent.
                        ToastUtils.show(AppBoxSetPasswordActivity.this,
                        				jsonObject.optString("message", "unknow error"), 
                        				Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        // A reply that fails to parse also allows another request.
                        canSendMsg = true;
                        ToastUtils.show(AppBoxSetPasswordActivity.this, "unknow error", Toast.LENGTH_SHORT);

                    }
                }

                @Override
                public void OnFailed(int statusCode, String response) {
                    // Transport failure restores sending and shows the raw response body.
                    canSendMsg = true;
                    ToastUtils.show(AppBoxSetPasswordActivity.this, response, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Attached to the code and password fields only; any edit to either re-checks both.
     */
    class EditWatcher implements TextWatcher {

        private EditWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The account is not checked here because it is never edited on this screen.
            if (code_validate.getEditableText() == null 
            		|| password_edit.getEditableText() == null
                    || StringUtils.isBlank(password_edit.getEditableText().toString())
                    || StringUtils.isBlank(code_validate.getEditableText().toString())) {
                // Grey text and disabled while either field is null or blank; white and enabled
                // otherwise.
                btn_set.setTextColor(0xff9b9b9b);
                btn_set.setEnabled(false);
            } else {
                btn_set.setTextColor(Color.WHITE);
                btn_set.setEnabled(true);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each underline's selected state follows its own field's focus.
        View codeline = findViewById(R.id.code_validate_line);
        View pwdlineView = findViewById(R.id.set_password_line);

        if (v.getId() == code_validate.getId()) {
            codeline.setSelected(hasFocus);
        }
        if (v.getId() == password_edit.getId()) {
            pwdlineView.setSelected(hasFocus);
        }
    }

	@Override
	protected String getPageId() {
		// Returns null as this screen's page identifier.
		return null;
	}

}
