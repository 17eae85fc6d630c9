/*
 * Runs the screen for replacing the user's phone number: the user types a new number, requests an
 * SMS code, types the code and submits. EditWatcher listens to both fields and enables the submit
 * button only while both are non-blank. A code request goes to sendBehaviorSmsCode, and a response
 * with code 1 starts a 20-second countdown; canSendMsg blocks further requests until the countdown
 * ends. Submitting sets the button's progress to 50 and calls UserManager.updatePhone with a
 * LoginResponseCallback, which finishes the activity on success or shows the message and sets
 * progress to -1 on failure.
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.progressbtn.CircularProgressButton;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ReplacePhoneNumActivity extends AppBoxBaseActivity implements View.OnClickListener {

    private EditText account_edit;
    private CircularProgressButton btn_login;
    private TextView code_validate, title;
    private TextView btn_get_validate, tv_hint;
    private ImageView btn_back;
    private EditWatcher editWatcher;
    /**
     * Null until the first successful code request creates it, which is why stopTimer checks for
     * null.
     */
    CountDownTimer cdt = null;
    /**
     * Starts true, turns false when a countdown starts and true again in onFinish;
     * sendValidateCode does nothing while it is false.
     */
    private boolean canSendMsg = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One watcher instance is attached to both fields, so an edit in either one re-evaluates
        // both.
        editWatcher = new EditWatcher();
        setContentView(R.layout.activity_replace_phone);
        account_edit = (EditText) findViewById(R.id.account_edit);
        account_edit.addTextChangedListener(editWatcher);
        btn_login = (CircularProgressButton) findViewById(R.id.circular_btn_login);
        btn_login.setOnClickListener(this);
        code_validate = (TextView) findViewById(R.id.code_validate);
        code_validate.addTextChangedListener(editWatcher);
        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);
        btn_back = (ImageView) findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("更换手机号码");
        tv_hint = (TextView) findViewById(R.id.tv_hint);
    }


    /**
     * Cancelling stops further onTick and onFinish calls, so canSendMsg stays false and the label
     * keeps its last text.
     */
    public void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy keeps the timer from updating btn_get_validate after
        // the screen is gone.
        stopTimer();
        super.onDestroy();
    }

    private void startCountTimer() {
        // 20000 ms total with a tick every 1000 ms; onTick receives the milliseconds left.
        cdt = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 19987 ms left shows as 19.
                long second = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送(" + second + "s)");
            }

            @Override
            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                canSendMsg = true;
            }
        };

        cdt.start();
        // Set after start, so button taps during the countdown are ignored without a toast.
        canSendMsg = false;
    }

    private void sendValidateCode() {
        if (canSendMsg) {
            // The only check on the number is that it is not blank; no format check is made before
            // sending it.
            if (account_edit.getEditableText() == null || StringUtils.isBlank(account_edit.getEditableText().toString())) {
                ToastUtils.show(AppBoxApplication.getHostContext(), "请输入手机号", Toast.LENGTH_SHORT);
                return;
            }
            ApiClient.getInstance().api.sendBehaviorSmsCode(account_edit.getEditableText().toString()).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws if "code" is missing or not a number, and the catch then
                        // shows the generic toast. Only code 1 starts the countdown, but the
                        // server message is shown in every case, with a default text when it is
                        // absent.
                        if (jsonObject.getInt("code") == 1) {
                            startCountTimer();
                        }
                        ToastUtils.show(ReplacePhoneNumActivity.this, jsonObject.optString("message", "unknow error"), Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        ToastUtils.show(ReplacePhoneNumActivity.this, "未知异常", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void OnFailed(int errorCode, String errorMsg) {
                    ToastUtils.show(ReplacePhoneNumActivity.this, "未知异常", Toast.LENGTH_SHORT);
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_get_validate:
                sendValidateCode();
                break;

            case R.id.circular_btn_login:
                // Progress 50 marks the button as busy. The failure callback resets it to -1, and
                // on success the activity finishes instead.
                btn_login.setProgress(50);
                replacePhone();
            default:
                break;
        }

    }

    /**
     * Sends the raw text of both fields. The watcher enables the submit button only when both are
     * non-blank.
     */
    private void replacePhone() {
        UserManager.getInstance().updatePhone(account_edit.getText().toString(), code_validate.getText().toString(),
                new LoginResponseCallback(this));

    }

    /**
     * Static, and holds the activity only weakly, so a pending request does not keep a closed
     * screen in memory. If the activity has been collected, the result is dropped.
     */
    static class LoginResponseCallback implements UserManager.LoginCallback {

        WeakReference<ReplacePhoneNumActivity> target;

        public LoginResponseCallback(ReplacePhoneNumActivity activity) {
            target = new WeakReference<>(activity);
        }

        @Override
        public void onSucceed(String msg, String phoneNum, String token) {
            if (target == null || target.get() == null) {
                return;
            }
            ReplacePhoneNumActivity activity = target.get();

            // Uses the host context because the activity is finished on the next line.
            ToastUtils.show(AppBoxApplication.getHostContext(), msg, Toast.LENGTH_SHORT);
            activity.finish();
        }

        @Override
        public void onFailed(int resultCode, String msg) {
            if (target == null || target.get() == null) {
                return;
            }

            ReplacePhoneNumActivity activity = target.get();
            activity.tv_hint.setVisibility(View.VISIBLE);
            activity.tv_hint.setText(msg);
            activity.btn_login.setProgress(-1);

        }
    }

    @Override
    protected String getPageId() {
        return null;
    }


    class EditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Checks both fields whatever field changed. The submit button depends on both; the code
         * button's look depends only on the phone number.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            if (account_edit.getEditableText() != null
                    && code_validate.getEditableText() != null
                    && !StringUtils.isBlank(account_edit.getEditableText().toString())
                    && !StringUtils.isBlank(code_validate.getEditableText().toString())) {
                btn_login.setBackgroundColor(Color.argb(0xFF, 0x73, 0x63, 0xFF));
                btn_login.setStrokeColor(Color.argb(0xFF, 0x73, 0x63, 0xFF));
                btn_login.setEnabled(true);
            } else {
                btn_login.setBackgroundColor(Color.argb(0xFF, 0xDA, 0xDA, 0xDA));
                btn_login.setStrokeColor(Color.argb(0xFF, 0xDA, 0xDA, 0xDA));
                btn_login.setEnabled(false);
            }

            if (account_edit.getEditableText() != null && StringUtils.isNotBlank(account_edit.getEditableText().toString())) {
                btn_get_validate.setBackground(getResources().getDrawable(R.drawable.btn_8073f1_corner_rect_bg));
                btn_get_validate.setTextColor(Color.argb(0xFF, 0x80, 0x79, 0xF1));
            } else {
                btn_get_validate.setBackground(getResources().getDrawable(R.drawable.btn_white_corner_rect_bg));
                btn_get_validate.setTextColor(Color.argb(0xFF, 0x92, 0x96, 0xA0));
            }
        }
    }
}
