/*
 * Lets a user enter a phone number and an SMS code and submit them to replace the bound number.
 * One EditWatcher is attached to both inputs. It enables the confirm button only while both are
 * non-blank, and it highlights the code-request button while the number is non-blank. Tapping the
 * code request runs sendValidateCode, which sends the number through ApiClient. On server code 1
 * that starts a 20-second countdown, which closes the canSendMsg gate until it finishes.
 * Confirming runs replacePhone, which passes number and code to UserManager.bindPhone and then
 * either finishes the screen or shows the server message in tv_hint.
 */
package c.l.a.views;

import IxdaLor.UserManager;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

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

import org.json.JSONObject;

/**
 * 更换手机号码页
 */
public class BindPhoneActivity extends AppBoxBaseActivity implements View.OnClickListener{
    private EditText account_edit;//帐号
    private TextView code_validate;//验证码
    private TextView btn_get_validate;//获取验证码
    private CircularProgressButton btn_login;//确认按钮
    private ImageView btn_back;
    /**
     * Countdown behind the resend gate. It stays null until the first request that returns code 1,
     * each such request replaces it, and onDestroy cancels it.
     */
    CountDownTimer cdt = null;

    private TextView tv_hint;//失败提示文字

    private EditWatcher editWatcher;
    private TextView title;//页面标题

    /**
     * Gate for code requests: startCountTimer clears it and only the timer's onFinish sets it
     * back, so taps during the countdown do nothing.
     */
    private boolean canSendMsg = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single watcher is attached to both inputs, so an edit to either field re-evaluates
        // both buttons.
        editWatcher = new EditWatcher();
        setContentView(R.layout.activity_binding_phone_new);
        account_edit = (EditText) findViewById(R.id.account_edit);
        account_edit.addTextChangedListener(editWatcher);
        btn_login = (CircularProgressButton) findViewById(R.id.circular_btn_login);

