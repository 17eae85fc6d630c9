/*
 * Shows the wechat-linked account and the phone-linked account side by side, with balances, flash
 * coin and computed totals read from UserManager, and asks the user to confirm the bind. The
 * "key_from" extra chooses the mode. "bind_wechat" confirms with UserManager.bindWechat, and any
 * other value confirms with bindPhone using the phone_num and sms_validate_code extras. In phone
 * mode, btn_other opens a dialog where a different number can be entered. That dialog's code
 * request goes through sendValidateCode and the 20-second countdown, and its submit calls
 * bindPhone with "0". A result type of "1" finishes the screen, and other types redraw the figures
 * with refreshUI.
 */
package c.l.a.views;

import IxdaLor.UserManager;
import IxdaLor.AppConfigManager;
import IxdaLor.ImageLoader2;
import IxdaLor.RedPacketManager;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.CircleImageView;
import c.l.a.views.customviews.DialogHelper;

import org.json.JSONObject;

public class BindingPhoneActivity extends AppBoxBaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    /**
     * Not part of this layout: it is set from the dialog's own button when a code is requested,
     * and only the countdown callbacks use it.
     */
    private TextView btn_get_validate;

    private CircleImageView img_wechat_head,img_phone_head;
    /**
     * Filled by refreshUI: the wechat views show that side, the phone views the other,
     * total_balance the combined figure, and tv_hint1 the mode-specific prompt.
     */
    private TextView tv_wechat_name,tv_wechat_balance_num,tv_wechat_flash_num,tv_wechat_total_balance,
            tv_phone_name,tv_phone_balance_num,tv_phone_flash_num,tv_phone_total_balance,total_balance,tv_hint1;
    private LinearLayout btn_ok,btn_other;
    private TextView tv_ok;

    /**
     * Seeded from the intent extras and overwritten by the dialog, so the btn_ok phone bind uses
     * whichever number and code were set last.
     */
    private String phone_num,sms_validate_code;
    /**
     * Closed by startCountTimer and reopened only by the timer's onFinish, so code requests made
     * during the countdown are ignored silently.
     */
    private boolean canSendMsg=true;
    CountDownTimer cdt = null;
    @Override
    protected String getPageId() {
        return "p_user_login_with_wechat";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);

        Intent intent = getIntent();
        phone_num = intent.getStringExtra("phone_num");
        sms_validate_code = intent.getStringExtra("sms_validate_code");
        // mFrom is inherited; the mode check below and the btn_ok branch in onClick both read the
        // value set here.
        mFrom = intent.getStringExtra("key_from");

        title = (TextView)findViewById(R.id.title);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        img_phone_head = (CircleImageView)findViewById(R.id.img_phone_head);
        img_wechat_head = (CircleImageView)findViewById(R.id.img_wechat_head);
        tv_hint1 = (TextView)findViewById(R.id.tv_hint1);
        tv_wechat_name = (TextView)findViewById(R.id.tv_wechat_name);
        tv_wechat_balance_num = (TextView)findViewById(R.id.tv_wechat_balance_num);
        tv_wechat_flash_num = (TextView)findViewById(R.id.tv_wechat_flash_num);
        tv_wechat_total_balance = (TextView)findViewById(R.id.tv_wechat_total_balance);

        tv_phone_name = (TextView)findViewById(R.id.tv_phone_name);
        tv_phone_balance_num = (TextView)findViewById(R.id.tv_phone_balance_num);
        tv_phone_flash_num = (TextView)findViewById(R.id.tv_phone_flash_num);
        tv_phone_total_balance = (TextView)findViewById(R.id.tv_phone_total_balance);

        total_balance = (TextView)findViewById(R.id.total_balance);

        btn_ok = (LinearLayout)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_other = (LinearLayout)findViewById(R.id.btn_other);
        btn_other.setOnClickListener(this);
        tv_ok = (TextView)findViewById(R.id.tv_ok);

        // Wechat mode hides btn_other, so the alternate-number dialog is reachable only in phone
        // mode.
        if (mFrom.equals("bind_wechat")) {
            title.setText("绑定微信");
            tv_hint1.setText("申请绑定的微信已注册过闪电盒子，确定要绑定吗？");
            btn_other.setVisibility(View.GONE);
            btn_ok.setBackground(getResources().getDrawable(R.drawable.bind_wechat_ok));
            tv_ok.setTextColor(Color.WHITE);
        } else {
            title.setText("绑定手机号");
            tv_hint1.setText("申请绑定的手机号已注册过闪电盒子，确定要绑定吗？");
            btn_other.setVisibility(View.VISIBLE);
            tv_ok.setTextColor(getResources().getColor(R.color.appbox_main_color));
            btn_ok.setBackground(getResources().getDrawable(R.drawable.binding_ok));
        }
        // Figures are drawn once here and again after any bind reply whose type is not "1".
        refreshUI();
    }

    /**
     * Reads every figure fresh from UserManager on each call, so a redraw after a bind reply shows
     * whatever the manager holds at that moment.
     */
    private void refreshUI() {
        double phone_balance;
        String userNumber;
        phone_balance = UserManager.getInstance().phoneBalance;
        userNumber = UserManager.getInstance().getPhoneNumber();

        ImageLoader2.load(img_wechat_head,UserManager.getInstance().getWechatHeadUrl(),R.drawable.is_login);
        ImageLoader2.load(img_phone_head,UserManager.getInstance().phoneHeadUrl,R.drawable.is_login);
        tv_wechat_name.setText(UserManager.getInstance().getWechatNickname());
        // Falls back to the phone number when the phone nickname is blank.
        tv_phone_name.setText(StringUtils.isBlank(UserManager.getInstance().phoneNickname)?UserManager.getInstance().getPhoneNumber():UserManager.getInstance().phoneNickname);
        // %s prints the raw double, for example 12.5元, while the two per-side totals below are
        // rounded to two decimals.
        tv_phone_balance_num.setText(String.format("%s元",UserManager.getInstance().phoneBalance));
        tv_wechat_balance_num.setText(String.format("%s元",UserManager.getInstance().getWechatBalance()));
        tv_wechat_flash_num.setText(String.format("%s",UserManager.getInstance().getWechatFlashCoin()));
        tv_phone_flash_num.setText(String.format("%s",UserManager.getInstance().phoneFlashCoin));
        total_balance.setText(String.format("%s元",UserManager.getInstance().totalBalance));

        double rate = AppConfigManager.getInstance().getFlashCoinRate();
        // Each side's total converts flash coin to money by dividing by the configured rate and
        // then adds the balance. For example, 1000 coin at rate 10000 plus a 1.5 balance gives 0.1
        // + 1.5, shown as 1.60元.
        tv_phone_total_balance.setText(String.format("%.2f元",(double)UserManager.getInstance().phoneFlashCoin/rate+UserManager.getInstance().phoneBalance));
        tv_wechat_total_balance.setText(String.format("%.2f元",(double)UserManager.getInstance().getWechatFlashCoin()/rate+UserManager.getInstance().getWechatBalance()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_other:
                // The dialog takes two listeners. The submit listener receives the dialog, number
                // and code, and the send-code listener receives the dialog's own code button and
                // number; the no-argument onBtnClick is left empty.
                DialogHelper.bindingPhoneDialog(this, new DialogHelper.DialogSingleBtnClickListener() {
                    @Override
                    public void onBtnClick() {

                    }

                    @Override
                    public void onBtnClick(Dialog dialog,String phone_num,String code) {
                        // The dialog submit passes "0" as the third argument, while the btn_ok
                        // confirmation passes "1".
                        UserManager.getInstance().bindPhone(phone_num, code,"0", new UserManager.BindCallback() {
                            @Override
                            public void onSuccess(String type) {

                                if (type.equals("1")) {
                                    ToastUtils.show(BindingPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    // On other types, the dialog's number and code replace the
                                    // stored ones, so a later tap on btn_ok binds with them
                                    // against the refreshed figures.
                                    refreshUI();
                                    BindingPhoneActivity.this.phone_num = phone_num;
                                    BindingPhoneActivity.this.sms_validate_code = code;
                                    dialog.dismiss();

                                }
                            }

                            @Override
                            public void onFailed(String fromType, String message) {
                                ToastUtils.show(BindingPhoneActivity.this, message, Toast.LENGTH_SHORT);
                                // Failure closes the dialog as well, so the user has to reopen it
                                // to try again.
                                dialog.dismiss();
                            }
                        });
                    }

                }, new DialogHelper.DialogSendCodeListener() {
                    @Override
                    public void onBtnClick(TextView btn_get_validate,String phone_num) {
                        // Storing the dialog's button lets the countdown label it, and the typed
                        // number replaces phone_num before sendValidateCode reads it.
                        BindingPhoneActivity.this.btn_get_validate = btn_get_validate;
                        BindingPhoneActivity.this.phone_num = phone_num;
                       sendValidateCode();
                    }
                });
                break;
            case R.id.btn_ok:
                if (mFrom.equals("bind_wechat")){
                    UserManager.getInstance().bindWechat(new UserManager.BindCallback() {

                        @Override
                        public void onSuccess(String src) {

                            if (src.equals("1")) {
                                // Both successful btn_ok paths reload the red packet list before
                                // closing; the dialog's success path does not.
                                RedPacketManager.getInstance().reloadPacketList();
                                // A wechat bind sets the flag to false while a phone bind sets it
                                // to true; onDestroy sets it to false in every case.
                                UserManager.getInstance().setBindStatus(false);
                                ToastUtils.show(BindingPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                refreshUI();
                            }
                        }

                        @Override
                        public void onFailed(String fromType, String message) {
                            ToastUtils.show(BindingPhoneActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // Uses the intent extras, or whatever number and code the dialog stored last.
                    UserManager.getInstance().bindPhone(phone_num, sms_validate_code,"1", new UserManager.BindCallback() {
                        @Override
                        public void onSuccess(String type) {

                            if (type.equals("1")) {
                                RedPacketManager.getInstance().reloadPacketList();
                                ToastUtils.show(BindingPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                                UserManager.getInstance().setBindStatus(true);
                                finish();
                            } else {
                                refreshUI();
                            }
                        }

                        @Override
                        public void onFailed(String fromType, String message) {

                            // Failures only show a toast; the screen stays open and its figures
                            // are not redrawn.
                            ToastUtils.show(BindingPhoneActivity.this, message, Toast.LENGTH_SHORT);

                        }
                    });
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 向服务器请求发送短息验证码
     */
    private void sendValidateCode() {
       if(canSendMsg) {

            // phone_num here is the dialog's number; null or blank stops before any request and
            // leaves the gate open.
            if (phone_num == null||StringUtils.isBlank(phone_num)) {
                ToastUtils.show(AppBoxApplication.getHostContext(), "请输入手机号", Toast.LENGTH_SHORT);

                return;
            }
            ApiClient.getInstance().api.sendBehaviorSmsCode(phone_num).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String result) {
                    try {
                        org.json.JSONObject r = new JSONObject(result);
                        // Only code 1 starts the countdown. A missing or non-numeric "code" is
                        // caught and shows "未知异常".
                        if(r.getInt("code")==1){
                            BindingPhoneActivity.this.startCountTimer();
                        }
                        ToastUtils.show(BindingPhoneActivity.this, r.optString("message","unknow error"), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        ToastUtils.show(BindingPhoneActivity.this, "未知异常", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void OnFailed(int error_code, String exceptionMessage) {
                    // A transport failure shows the generic message and leaves the gate open.
                    ToastUtils.show(BindingPhoneActivity.this, "未知异常", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void startCountTimer(){
        // Labels the dialog's button each second; for example, 7400 ms left shows 已发送(7s).
        // onFinish restores the label and reopens the gate.
        cdt = new CountDownTimer(20000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished/1000;
                btn_get_validate.setText("已发送("+sec+"s)");
            }

            @Override
            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                canSendMsg = true;
            }
        };
        cdt.start();
        canSendMsg=false;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels a running countdown so it stops relabelling the dialog button, then clears the
        // bind status whatever the bind outcome was.
        if (cdt != null) {
            cdt.cancel();
        }
        UserManager.getInstance().setBindStatus(false);
    }
}
