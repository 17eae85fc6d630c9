/*
 * Presents a login screen with two modes, phone plus password or phone plus SMS code, kept in
 * isUserPasswordLogin and applied to the views by refreshUIByLoginType. onCreate binds the views,
 * picks the starting mode from an intent extra, prefills the phone field from the device line
 * number and reports whether that read worked. Every click goes through one onClick switch. Login
 * calls go to UserManager and code requests go to ApiClient, and both answer through callbacks
 * that show a toast and then either finish the activity or reset the button. A 20-second
 * CountDownTimer and the canSendMsg flag throttle code requests, and the timer is cancelled on a
 * mode change and in onDestroy.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ResponseCallback;
import IxdaLor.StatsReporter;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.app.Dialog;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.progressbtn.CircularProgressButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for every button and the focus listener for all three
 * input fields, so each handler dispatches on the view id.
 */
public class AppBoxLoginActivity extends AppBoxBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    @Override
    protected String getPageId() {
        return null;
    }

    public static final String LOGIN_TYPE_USER_CODE = "login_type_user_code";

    /**
     * Intent extra read in onCreate. Only the value LOGIN_TYPE_USER_CODE changes the starting
     * mode, so LOGIN_TYPE_USER_PASSWORD, any other value or no extra at all leave password mode.
     */
    public static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String LOGIN_TYPE_USER_PASSWORD = "login_type_user_password";

    private EditText account_edit;
    private EditText password_edit;
    private CircularProgressButton btn_login;
    private TextView btn_register;
    private TextView btn_forget_password;
    private ImageView btn_back;

    /**
     * One shared watcher is attached to the account, password and code fields, so any edit
     * recomputes whether login is enabled.
     */
    private EditWatcher editWatcher;
    private TextView btn_get_validate;
    private TextView code_validate;
    private TextView switch_btn;
    /**
     * Selected state means the password is masked; onCreate starts it selected and each click
     * flips both the state and the input type.
     */
    private View showpassword;

    private Dialog forgetPasswordDialog; //忘记密码 提示框

    private boolean isUserPasswordLogin = true; //是否是用户名+密码 , 否则是用户名+验证码登陆

    /**
     * Starting an activity from a non-Activity context, such as an application or service context,
     * needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AppBoxLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Shows the fields of the current mode and hides the others; it is called at the end of
     * onCreate and after every toggle, so it must run after the views are bound.
     */
    private void refreshUIByLoginType() {
        if (isUserPasswordLogin) {
            password_edit.setVisibility(View.VISIBLE);
            btn_get_validate.setVisibility(View.GONE);
            code_validate.setVisibility(View.GONE);
            switch_btn.setText(getString(R.string.use_code_login));

            // Drops a code typed earlier, so returning to code mode starts with an empty field.
            code_validate.setText("");

            showpassword.setVisibility(View.VISIBLE);
        } else {
            // Cancels any running countdown when entering code mode and resets canSendMsg and the
            // button label so a new code can be requested.
            stopTimer();
            canSendMsg = true;
            btn_get_validate.setText("获取验证码");
            // Clears the password likewise, so switching back to password mode starts empty.
            password_edit.setText("");
            password_edit.setVisibility(View.GONE);
            btn_get_validate.setVisibility(View.VISIBLE);
            code_validate.setVisibility(View.VISIBLE);
            switch_btn.setText(getString(R.string.use_password_login));

            showpassword.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while canSendMsg is false, so a new code cannot be requested until the
     * countdown finishes or code mode is entered again.
     */
    private void sendValidateCode() {
        if (canSendMsg) {
            // Without a phone number no request is sent and no countdown starts.
            if (account_edit.getEditableText() != null && !StringUtils.isEmpty(account_edit.getEditableText().toString())) {
                ApiClient.getInstance().api.sendLoginSmsCode(account_edit.getEditableText().toString()).enqueue(new ResponseCallback() {
                    @Override
                    public void OnFailed(int errno, String error) {
                        Toast.makeText(AppBoxLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnSucceed(String ret) {
                        try {
                            JSONObject loginJson = new JSONObject(ret);
                            // getInt throws when "code" is missing or not a number, which lands in
                            // the catch below. Only code 1 starts the countdown; a reply like
                            // {"code":0,"message":"..."} shows its message but leaves canSendMsg
                            // true, so the user can retry at once.
                            int ret_code = loginJson.getInt("code");
                            if (ret_code == 1) {
                                startCountTimer();
                            }
                            // The server message is shown for both outcomes, falling back to
                            // "unknow error" when the field is absent.
                            Toast.makeText(AppBoxLoginActivity.this, loginJson.optString("message", "unknow error"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(AppBoxLoginActivity.this, "unknow error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void showDialog(String title) {
        // Dismisses a dialog still on screen before building a new one, so forgetPasswordDialog
        // tracks at most one.
        if (forgetPasswordDialog != null) {
            forgetPasswordDialog.dismiss();
        }
        forgetPasswordDialog = DialogHelper.showOneBtnDialog(this, title, getString(R.string.ikonw), R.drawable.message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button closes the dialog, copies a string resource to the clipboard
                // and confirms with a long toast.
                forgetPasswordDialog.dismiss();
                //复制
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(getString(R.string.qq));
                Toast.makeText(AppBoxLoginActivity.this, getString(R.string.setting_copy_qq), Toast.LENGTH_LONG).show();

            }
        });
        forgetPasswordDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AppBoxLoginActivity.this.finish();
                break;
            case R.id.switch_btn:
                // Flipping the flag alone changes nothing on screen; refreshUIByLoginType applies
                // it to the views and resets the code button.
                isUserPasswordLogin = !isUserPasswordLogin;
                refreshUIByLoginType();
                break;
            case R.id.btn_forget_password:
                showDialog("请联系QQ群：100000001");
                break;
            case R.id.btn_get_validate:
                sendValidateCode();

                break;
            case R.id.btn_register:
                //注册
                Intent i = new Intent(AppBoxLoginActivity.this, AppBoxRegisterActivity.class);
                // Carries mFrom and getExtraInfo() into the register screen through the base-class
                // helper, then finishes so the login screen is not left underneath.
                setFrom(i, mFrom, getExtraInfo());
                AppBoxLoginActivity.this.startActivity(i);
                AppBoxLoginActivity.this.finish();
                break;
            case R.id.circular_btn_login:
                // The phone number is checked before the in-flight guard, so an empty field gets a
                // toast even while a request is pending.
                if (account_edit.getEditableText() == null || StringUtils.isEmpty(account_edit.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {

                    // Progress 50 marks a login request in flight. It is set just before each
                    // UserManager call and put back to 0 only on failure, so a second tap while
                    // waiting returns without sending another request; on success the activity
                    // finishes instead.
                    if (btn_login.getProgress() == 50) {
                        return;
                    } else {
                        if (isUserPasswordLogin) {
                            if (password_edit.getEditableText() == null || StringUtils.isEmpty(password_edit.getEditableText().toString())) {
                                Toast.makeText(AppBoxApplication.getRootContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                            } else {

                                btn_login.setProgress(50);
                                UserManager.getInstance().loginWithPassword(account_edit.getEditableText().toString(), password_edit.getEditableText().toString(), new UserManager.LoginCallback() {
                                    @Override
                                    public void onFailed(int errno, String error) {
                                        Toast.makeText(AppBoxApplication.getRootContext(), error, Toast.LENGTH_SHORT).show();
                                        // On errno -1038 the handler clicks the mode switch in
                                        // code, which runs through onClick and
                                        // refreshUIByLoginType just like a user tap, moving the
                                        // screen to code mode with the password cleared and the
                                        // code button reset.
                                        if (errno == -1038) {

                                            switch_btn.performClick();
                                        }

                                        btn_login.setProgress(0);
                                    }

                                    @Override
                                    public void onSucceed(String msg) {
                                        // When mFrom equals "tiny_red_packet" a fixed message
                                        // replaces the server message; either way the activity
                                        // finishes.
                                        if ("tiny_red_packet".equals(mFrom)) {
                                            Toast.makeText(AppBoxApplication.getRootContext(), "登录成功，请重新领取!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AppBoxApplication.getRootContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                        AppBoxLoginActivity.this.finish();
                                    }
                                });
                            }
                        } else {
                            if (code_validate.getEditableText() == null || StringUtils.isEmpty(code_validate.getEditableText().toString())) {
                                Toast.makeText(AppBoxApplication.getRootContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                            } else {

                                btn_login.setProgress(50);
                                UserManager.getInstance().loginWithCode(account_edit.getEditableText().toString(), code_validate.getEditableText().toString(), new UserManager.LoginCallback() {
                                    @Override
                                    public void onFailed(int errno, String error) {
                                        Toast.makeText(AppBoxApplication.getRootContext(), error, Toast.LENGTH_SHORT).show();
                                        btn_login.setProgress(0);
                                    }

                                    @Override
                                    public void onSucceed(String msg) {
                                        // Same success handling as the password branch.
                                        if ("tiny_red_packet".equals(mFrom)) {
                                            Toast.makeText(AppBoxApplication.getRootContext(), "登录成功，请重新领取!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AppBoxApplication.getRootContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                        AppBoxLoginActivity.this.finish();
                                    }
                                });
                            }
                        }
                    }
                }

                break;
            case R.id.showpassword:
                // Selected means masked, so a click on a selected toggle reveals the text with
                // VISIBLE_PASSWORD and clears the selection; otherwise it masks the text again and
                // reselects.
                if (showpassword.isSelected()) {
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showpassword.setSelected(false);
                } else {
                    showpassword.setSelected(true);
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor after the last character once the input type has changed.
                password_edit.setSelection(password_edit.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The mode must be decided here, before refreshUIByLoginType runs at the end of onCreate.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra(KEY_LOGIN_TYPE);
            if (LOGIN_TYPE_USER_CODE.equals(type)) {
                isUserPasswordLogin = false;
            }
        }

        ((TextView) findViewById(R.id.title)).setText("登录");

        btn_back = (ImageView) findViewById(R.id.back);
        account_edit = (EditText) findViewById(R.id.account_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        btn_login = (CircularProgressButton) findViewById(R.id.circular_btn_login);
        btn_login.setIndeterminateProgressMode(true);

        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);

        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_forget_password.setOnClickListener(this);

        editWatcher = new EditWatcher();
        account_edit.addTextChangedListener(editWatcher);
        account_edit.setOnFocusChangeListener(this);
        password_edit.addTextChangedListener(editWatcher);
        password_edit.setOnFocusChangeListener(this);

        code_validate = (TextView) findViewById(R.id.code_validate);
        code_validate.addTextChangedListener(editWatcher);
        code_validate.setOnFocusChangeListener(this);

        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);

        switch_btn = (TextView) findViewById(R.id.switch_btn);
        switch_btn.setOnClickListener(this);

        showpassword = findViewById(R.id.showpassword);
        // Starting selected means the first click reveals the password, per the toggle in onClick.
        showpassword.setSelected(true);
        showpassword.setOnClickListener(this);

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = tManager.getLine1Number();

        if (StringUtils.isNotEmpty(phoneNum)) {

            // strip the +86 country prefix
            phoneNum = phoneNum.replaceAll("\\u002B86", "");
            // If the number was only the prefix, e.g. "+86", the stripped string is empty and the
            // same failure event as for an unreadable number is reported.
            if (StringUtils.isNotEmpty(phoneNum)) {
                account_edit.setText(phoneNum);
                account_edit.setSelection(account_edit.length());

                // The stripped number is sent as the phone_num parameter of the success event.
                HashMap<String, String> params = new HashMap<>();
                params.put("phone_num", phoneNum);
                StatsReporter.reportEventAll("phone_num_read_succeed", null, AppBoxLoginActivity.class.getSimpleName(), params);
            } else {
                StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxLoginActivity.class.getSimpleName());
            }

        } else {
            StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxLoginActivity.class.getSimpleName());
        }

        // Runs last because it touches the views bound above and reads the mode set from the
        // intent.
        refreshUIByLoginType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onTick and onFinish from updating btn_get_validate after the
        // activity is gone.
        stopTimer();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each field has an underline view whose selected state follows focus.
        View account_edit_line = findViewById(R.id.account_edit_line);
        View password_edit_line = findViewById(R.id.password_edit_line);

        if (view.getId() == account_edit.getId()) {
            account_edit_line.setSelected(hasFocus);
        }

        // The code and password fields share password_edit_line, since only one of them is visible
        // in each mode.
        if (view.getId() == code_validate.getId() || view.getId() == password_edit.getId()) {
            password_edit_line.setSelected(hasFocus ? true : false);
        }

    }

    /**
     * Enables the login button with white text only when the phone field and the field of the
     * current mode, password or code, are both non-empty; otherwise the text turns grey and the
     * button is disabled. It ignores the edited text passed in and reads isUserPasswordLogin on
     * each call, so the result follows the current mode.
     */
    class EditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isUserPasswordLogin) {
                if (account_edit.getEditableText() == null || password_edit.getEditableText() == null ||
                        StringUtils.isEmpty(account_edit.getEditableText().toString()) ||
                        StringUtils.isEmpty(password_edit.getEditableText().toString())) {
                    btn_login.setTextColor(0xff9b9b9b);
                    btn_login.setEnabled(false);
                } else {
                    btn_login.setTextColor(0xffffffff);
                    btn_login.setEnabled(true);
                }
            } else {
                if (account_edit.getEditableText() == null || code_validate.getEditableText() == null ||
                        StringUtils.isEmpty(account_edit.getEditableText().toString()) ||
                        StringUtils.isEmpty(code_validate.getEditableText().toString())) {
                    btn_login.setTextColor(0xff9b9b9b);
                    btn_login.setEnabled(false);
                } else {
                    btn_login.setTextColor(0xffffffff);
                    btn_login.setEnabled(true);
                }
            }
        }
    }


    /**
     * canSendMsg is false from the moment a countdown starts until its onFinish runs or code mode
     * is entered again.
     */
    CountDownTimer cdt = null;
    private boolean canSendMsg = true;

    /**
     * Cancels any previous timer first, so two countdowns never update the button at once. It
     * ticks every second for 20 seconds, and onTick shows whole seconds left by integer division;
     * for example, 14800 ms remaining shows 14s.
     */
    private void startCountTimer() {
        stopTimer();
        cdt = new CountDownTimer(1000 * 20, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long passTime = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送(" + passTime + "s)");
            }

            @Override
            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                //设置让我再次唤醒网络请求
                canSendMsg = true;
            }
        };
        cdt.start();
        // canSendMsg is cleared right after starting, so sendValidateCode ignores taps until
        // onFinish or a switch into code mode sets it back.
        canSendMsg = false;
    }

    /**
     * Only cancels: it leaves cdt set and does not restore canSendMsg or the button label, so
     * refreshUIByLoginType resets those itself after calling it.
     */
    public void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
    }

}