        btn_login.setIndeterminateProgressMode(true);
        btn_login.setOnClickListener(this);
        code_validate = (TextView)findViewById(R.id.code_validate);
        code_validate.addTextChangedListener(editWatcher);
        btn_get_validate = (TextView)findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);
        btn_back = (ImageView)findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        title = (TextView)findViewById(R.id.title);
        title.setText("更换手机号码");
        tv_hint = (TextView)findViewById(R.id.tv_hint);
    }

    @Override
    public void onPause(){
        super.onPause();
        // The null check covers a pause that arrives before onCreate has assigned the button.
        if(btn_login!=null) {
            btn_login.release();
        }
    }

    @Override
    protected void onDestroy(){
        // Cancelling the countdown stops its callbacks from writing to btn_get_validate after the
        // screen is gone.
        stopTimer();
        super.onDestroy();
    }
    @Override
    protected String getPageId() {
        return null;
    }

    class EditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Confirm is enabled only when both fields hold non-blank text. For example, a typed
            // number with an empty code leaves it grey (218,218,218) and disabled, and typing one
            // code digit turns it purple (115,99,255) and enables it.
            if(BindPhoneActivity.this.account_edit.getEditableText()!=null&&
                    BindPhoneActivity.this.code_validate.getEditableText()!=null&&
                    !StringUtils.isBlank(BindPhoneActivity.this.account_edit.getEditableText().toString())&&
                    !StringUtils.isBlank(BindPhoneActivity.this.code_validate.getEditableText().toString())){
                btn_login.setBackgroundColor(Color.argb(255,115,99,255));
                btn_login.setStrokeColor(Color.argb(255,115,99,255));
                btn_login.setEnabled(true);
            }else{
                btn_login.setBackgroundColor(Color.argb(255,218,218,218));
                btn_login.setStrokeColor(Color.argb(255,218,218,218));
                btn_login.setEnabled(false);
            }
            // The code button's look depends only on the number field, but the button is never
            // disabled, so sendValidateCode repeats the blank check itself.
            if(BindPhoneActivity.this.account_edit.getEditableText()!=null&&
                    StringUtils.isNotBlank(BindPhoneActivity.this.account_edit.getEditableText().toString())){
                btn_get_validate.setBackground(getResources().getDrawable(R.drawable.btn_8073f1_corner_rect_bg));
                btn_get_validate.setTextColor(Color.argb(255,128,121,241));
            }else{
                btn_get_validate.setBackground(getResources().getDrawable(R.drawable.btn_white_corner_rect_bg));
                btn_get_validate.setTextColor(Color.argb(255,146,150,160));
            }
        }
    }

    /**
     * Does nothing when no timer has been started yet.
     */
    public void stopTimer(){
        if (cdt!=null)
            cdt.cancel();
    }

    private void startCountTimer(){
        // 20000 ms with 1000 ms ticks gives a falling seconds label; integer division truncates,
        // so 19500 ms left shows 已发送(19s).
        cdt = new CountDownTimer(20000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished/1000;
                BindPhoneActivity.this.btn_get_validate.setText("已发送("+sec+"s)");
            }

            @Override
            public void onFinish() {
                BindPhoneActivity.this.btn_get_validate.setText("获取验证码");
                BindPhoneActivity.this.canSendMsg = true;
            }
        };
        cdt.start();
        canSendMsg=false;
    }

    private void sendValidateCode() {
        if(canSendMsg) {

            // A null or blank number is rejected with a toast before any network call, and
            // canSendMsg stays true.
            if (account_edit.getEditableText() == null||StringUtils.isBlank(account_edit.getEditableText().toString())) {
                ToastUtils.show(AppBoxApplication.getHostContext(), "请输入手机号", Toast.LENGTH_SHORT);

                return;
            }
            ApiClient.getInstance().api.sendBehaviorSmsCode(account_edit.getEditableText().toString()).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    try {
                        org.json.JSONObject r = new JSONObject(result);
                        // Only code 1 starts the countdown. Any other code leaves the gate open
                        // for an immediate retry. The server message is toasted in both cases, and
                        // "unknow error" is shown if it is absent. A missing or non-numeric "code"
                        // throws into the catch, so "未知异常" is shown and no timer starts.
                        if(r.getInt("code")==1){
                            BindPhoneActivity.this.startCountTimer();
                        }
                        ToastUtils.show(AppBoxApplication.getHostContext(), r.optString("message","unknow error"), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        ToastUtils.show(AppBoxApplication.getHostContext(), "未知异常", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void OnFailed(int error_code, String exceptionMessage) {
                    // Transport failures show the same generic message as a parse error and leave
                    // the gate open.
                    ToastUtils.show(AppBoxApplication.getHostContext(), "未知异常", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_validate:
                sendValidateCode();
                break;
            case R.id.circular_btn_login:
                // Progress is set to 50 before the request; replacePhone sets it to -1 only on
                // failure, since on success the screen finishes.
                btn_login.setProgress(50);
                replacePhone();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void replacePhone() {
        // Both values are read at tap time with no blank check here; the watcher only enables this
        // button while both fields are non-blank.
        String phone = account_edit.getText().toString();
        String code = code_validate.getText().toString();
        UserManager.getInstance().bindPhone(phone, code, new UserManager.BindCallback() {
            @Override
            public void onSuccess(String type) {
                tv_hint.setVisibility(View.GONE);
                // Only type "1" shows the success toast and sets the bind status; any other type
                // still hides the hint and closes the screen.
                if (type.equals("1")) {
                    ToastUtils.show(AppBoxApplication.getHostContext(), "绑定成功", Toast.LENGTH_SHORT);
                    UserManager.getInstance().setBindStatus(true);
                }
                finish();
            }

            @Override
            public void onFailed(String fromType, String message) {
                // The server message goes to the inline hint rather than a toast, and the button
                // progress is reset to -1.
                tv_hint.setText(message);
                tv_hint.setVisibility(View.VISIBLE);
                btn_login.setProgress(-1);
            }
        });
    }
}
