/*
 * Drives a phone-number registration screen: it collects phone number, SMS code and password,
 * requests the SMS code, and submits registration through UserManager. onCreate wires the views,
 * picks the register button's label from mFrom, and tries to prefill the phone number from the
 * device, sending a code at once if one is found. EditWatcher enables the register button only
 * while all three fields hold text, and a 20-second CountDownTimer with the canSendMsg flag blocks
 * repeat SMS requests. After a successful registration, mFrom decides whether a withdraw dialog, a
 * tips dialog or a plain finish follows.
 */
package c.l.a.views;

import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.GuideManager;
import IxdaLor.StatsReporter;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.progressbtn.CircularProgressButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppBoxRegisterActivity extends AppBoxBaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

    private ImageView btn_back;
    private ImageView showpassword;
    private TextView btn_get_validate;
    /**
     * Resend countdown; stays null until the first successful SMS request and is replaced on each
     * later one.
     */
    CountDownTimer cdt = null;
    private EditText account_edit;
    private EditText code_validate;
    private EditText password_edit;
    private TextView user_agreement;
    private CircularProgressButton btn_register;

    /**
     * One watcher instance is shared by all three input fields, so any edit re-checks the whole
     * form.
     */
    private EditWatcher editWatcher;

    /**
     * Gate for sendValidateCode: false while a countdown runs and set back to true only by the
     * timer's onFinish.
     */
    private boolean canSendMsg = true;

    @Override
    protected String getPageId(){
        return "register";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The selected state means the password is masked: tapping a selected icon reveals the
            // text and deselects it, and tapping again masks it.
            case R.id.showpassword:
                if (showpassword.isSelected()){
                    password_edit.setInputType(EditorInfo.TYPE_CLASS_TEXT| EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showpassword.setSelected(false);
                }else {
                    showpassword.setSelected(true);
                    password_edit.setInputType(EditorInfo.TYPE_CLASS_TEXT| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                password_edit.setSelection(password_edit.getText().length());
                break;
            case R.id.back: {
                finish();
                break;
            }
            case R.id.user_agreement:{
                Intent intent = new Intent(AppBoxRegisterActivity.this,UniversalWebViewActivity.class);
                intent.putExtra("url", "http://static.example/useragreement.html");
                intent.putExtra("key_title", getString(R.string.user_agreement));
                startActivity(intent);
                break;
            }
            case R.id.btn_get_validate: {
                sendValidateCode();
                break;
            }
            case R.id.btn_register: {
                // Fields are checked in order: phone, code, password. The first empty one shows a
                // toast and returns, leaving the button's progress untouched.
                if (account_edit.getEditableText() == null ||
                        StringUtils.isEmpty(account_edit.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (code_validate.getEditableText() == null ||
                        StringUtils.isEmpty(code_validate.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (password_edit.getEditableText() == null ||
                        StringUtils.isEmpty(password_edit.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The watcher only checks for empty fields, so length is enforced here; for
                // example, a five-character password is rejected with a toast.
                if (password_edit.getEditableText() != null&&password_edit.getEditableText().toString().length() < 6) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Progress 50 marks a request in flight, so repeated taps do nothing until
                // onFailed resets it to 0. On success it stays at 50 while the activity closes.
                if (btn_register.getProgress() != 50) {
                    btn_register.setProgress(50);
                    // The guide code is sent only when the screen was opened from the code flow;
                    // otherwise an empty string goes to register.
                    String master_code = "";
                    if ("register_from_code".equals(mFrom)) {
                        master_code = GuideManager.codeGuideDisplay;
                    }
                    UserManager.getInstance().register(account_edit.getEditableText().toString(), code_validate.getEditableText().toString(), password_edit.getEditableText().toString(), master_code, new UserManager.RegisterCallback() {
                        @Override
                        public void onSucceed(String msg) {
                            // mFrom picks the follow-up. The withdraw-type dialog finishes the
                            // activity when dismissed. The code flow shows a tips dialog whose
                            // dismissal does the same. Any other source finishes at once.
                            if ("finish_red_packet".equals(mFrom)) {
                                Toast.makeText(AppBoxRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                                DialogHelper.selectWithDrawType(AppBoxRegisterActivity.this,"finish_red_packet",false)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                 });
                            } else if("register_from_code".equals(mFrom)){
                                GuideManager.codeGuideDisplay ="";   //使用过后就要清空
                                DialogHelper.showWithdrawTipsDialog(AppBoxRegisterActivity.this,
                                        "注册并领取成功",  "领取" + GuideManager.noviceQuota + "元新手红包再提现",
                                        "注册成功", R.drawable.success,false,new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // The broadcast asks the home screen to switch to
                                                // the red-packet tab before this screen closes.
                                                Intent intent = new Intent();
                                                intent.setAction("action_home_select_page");
                                                intent.putExtra("reason","reason_select_tab_redpack");
                                                AppBoxApplication.getRootContext().sendBroadcast(intent);
                                                StatsReporter.reportLabelEvent("register_success_go_redpacket_tab",null,null);
                                                finish();
                                            }
                                            }).show();
                            } else {
                                finish();
                            }
                            // Checked after the branches above, so for this source it runs after
                            // finish(). The application context keeps the toast valid once the
                            // activity is gone.
                            if ("tiny_red_packet".equals(mFrom)) {
                                Toast.makeText(AppBoxApplication.getRootContext(), "登录成功，请重新领取!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Toast.makeText(AppBoxRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // Dropping progress back to 0 re-arms the guard above so the user can
                            // retry.
                            btn_register.setProgress(0);
                        }
                    });
                    // The click event is reported only when a request was actually sent, tagged
                    // with mFrom.
                    Map<String,String> params = new HashMap<>();
                    params.put("from",mFrom);
                    StatsReporter.reportLabelEvent("register_click",null,params);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        btn_back = (ImageView) findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("注册");

        account_edit = (EditText) findViewById(R.id.account_edit);
        code_validate = (EditText) findViewById(R.id.code_validate);
        password_edit = (EditText) findViewById(R.id.password_edit);

        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);

        btn_register = (CircularProgressButton) findViewById(R.id.btn_register);
        btn_register.setIndeterminateProgressMode(true);
        btn_register.setOnClickListener(this);

        // The idle, complete and error texts are set to the same string, so the label stays the
        // same whatever progress state the button shows.
        if ("finish_red_packet".equals(mFrom)) {
            btn_register.setText(getString(R.string.register_to_withdraw));
            btn_register.setIdleText(getString(R.string.register_to_withdraw));
            btn_register.setCompleteText(getString(R.string.register_to_withdraw));
            btn_register.setErrorText(getString(R.string.register_to_withdraw));
        } else {
            btn_register.setText(getString(R.string.register));
            btn_register.setIdleText(getString(R.string.register));
            btn_register.setCompleteText(getString(R.string.register));
            btn_register.setErrorText(getString(R.string.register));
        }

        showpassword = (ImageView) findViewById(R.id.showpassword);
        // Starts in the selected, that is masked, state, matching the first branch of the toggle
        // in onClick.
        showpassword.setSelected(true);
        showpassword.setOnClickListener(this);

        user_agreement = (TextView) findViewById(R.id.user_agreement);
        user_agreement.setOnClickListener(this);

        editWatcher = new EditWatcher();
        account_edit.addTextChangedListener(editWatcher);
        code_validate.addTextChangedListener(editWatcher);
        password_edit.addTextChangedListener(editWatcher);

        account_edit.setOnFocusChangeListener(this);
        code_validate.setOnFocusChangeListener(this);
        password_edit.setOnFocusChangeListener(this);

        // Passes mFrom and the extra info on to the login screen, then finishes so registration is
        // not left underneath it.
        findViewById(R.id.go_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppBoxRegisterActivity.this, AppBoxLoginActivity.class);
                AppBoxRegisterActivity.setFrom(intent, mFrom, getExtraInfo());
                startActivity(intent);
                finish();
            }
        });

        // Tries to prefill the phone number from the device's line number. On success it fills the
        // field, moves the cursor to the end, requests an SMS code right away and reports the
        // number; otherwise a read-failure event is reported.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = tm.getLine1Number();
        if (StringUtils.isNotEmpty(phoneNum)) {
            // replaceAll removes every match of the prefix pattern. If nothing is left, the number
            // is treated as unread and the same failure event is sent.
            phoneNum = phoneNum.replaceAll("\\u002B86", "");
            if (StringUtils.isNotEmpty(phoneNum)) {
                account_edit.setText(phoneNum);
                account_edit.setSelection(phoneNum.length());
                sendValidateCode();

                HashMap<String, String> params = new HashMap<>();
                params.put("phone_num", phoneNum);
                StatsReporter.reportEventAll("phone_num_read_succeed", null, AppBoxRegisterActivity.class.getSimpleName(), params);
            } else {
                StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxRegisterActivity.class.getSimpleName());
            }
        } else {
            StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxRegisterActivity.class.getSimpleName());
        }
    }
    /**
     * Toggles the register button between enabled with opaque white text and disabled with grey
     * text after every edit in any of the three fields.
     */
    class EditWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // All three fields must be non-empty; clearing any one of them disables the button
            // again.
            if (account_edit.getEditableText() != null
                    && password_edit.getEditableText() != null
                    && code_validate.getEditableText() != null
                    && !StringUtils.isEmpty(account_edit.getEditableText().toString())
                    && !StringUtils.isEmpty(password_edit.getEditableText().toString())
                    && !StringUtils.isEmpty(code_validate.getEditableText().toString())) {
                btn_register.setTextColor(0xffffffff);
                btn_register.setEnabled(true);
            }else{
                btn_register.setTextColor(0xff9b9b9b);
                btn_register.setEnabled(false);
            }
        }
    }

    /**
     * Requests an SMS code for the current phone number. It returns silently while a countdown
     * runs, and shows a toast if the number is empty.
     */
    private void sendValidateCode() {
        if(!canSendMsg){
            return;
        }
        if (account_edit.getEditableText() == null ||
                StringUtils.isEmpty(account_edit.getEditableText().toString())) {
            Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ApiClient.getInstance().api.sendRegisterSmsCode(account_edit.getEditableText().toString()).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    try {
                        JSONObject configData = new JSONObject(result);
                        // Only a response code of 1 starts the countdown, but the server message
                        // is shown either way. A body without a readable "code" throws, and the
                        // catch shows a generic toast instead.
                        if (configData.getInt("code") == 1) {
                            startCountTimer();
                        }
                        Toast.makeText(AppBoxRegisterActivity.this, configData.optString("message", "unknow error"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(AppBoxRegisterActivity.this, "unknow error", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnFailed(int code, String msg) {
                    // Transport failures only show the message; canSendMsg stays true, so the user
                    // can try again at once.
                    Toast.makeText(AppBoxRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * Cancels any running countdown before creating a new one, so only one timer updates
     * btn_get_validate at a time.
     */
    private void startCountTimer() {
        stopTimer();
        // Runs for 20 seconds and ticks every second.
        cdt = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 15400 ms left shows as 15 s.
                long second = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送("+ second +"s)");
            }

            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                canSendMsg = true;
            }
        };
        cdt.start();
        // Cleared after start(), so from here until onFinish, sendValidateCode returns early.
        canSendMsg = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback touches this screen's views after it
        // is destroyed.
        stopTimer();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field has a line view below it, which is marked selected while the field has focus.
        // The lines are looked up again on every focus change.
        View begin_amount_line = findViewById(R.id.account_edit_line);
        View statumort_line = findViewById(R.id.code_validate_line);
        View end_amount_line = findViewById(R.id.password_edit_line);
        if (v.getId() == account_edit.getId()) {
            begin_amount_line.setSelected(hasFocus);
        }

        if (v.getId() == code_validate.getId()) {
            statumort_line.setSelected(hasFocus);
        }

        if (v.getId() == password_edit.getId()) {
            end_amount_line.setSelected(hasFocus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only cancels the timer. It leaves cdt and canSendMsg as they are, so a cancelled countdown
     * never runs onFinish.
     */
    public void stopTimer(){
        if(cdt != null){
            cdt.cancel();
        }
    }
}
