/*
 * Lets the user enter a phone number and SMS code to activate free flow, then submits both to the
 * server and shows the result. On create it builds the clickable agreement text and tries to read
 * the device's number; if it finds one, it fills the field and requests a code at once.
 * sendValidateCode and startCountTimer share canSendMsg, so the code button is locked while the
 * countdown runs. EditWatcher enables btn_bind only while both fields hold text, and the bind
 * click guards against double submission through the button's progress value. onDestroy cancels
 * the timer so it stops touching views after the screen is gone.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ResponseCallback;
import IxdaLor.StatsReporter;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.progressbtn.CircularProgressButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppBoxBindWXActivity extends AppBoxBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private ImageView btn_back;

    private EditText account_edit;
    private EditText code_validate;

    private TextView btn_get_validate;
    /**
     * Countdown for the resend lock; it is null until the first successful send, so stopTimer
     * checks for null.
     */
    private CountDownTimer cdt = null;
    /**
     * False from the moment a countdown starts until its onFinish; while false, every call to
     * sendValidateCode returns at once, whether from a click or from onCreate.
     */
    private boolean canSendMsg = true;
    private CircularProgressButton btn_bind;
    private EditWatcher editWatcher;

    private TextView user_agreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);
        btn_back = (ImageView) findViewById(R.id.back);
        btn_back.setOnClickListener(this);

        TextView bindTitle = (TextView) findViewById(R.id.title);
        bindTitle.setText(getString(R.string.bind_wx_page_title));
        account_edit = (EditText) findViewById(R.id.account_edit);
        code_validate = (EditText) findViewById(R.id.code_validate);
        btn_get_validate = (TextView) findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(this);
        btn_bind = (CircularProgressButton) findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
        btn_bind.setIndeterminateProgressMode(false);
        user_agreement = (TextView) findViewById(R.id.user_agreement);
        user_agreement.setOnClickListener(this);
        // One watcher instance serves both fields, because the enabled state of btn_bind depends
        // on the two fields together.
        editWatcher = new EditWatcher();
        account_edit.addTextChangedListener(editWatcher);
        code_validate.addTextChangedListener(editWatcher);
        account_edit.setOnFocusChangeListener(this);
        code_validate.setOnFocusChangeListener(this);
        // The agreement line is made of two spans, each covering its whole string, with a literal
        // joining word between them; each span opens UniversalWebViewActivity with its own url and
        // title extras.
        String str1 = getString(R.string.bind_wx_page_user_agreement1);
        SpannableString spannableString1 = new SpannableString(str1);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 显示网页
                Intent webIntent = new Intent(AppBoxBindWXActivity.this, UniversalWebViewActivity.class);
                webIntent.putExtra("url", "http://static.appbox.example/useragreement.html");
                webIntent.putExtra("key_title", getString(R.string.user_agreement));
                startActivity(webIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link colour with the app's main colour but keeps the
                // underline, so both agreement names look like links.
                ds.setColor(getResources().getColor(R.color.appbox_main_color));
                ds.setUnderlineText(true);
            }
        };
        spannableString1.setSpan(clickableSpan1, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String str2 = getString(R.string.bind_wx_page_user_agreement2);
        SpannableString spannableString2 = new SpannableString(str2);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 显示网页
                Intent webIntent = new Intent(AppBoxBindWXActivity.this, UniversalWebViewActivity.class);
                webIntent.putExtra("url", getString(R.string.free_flow_useragreement_url));
                webIntent.putExtra("key_title", getString(R.string.bind_wx_page_user_agreement2));
                startActivity(webIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.appbox_main_color));
                ds.setUnderlineText(true);
            }
        };
        spannableString2.setSpan(clickableSpan2, 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the tap flash, and LinkMovementMethod is what makes the
        // ClickableSpans receive taps at all.
        user_agreement.setHighlightColor(Color.TRANSPARENT);
        user_agreement.append(spannableString1);
        user_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        user_agreement.append("和");
        user_agreement.setHighlightColor(Color.TRANSPARENT);
        user_agreement.append(spannableString2);
        user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // 从系统获取手机号
        TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The number can come back null or empty, and both the null and the empty case go to the
        // failure report in the outer else.
        String phoneNum= phoneMgr.getLine1Number();
        if(StringUtils.isNotEmpty(phoneNum)){
            // Removes every match of the pattern anywhere in the string; if nothing is left
            // afterwards, the inner else reports the same failure as an empty read.
            phoneNum = phoneNum.replaceAll("\\u002B86", "");
            if (StringUtils.isNotEmpty(phoneNum)) {
                // 填入手机号
                account_edit.setText(phoneNum);
                // Moves the cursor to the end of the filled number, and the code request follows
                // at once so the user only has to type the SMS code.
                account_edit.setSelection(phoneNum.length());
                // 自动请求发送验证码
                sendValidateCode();

                HashMap<String, String> sProps = new HashMap<>();
                sProps.put("phone_num", phoneNum);
                StatsReporter.reportEventAll("phone_num_read_succeed", null, AppBoxBindWXActivity.class.getSimpleName(), sProps);
            } else {
                // Both failure paths send the same event name, so reports do not tell an empty
                // read from a number that was fully removed.
                StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxBindWXActivity.class.getSimpleName());
            }
        } else {
            StatsReporter.reportCrashWithMessage("phone_num_read_failed", null, AppBoxBindWXActivity.class.getSimpleName());
        }

    }

    @Override
    protected String getPageId() {
        return "wx_introduction_register_show";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btn_get_validate:
                sendValidateCode();
                break;

            case R.id.btn_bind:
                // Both fields are checked again here even though EditWatcher disables the button,
                // and each empty field gets its own toast.
                if (account_edit.getEditableText() == null || StringUtils.isEmpty(account_edit.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (code_validate.getEditableText() == null || StringUtils.isEmpty(code_validate.getEditableText().toString())) {
                    Toast.makeText(AppBoxApplication.getRootContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code treats progress 50 as a request in flight, so a second tap while the
                // first call is pending does nothing.
                if (btn_bind.getProgress() == 50) {
                    // in process
                } else {
                    Map<String, String> pointInfo = new HashMap();
                    pointInfo.put("from", mFrom);
                    StatsReporter.reportLabelEvent("wx_introduction_register_click", null, pointInfo);

                    // Set before the call is enqueued, so the guard above holds from this point
                    // until a callback sets progress back to 0.
                    btn_bind.setProgress(50);
                    // call api
                    ApiClient.getInstance().api.activateFreeFlow(
                            UserManager.getInstance().getYid(),
                            GlobalConfig.getInstance().getUuid(),
                            account_edit.getEditableText().toString(),
                            code_validate.getEditableText().toString()).enqueue(new ResponseCallback() {
                        @Override
                        public void OnFailed(int errorcode, String errormsg) {
                            // Resets progress on failure as well as on success, so the user can
                            // tap again either way.
                            btn_bind.setProgress(0);
                            Toast.makeText(AppBoxBindWXActivity.this, "激活失败error_code=-1002", Toast.LENGTH_SHORT).show();

                        }
                        @Override
                        public void OnSucceed(String res) {

                            btn_bind.setProgress(0);
                            try {
                                JSONObject jobj = new JSONObject(res);
                                // getInt and getString throw when a key is missing, which goes to
                                // the catch and shows the -1001 toast instead of the server
                                // message.
                                int resultcode = jobj.getInt("code");
                                String msg = jobj.getString("message");
                                // Only code 1 counts as success; for any other code the server's
                                // message is shown as it is.
                                if (resultcode == 1) {
                                    JSONObject data=jobj.getJSONObject("data");
                                    // Read with getBoolean, so a response that lacks end_of_month
                                    // fails as a whole even though data exists.
                                    boolean earlyUnbind=data.getBoolean("end_of_month");
                                    // The yid is optional: an empty or missing value keeps the
                                    // stored yid, and a present one replaces it before the traffic
                                    // fields are read.
                                    String yid = data.optString("yid", "");
                                    if (!TextUtils.isEmpty(yid)) {
                                        UserManager.getInstance().saveYid(yid);
                                    }
                                    // These stored values are what
                                    // AppBoxFlowCenterActivity.refreshUI later reads to pick its
                                    // layout; for example, a month_traffic_charge above 0 there
                                    // shows the opened view.
                                    UserManager.getInstance().setTrafficBalance(data.getInt("traffic_balance"));
                                    UserManager.getInstance().setMonthTrafficCharge(data.getInt("month_traffic_charge"));

                                    // When end_of_month is true, the dialog only closes the page;
                                    // otherwise the dialog's button also sends the open-free-flow
                                    // broadcast.
                                    if(earlyUnbind){
                                        DialogHelper.showSingleImageSingleBtn(AppBoxBindWXActivity.this,R.drawable.wx_bind_success_next_month_active,getString(R.string.ok),new DialogHelper.DialogSingleBtnClickListener(){
                                            @Override
                                            public void onBtnClick() {
                                                finish();
                                            }
                                        },null);
                                    }else{
                                        DialogHelper.showBindWxSuccessDialog(AppBoxBindWXActivity.this,R.drawable.wx_bind_success_tips,getString(R.string.open_free_flow_wx),new DialogHelper.DialogSingleBtnClickListener(){
                                            @Override
                                            public void onBtnClick() {
                                                Intent intent=new Intent();
                                                // Sent through the application context so it does
                                                // not depend on this activity, which is finished on
                                                // the next line.
                                                intent.setAction("action_open_free_flow_wx");
                                                AppBoxApplication.getRootContext().sendBroadcast(intent);
                                                finish();
                                            }
                                        },null);
                                    }
                                } else {
                                    Toast.makeText(AppBoxBindWXActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse errors and missing keys end here with a fixed -1001 toast;
                                // a network or server failure shows -1002 in OnFailed instead.
                                Toast.makeText(AppBoxBindWXActivity.this, "激活失败error_code=-1001", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                break;

            default:
                break;

        }
    }

    /**
     * Called both from onCreate after the number is filled and from the code button; both paths
     * pass the canSendMsg lock and the empty-number check.
     */
    private void sendValidateCode() {
        if (!canSendMsg) {
            return;
        }
        if (account_edit.getEditableText() == null || StringUtils.isEmpty(account_edit.getEditableText().toString())) {
            Toast.makeText(AppBoxApplication.getRootContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient.getInstance().api.sendBehaviorSmsCode(account_edit.getEditableText().toString()).enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int errorcode, String errormsg) {
                Toast.makeText(AppBoxBindWXActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSucceed(String res) {
                try {
                    JSONObject jobj = new JSONObject(res);
                    int code = jobj.getInt("code");
                    // Only code 1 starts the countdown, while the server's message is shown for
                    // any code, with a fallback text when it is missing.
                    if (code == 1) {
                        startCountTimer();
                    }
                    Toast.makeText(AppBoxBindWXActivity.this, jobj.optString("message", "unknow error"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppBoxBindWXActivity.this, "unknow error", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void startCountTimer() {
        // Cancels a countdown that is still running before cdt is replaced, so two timers never
        // write to the button label.
        stopTimer();
        // Twenty seconds with one tick per second; onFinish restores the label and unlocks
        // sending.
        cdt = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left are found by integer division, for example 15400 ms gives 15
                // and the label shows 15s.
                long sec = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送(" + sec + "s)");
            }

            @Override
            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                canSendMsg = true;
            }
        };
        cdt.start();
        // Set after start, so sendValidateCode is locked until onFinish sets it back to true.
        canSendMsg = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick and onFinish from running against views of a destroyed
        // activity.
        stopTimer();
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
            // Checks both fields on every change to either one: the button becomes white and
            // enabled only when both are non-empty, and otherwise grey and disabled.
            if (account_edit.getEditableText() != null && code_validate.getEditableText() != null
                    && (!StringUtils.isEmpty(account_edit.getEditableText().toString()))
                    && (!StringUtils.isEmpty(code_validate.getEditableText().toString()))) {
                btn_bind.setTextColor(0xFFFFFFFF);
                btn_bind.setEnabled(true);
            } else {
                btn_bind.setTextColor(0xFF9b9b9b);
                btn_bind.setEnabled(false);
            }
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field has its own underline view, and it is selected only while that field holds
        // focus.
        View account_edit_line = findViewById(R.id.account_edit_line);
        View code_validate_line = findViewById(R.id.code_validate_line);
        if (v.getId() == account_edit.getId()) {
            account_edit_line.setSelected(hasFocus);
        }

        if (v.getId() == code_validate.getId()) {
            code_validate_line.setSelected(hasFocus);
        }
    }

    /**
     * Only cancels the countdown; canSendMsg keeps whatever value it had.
     */
    public void stopTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
    }
}
