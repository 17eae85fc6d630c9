/*
 * Shows the user's cash balance and a grid of withdrawal options fetched from the server, and
 * starts the withdrawal, phone-binding and lucky-wheel flows from that page. refreshData requests
 * the list on every resume, on the reload button and on a user-info broadcast. It parses each
 * entry into a WithdrawItemData and refreshes WorkerAdapter. While parsing, each entry's daily
 * cash rows are also appended to the shared cashData list that CashListAdapter draws. Binding the
 * selected grid row calls refreshUI, which fills the tips area and may open the wheel dialog.
 * Clicks on the withdraw button or a cash row run login, permission, verification and
 * minimum-amount checks before handing off to DialogHelper, then log a tracking event.
 */
package c.l.a.views;

import IxdaLor.BaseViewHolder;
import IxdaLor.StatParamsBuilder;
import IxdaLor.UserManager;
import IxdaLor.AppConfigManager;
import IxdaLor.EventTracker;
import IxdaLor.PermissionUtils2;
import IxdaLor.ViewUtils;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.GridSpacingDecoration;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.customviews.TravelDialogHelper;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, withdraw and reload views, which onCreate registers
 * with this.
 */
public class AppBoxWithdrawActivityNew1 extends AppBoxBaseActivity implements View.OnClickListener{

    private TextView cash_num;
    private View action_withdraw;
    private WorkerAdapter workerAdapter;
    private CashListAdapter cashListAdapter;
    private RecyclerView recyclerview;
    private RecyclerView process_recycler;
    /**
     * Parsed withdrawal options in server order. refreshData replaces the list on each successful
     * response, and both click paths index it with selectedTab.
     */
    private ArrayList<WithdrawItemData> data = new ArrayList<>();
    /**
     * Daily cash rows drawn by CashListAdapter. WithdrawItemData.fromJson appends to whatever list
     * this field holds at parse time, which is why refreshData replaces it before parsing.
     */
    private ArrayList<WithdrawItemData.CashList> cashData = new ArrayList<>();
    private TextView notice;
    private TextView withdraw_tips_1;
    private TextView withdraw_tips_2;
    private View withdraw_tips_root;
    private MsgReceiver msgReceiver;
    private View main_content;
    private View reload_btn;

    /**
     * Extract-result dialog. Only showExtractDialog assigns it and nothing clears it, so its null
     * check lets the dialog open at most once per activity instance.
     */
    private Dialog dialog;
    private Dialog luckyDialog;
    private LinearLayout layout_progress;
    /**
     * Code button from the phone-binding dialog, kept so the countdown can rewrite its label every
     * second.
     */
    private TextView btn_get_validate;
    private String account;
    private String code;
    /**
     * Gate for sending an SMS code. startCountTimer sets it to false and the countdown's onFinish
     * sets it back to true, so sendValidateCode does nothing while a countdown runs.
     */
    private boolean canSendMsg = true;
    private TextView cash_invitation_num;
    private TextView cash_normal_num;
    private TextView freeze_amount_view;
    private TextView freeze_desc_view;
    /**
     * Index into data of the highlighted option. A grid row click sets it, and both withdraw click
     * paths read it to pick the option.
     */
    private int selectedTab = 0;
    private TextView cash_num_normal;


    private LinearLayout lay_normal;
    private LinearLayout lay_cash;
    private LinearLayout lay_cash_invitation_num;
    private LinearLayout lay_cash_normal_num;

    /**
     * Rewards handed to the wheel dialog; refreshLuckyData rebuilds it into nine entries.
     */
    private List<LuckyRewardListData> mLuckyInfoResList = new ArrayList<>();//转盘数据
    private View layout_lucky;
    /**
     * Set to true when the server reports today's draw or the user starts the wheel; nothing in
     * this class sets it back to false.
     */
    private boolean isLuckyDraw;
    private String luckyHint;//转盘提示
    /**
     * Keeps a second wheel dialog from opening while one is shown; the dialog's dismiss listener
     * clears it.
     */
    private boolean isShowLuckyWindow;//转盘是否展示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_withdraw_new_activity1);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getString(R.string.cash_get_title));
        findViewById(R.id.back).setOnClickListener(this);
        action_withdraw = findViewById(R.id.action_withdraw);
        action_withdraw.setOnClickListener(this);
        cash_num = findViewById(R.id.cash_num);
        notice = findViewById(R.id.notice);
        withdraw_tips_root = findViewById(R.id.withdraw_tips);
        withdraw_tips_1 = findViewById(R.id.withdraw_tips_1);
        withdraw_tips_2 = findViewById(R.id.withdraw_tips_2);
        notice = findViewById(R.id.notice);
        main_content = findViewById(R.id.main_content);
        reload_btn = (View) findViewById(R.id.reload_btn);
        reload_btn.setOnClickListener(this);

        cash_invitation_num = findViewById(R.id.cash_invitation_num);
        // Coupon counters come from static UserManager fields as they stand at creation;
        // refreshData does not rewrite them.
        cash_invitation_num.setText(UserManager.cashInvitationNum + "");
        cash_normal_num = findViewById(R.id.cash_normal_num);
        cash_normal_num.setText(UserManager.cashNormalNum + "");
        cash_num_normal = findViewById(R.id.cash_num_normal);
        cash_num_normal.setText(UserManager.getUserInfo().getCashBalance() + " ");

        freeze_amount_view = findViewById(R.id.freeze_amount);
        freeze_desc_view = findViewById(R.id.freeze_desc);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_user_info_state");
        msgReceiver = new MsgReceiver();
        // The receiver reloads the list whenever a user-info refresh is broadcast locally;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, intentFilter);


        recyclerview = findViewById(R.id.recyclerview);
        int space = getResources().getDimensionPixelOffset(R.dimen.withdraw_list_item_space);
        // Three-column grid for the withdrawal options, with spacing drawn in white by
        // GridSpacingDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(layoutManager);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(space,
                getResources().getColor(R.color.white));
        recyclerview.addItemDecoration(itemDecoration);
        workerAdapter = new WorkerAdapter();
        recyclerview.setAdapter(workerAdapter);
        cash_num.setText(UserManager.getUserInfo().getCashBalance() + " ");
        layout_progress = findViewById(R.id.layout_progress);


        // Five-column grid for the daily cash rows, which CashHolderType's position % 5 check
        // relies on to hide the connector on the last column.
        GridLayoutManager layoutManager_ = new GridLayoutManager(this, 5);
        layoutManager_.setAutoMeasureEnabled(true);
        layoutManager_.setSmoothScrollbarEnabled(true);
        process_recycler = findViewById(R.id.process_recycler);
        process_recycler.setHasFixedSize(true);
        process_recycler.setLayoutManager(layoutManager_);
        process_recycler.setNestedScrollingEnabled(true);
        cashListAdapter = new CashListAdapter();
        process_recycler.setAdapter(cashListAdapter);

        layout_lucky = findViewById(R.id.layout_lucky);//开启了转盘抽奖 就显示右边气泡
        // Wires the bubble's close and icon clicks first; the bubble becomes visible here only
        // when the bubble flag is on, and otherwise keeps the layout's default visibility.
        showSmallLuckyView(this);
        if (AppConfigManager.getInstance().isLuckDrawBubbles()) {
            layout_lucky.setVisibility(View.VISIBLE);
        }
        lay_normal = findViewById(R.id.lay_normal);
        lay_cash = findViewById(R.id.lay_cash);
        lay_cash_normal_num = findViewById(R.id.lay_cash_normal_num);
        lay_cash_invitation_num = findViewById(R.id.lay_cash_invitation_num);
        // A cashCouponFlag of 1 swaps the single-balance block for the cash block plus both
        // counter rows; any other value shows only the normal block.
        if (AppConfigManager.cashCouponFlag == 1) {
            lay_normal.setVisibility(View.GONE);
            lay_cash.setVisibility(View.VISIBLE);
            lay_cash_normal_num.setVisibility(View.VISIBLE);
            lay_cash_invitation_num.setVisibility(View.VISIBLE);
        } else {
            lay_normal.setVisibility(View.VISIBLE);
            lay_cash.setVisibility(View.GONE);
            lay_cash_normal_num.setVisibility(View.GONE);
            lay_cash_invitation_num.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the withdrawal list for the current uid and rebuilds the page. The argument is sent
     * unchanged: onResume, the reload button, the broadcast and the wheel's finish callback pass
     * an empty string, and showExtractDialog passes "1". A success with at least one parsed option
     * shows the content. Zero options, an exception while parsing, or OnFailed hide the content
     * and the withdraw button and show the reload button.
     */
    private void refreshData(String isFormDialog) {
        ApiClient.getInstance().api.getWithdrawList(UserManager.getUserInfo().getUid(), isFormDialog)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String data_str) {
                        // Fresh lists come first because fromJson appends day rows into the
                        // cashData field, so replacing it here keeps rows from an earlier response
                        // out of the new list.
                        data = new ArrayList<>();
                        cashData = new ArrayList<>();
                        try {
                            // getJSONObject and getJSONArray throw when "data" or "extract_cashs"
                            // is missing, which lands in the catch block and shows the reload
                            // button.
                            JSONObject json = new JSONObject(data_str).getJSONObject("data");
                            JSONArray jsArray = json.getJSONArray("extract_cashs");
                            int len = jsArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsArray.getJSONObject(i);
                                WithdrawItemData itemData = new WithdrawItemData().fromJson(jsonObject);
                                // fromJson returns null when parsing an entry throws, so such
                                // entries are skipped rather than added.
                                if (itemData != null) {
                                    data.add(itemData);
                                }
                            }
                            if (data.size() > 0) {
                                cash_num.setText("¥" + UserManager.getUserInfo().getCashBalance());
                                reload_btn.setVisibility(View.GONE);
                                main_content.setVisibility(View.VISIBLE);
                                workerAdapter.notifyDataSetChanged();
                                // Here the first option decides the button. For example, if the
                                // first option has seven day rows the button hides and the day
                                // cells take the clicks. refreshUI decides again for whichever
                                // option is selected when its row binds.
                                if (!data.get(0).cashLists.isEmpty()) {
                                    action_withdraw.setVisibility(View.GONE);
                                } else {
                                    action_withdraw.setVisibility(View.VISIBLE);
                                }
                            } else {
                                main_content.setVisibility(View.GONE);
                                action_withdraw.setVisibility(View.GONE);
                                reload_btn.setVisibility(View.VISIBLE);
                            }
                            if (json != null) {
                                // optString returns an empty string for a missing key, so an
                                // absent notice clears the text, and an absent freeze_amount or
                                // freeze_desc hides its view. Present values are rendered as HTML.
                                String notice_str = json.optString("notice");
                                notice.setText(notice_str);
                                String freeze_amount = json.optString("freeze_amount");
                                String freeze_desc = json.optString("freeze_desc");

                                if (!TextUtils.isEmpty(freeze_amount)) {
                                    freeze_amount_view.setVisibility(View.VISIBLE);
                                    freeze_amount_view.setText(Html.fromHtml(freeze_amount));
                                } else {
                                    freeze_amount_view.setVisibility(View.GONE);
                                }

                                if (!TextUtils.isEmpty(freeze_desc)) {
                                    freeze_desc_view.setVisibility(View.VISIBLE);
                                    freeze_desc_view.setText(Html.fromHtml(freeze_desc));
                                } else {
                                    freeze_desc_view.setVisibility(View.GONE);
                                }
                            }


                        } catch (Exception e) {
                            main_content.setVisibility(View.GONE);
                            reload_btn.setVisibility(View.VISIBLE);
                            action_withdraw.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void OnFailed(int error_code, String message) {
                        main_content.setVisibility(View.GONE);
                        reload_btn.setVisibility(View.VISIBLE);
                        action_withdraw.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.setBackgroundResourceSafe(
                findViewById(R.id.back),
                R.drawable.ripple_bg_f6f8fb
        );
        // Reloads each time the page returns to the foreground, for example after the withdrawal
        // dialog or BindingPhoneActivity, so balances and day rows reflect the server.
        refreshData("");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and cancels any countdown, so no broadcast or timer tick
        // reaches this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Fills the tips area from the selected option. WithdrawHolderType.setUpView calls it each
     * time the selected row binds, so it runs again after every notifyDataSetChanged on the grid.
     * A null option leaves the page unchanged.
     */
    private void refreshUI(WithdrawItemData data) {
        if (data != null) {
            if (withdraw_tips_root.getVisibility() != View.VISIBLE) {
                withdraw_tips_root.setVisibility(View.VISIBLE);
            }
            // A non-blank extract_title wins over title. For example, an empty extract_title with
            // title "1元" gives the heading "1元提现说明".
            String title = StringUtils.isBlank(data.extract_title) ? data.title : data.extract_title;
            withdraw_tips_1.setText(String.format("%s提现说明", title));
            withdraw_tips_2.setText(Html.fromHtml(data.desc));
            // An option without day rows uses the main withdraw button. With rows, the progress
            // strip shows and the button hides. The strip draws cashData, which holds the rows of
            // every option parsed from the last response.
            if (data.cashLists == null || data.cashLists.size() == 0) {
                layout_progress.setVisibility(View.GONE);
                action_withdraw.setVisibility(View.VISIBLE);
            } else {
                layout_progress.setVisibility(View.VISIBLE);
                cashListAdapter.notifyDataSetChanged();
                action_withdraw.setVisibility(View.GONE);
            }

            // The wheel logic applies only to the option whose cash_back_desc equals this label. A
            // logged-out user gets the login dialog and returns before the wheel data is
            // refreshed.
            if ("天天抽奖".equals(data.cash_back_desc)) {
                if (UserManager.needLogin) {//登录情况
                    TravelDialogHelper.showLoginDialog(this);
                    return;
                }
                // A cashDraw record from the server, or a draw already started on this page,
                // counts as drawn today, so only the bubble is shown.
                if (data.cashDraw != null || isLuckyDraw) { // 已抽过奖 展示气泡icon
                    isLuckyDraw = true;
                    layout_lucky.setVisibility(View.VISIBLE);
                } else {//还未抽奖 弹窗自动弹出
                    // Not drawn yet, so the wheel dialog opens by itself; showLuckyWindow's own
                    // guard keeps it to one open dialog.
                    showLuckyWindow(this, luckyHint, isLuckyDraw);
                }
                refreshLuckyData(data);
            }
        }
    }

    /**
     * Sets the hint from the draw state and rebuilds the wheel list. With rewards r0..r7 the list
     * becomes r0 r1 r2 r7 r3 r6 r5 r4, and then an entry holding only center_icon goes in at index
     * 4, giving r0 r1 r2 r7 C r3 r6 r5 r4. The reads reach index 7, so reward_list needs at least
     * eight entries.
     */
    private void refreshLuckyData(WithdrawItemData data) {
        if (data.cashDraw != null || isLuckyDraw) {
            luckyHint = "今天机会用完了,明天再来吧~";
        } else {
            luckyHint = "每天均可进行1次幸运转盘抽奖，中奖率100%";
        }
        if (data.rewardLists != null) {
            // Clearing before addAll keeps repeated calls from row binds from growing the list.
            if (mLuckyInfoResList.size() > 0) {
                mLuckyInfoResList.clear();
            }
            List<LuckyRewardListData> rewardLists = data.rewardLists;
            mLuckyInfoResList.addAll(rewardLists);
            // Each value is read from rewardLists, not from mLuckyInfoResList. That way every slot
            // takes the original entry even after an earlier slot was overwritten; for example,
            // slot 4 still gets r3 after slot 3 became r7.
            mLuckyInfoResList.set(3, rewardLists.get(7));
            mLuckyInfoResList.set(4, rewardLists.get(3));
            mLuckyInfoResList.set(5, rewardLists.get(6));
            mLuckyInfoResList.set(6, rewardLists.get(5));
            mLuckyInfoResList.set(7, rewardLists.get(4));
            LuckyRewardListData lowListData = new LuckyRewardListData();
            lowListData.setIcon(data.center_icon);
            mLuckyInfoResList.add(4, lowListData);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens the user's share URL in the web view and closes this page.
            case R.id.share_btn:
                X5WebViewActivity.startWebViewActivity(this, UserManager.getUserInfo().getShareUrl());
                finish();
                break;
            case R.id.action_withdraw:
                // Nothing has loaded yet, so the tap is ignored.
                if (data == null || data.size() == 0) {
                    return;
                }
                if (UserManager.needLogin) {
                    TravelDialogHelper.showLoginDialog(this);
                    return;
                } else {
                    // When this condition holds, a phone-state permission request is made and the
                    // click ends, so the user has to tap again afterwards.
                    if (!PermissionUtils2.isPhoneStatePermissionMissing() && AppConfigManager.isOpenPermissionDialog) {
                        PermissionUtils2.requestPhoneStatePermission();
                        return;
                    }
                }
                // The highlighted option supplies the amount, type, tips and field lists passed to
                // the withdrawal dialog.
                WithdrawItemData itemData = this.data.get(selectedTab);
                String num = itemData.status + "   ";

                String status = UserManager.getUserInfo().needBindPhone() + " "
                    + UserManager.getUserInfo().getUserName() + "  "
                    + UserManager.getUserInfo().getUserLevel();
                // Tracking codes are "2" for verified and phone bound, "" when a phone must be
                // bound, "3" for below the minimum and "4" for at or above it. A status other than
                // open reports "1" on its own path. For example, a bound but unverified user with
                // denomination 0.3 and a minimum of 1.0 gets "3"; with denomination 5 the same
                // user gets "4".
                String action_result = "1";
                if ("open".equals(itemData.status)) {
                    if (UserManager.getUserInfo().isRealNameVerified() && !UserManager.getUserInfo().needBindPhone()) {
                        // The extract dialog takes precedence; when it opens, the click ends with
                        // no withdrawal dialog and no tracking event.
                        if (showExtractDialog(itemData)) {
                            return;
                        }
                        action_result = "2";
                        DialogHelper.selectWithDrawType(this, "personal",
                            itemData.getCashNum(),itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                    } else if (UserManager.getUserInfo().needBindPhone()) {
                        action_result = "";
                        // The first listener handles the confirm button with phone and code, and
                        // the second sends the SMS code.
                        DialogHelper.bindingPhoneDialog(AppBoxWithdrawActivityNew1.this, new DialogHelper.DialogSingleBtnClickListener() {
                            @Override
                            public void onBtnClick() {
                            }

                            @Override
                            public void onBtnClick(Dialog dialog_2, String phone, String validate) {
                                // A statusCode of "1" marks the phone as bound locally. Any other
                                // code hands phone and code to BindingPhoneActivity. The dialog
                                // closes on every outcome, and a failure toasts the server
                                // message.
                                UserManager.getUserInfo().bindPhone(phone, validate, "0", new UserManager.BindCallback() {
                                    @Override
                                    public void onSuccess(String statusCode) {
                                        if (statusCode.equals("1")) {
                                            ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, "绑定成功", 0);
                                            UserManager.getUserInfo().setBindStatus(true);
                                            dialog_2.dismiss();
                                        } else {
                                            Intent intent = new Intent(AppBoxWithdrawActivityNew1.this, BindingPhoneActivity.class);
                                            intent.putExtra("phone_num", phone);
                                            intent.putExtra("sms_validate_code", validate);
                                            intent.putExtra("key_from", "bind_phone");
                                            startActivity(intent);
                                            dialog_2.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String code, String msg) {
                                        ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, msg, 0);
                                        dialog_2.dismiss();
                                    }
                                });
                            }

                        }, new DialogHelper.DialogSendCodeListener() {
                            @Override
                            public void onBtnClick(TextView btn_get_validate, String phone) {
                                // Keeps the button for the countdown label and the typed phone for
                                // sendValidateCode.
                                AppBoxWithdrawActivityNew1.this.btn_get_validate = btn_get_validate;
                                account = phone;
                                sendValidateCode();
                            }
                        });
                    } else {
                        if (itemData.getCashNum() < (UserManager.getUserInfo().getMinWithdrawAmount())) {
                            action_result = "3";
                            if (showExtractDialog(itemData)) {
                                return;
                            }
                            DialogHelper.selectWithDrawType(this, "personal",
                                itemData.getCashNum(),itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                        } else {
                            action_result = "4";
                            //正常情况下
                            DialogHelper.selectWithDrawType(this, "personal",
                                itemData.getCashNum(),itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                        }
                    }
                } else {
                    // For a status other than open, this toasts reject_desc, or a default text
                    // when it is empty, logs the event with "1", and returns, so the generic event
                    // below is not logged twice.
                    ToastUtils.showToast(AppBoxApplication.getHostContext(), TextUtils.isEmpty(itemData.reject_desc) ? "余额不足" : itemData.reject_desc, 0);
                    EventTracker.onEvent("u_click_withdraw_btn", StatParamsBuilder.buildStatParams(null, null, null, "" + itemData.getCashNum(), "1"));
                    return;
                }
                // Reached only by branches that did not return; the option type goes into the
                // event as withdraw_type.
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, "" + itemData.getCashNum(), action_result);
                params.put("withdraw_type", itemData.type);
                EventTracker.onEvent("u_click_withdraw_btn", params);
                break;
            case R.id.reload_btn:
                refreshData("");
                break;
        }
    }

    /**
     * Does nothing while a countdown runs. A blank phone gets a toast and no request. A response
     * with code 1 starts the countdown, and the response message is toasted either way, with
     * "unknow error" when it is missing. A parse exception and a network failure each show their
     * own toast.
     */
    private void sendValidateCode() {
        if (canSendMsg) {
            if (account == null || StringUtils.isBlank(account)) {
                ToastUtils.showToast(AppBoxApplication.getHostContext(),"请输入手机号", 0);
                return;
            }
            ApiClient.getInstance().api.sendBehaviorSmsCode(account).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.getInt("code");
                        if(code==1){
                            startCountTimer();
                        }
                        ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, jsonObject.optString("message", "unknow error"), 0);
                    } catch (Exception e) {
                        ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, "unknow error", 0);
                    }
                }

                @Override
                public void OnFailed(int error_code, String message) {
                    ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, "未知异常", 0);
                }
            });
        }
    }

    /**
     * The single SMS countdown. startCountTimer replaces it and onDestroy cancels it.
     */
    CountDownTimer cdt = null;

    /**
     * Counts 20 seconds in one-second ticks. For example, a tick at 19,400 ms left shows
     * "已发送(19s)". Any earlier timer is cancelled first so that two timers never write to the same
     * button. canSendMsg stays false until onFinish restores the label and the flag.
     */
    private void startCountTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        canSendMsg = false;
    }

    /**
     * Returns true only when it opened the dialog. That requires show_extract_result true,
     * is_extract false and no dialog created earlier. A blank config or "0" picks the draw wording
     * with the description shown; any other value picks the plain wording and hides the
     * description. After showing the dialog it reloads the list with "1".
     */
    private boolean showExtractDialog(WithdrawItemData itemData) {

        if (itemData.show_extract_result && !itemData.is_extract && dialog == null) {
            dialog = new Dialog(this, R.style.BaseDialog);
            dialog.setContentView(R.layout.withdraw_extract_dialog);
            TextView ok_btn = dialog.findViewById(R.id.ok_btn);
            TextView extract_money = dialog.findViewById(R.id.extract_money);
            TextView extract_desc = dialog.findViewById(R.id.extract_desc);
            TextView title = dialog.findViewById(R.id.title);
            // Empty values keep the layout's default texts.
            if (!TextUtils.isEmpty(itemData.extract_money)) {
                extract_money.setText(itemData.extract_money);
            }
            if (!TextUtils.isEmpty(itemData.extract_desc)) {
                extract_desc.setText(itemData.extract_desc);
            }
            if (StringUtils.isBlank(itemData.config) || itemData.config.equals("0")) {
                title.setText("恭喜您抽中");
                ok_btn.setText("去提现页面提现");
                extract_desc.setVisibility(View.VISIBLE);
            } else {
                title.setText("恭喜,您获得了");
                ok_btn.setText("确定");
                extract_desc.setVisibility(View.GONE);
            }
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            refreshData("1");
            return true;
        }
        return false;
    }

    /**
     * Reads the data field on every call, so after refreshData replaces the list only a notify is
     * needed.
     */
    class WorkerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.withdraw_new_page_item, parent, false
            );
            return new WithdrawHolderType(itemview);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            WithdrawItemData itemData = data.get(position);
            if (holder != null) {
                holder.setUpView(itemData, position, this);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Draws cashData, which holds the day rows of every parsed option in response order, not only
     * the selected one's.
     */
    class CashListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.withdraw_cash_item, parent, false
            );
            return new CashHolderType(itemview);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            WithdrawItemData.CashList itemData = cashData.get(position);
            if (holder != null) {
                holder.setUpView(itemData, position, this);
            }
        }

        @Override
        public int getItemCount() {
            return cashData.size();
        }
    }

    class WithdrawHolderType extends BaseViewHolder<WithdrawItemData> {

        private View content_view;
        private TextView cash_num;
        private View select_btn;
        private TextView cash_back_desc_text;
        private ImageView luck_draw_bubbles;

        public WithdrawHolderType(View itemView) {
            super(itemView);
            content_view = itemView.findViewById(R.id.content_view);
            cash_num = (TextView) itemView.findViewById(R.id.show_text);
            select_btn = itemView.findViewById(R.id.select_btn);
            cash_back_desc_text = itemView.findViewById(R.id.cash_back_desc_text);
            luck_draw_bubbles = itemView.findViewById(R.id.luck_draw_bubbles);
        }

        @Override
        public void setUpView(final WithdrawItemData modle, final int position, RecyclerView.Adapter adapter) {
            cash_num.setText(modle.title);
            // Binding the selected cell also calls refreshUI, so the tips, strip and button follow
            // the highlighted option.
            if (selectedTab == position) {//选中的item相应的数据
                content_view.setSelected(true);
                // isInvitation holds cash_back_type, which defaults to "0", so only an explicit
                // "invite" picks the invite background.
                if (Objects.equals(modle.isInvitation, "invite")) {
                    content_view.setBackgroundResource(R.drawable.withdraw_invation_item_bg);
                    cash_num.setTextColor(Color.parseColor("#7363ff"));
                    cash_back_desc_text.setTextColor(Color.parseColor("#7363ff"));
                } else {
                    content_view.setBackgroundResource(R.drawable.video_select_source_item_bg);
                    cash_num.setTextColor(Color.parseColor("#7363ff"));
                    cash_back_desc_text.setTextColor(Color.parseColor("#7363ff"));
                }
                select_btn.setVisibility(View.VISIBLE);
                luck_draw_bubbles.setVisibility(View.GONE);
                refreshUI(modle);
            } else {//未选择
                if (Objects.equals(modle.isInvitation, "invite")) {
                    content_view.setBackgroundResource(R.drawable.withdraw_invation_item_bg);
                    cash_num.setTextColor(Color.parseColor("#F07908"));
                    cash_back_desc_text.setTextColor(Color.parseColor("#F07908"));
                } else {
                    content_view.setBackgroundResource(R.drawable.video_select_source_item_bg);
                    cash_num.setTextColor(Color.parseColor("#14192D"));
                    cash_back_desc_text.setTextColor(Color.parseColor("#14192D"));
                }
                content_view.setSelected(false);
                select_btn.setVisibility(View.GONE);
                // An unselected wheel option shows its bubble icon only when the bubble flag is
                // on, and then also rebuilds the wheel data from this option.
                if ("天天抽奖".equals(modle.cash_back_desc)) {
                    if (AppConfigManager.getInstance().isLuckDrawBubbles()) {
                        luck_draw_bubbles.setVisibility(View.VISIBLE);
                        refreshLuckyData(modle);
                    } else {
                        luck_draw_bubbles.setVisibility(View.GONE);
                    }
                } else {
                    luck_draw_bubbles.setVisibility(View.GONE);
                }
            }
            cash_back_desc_text.setText(modle.cash_back_desc);
            // An empty description hides the label instead of leaving a blank line.
            if (TextUtils.isEmpty(modle.cash_back_desc)) {
                cash_back_desc_text.setVisibility(View.GONE);
            } else {
                cash_back_desc_text.setVisibility(View.VISIBLE);
            }

            // The position is captured at bind time. A click stores it and rebinds the whole grid,
            // which moves the highlight and runs refreshUI for the new selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = position;
                    workerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One daily cash cell. Its click repeats the withdraw-button flow, but the amount and status
     * come from this row.
     */
    class CashHolderType extends BaseViewHolder<WithdrawItemData.CashList> {

        private TextView cash_data;
        private TextView cash_money;
        private ImageView cash_back;
        private ImageView cash_right;
        private ImageView can_withdraw;
        private View main_content;

        public CashHolderType(View itemView) {
            super(itemView);
            can_withdraw = (ImageView) itemView.findViewById(R.id.can_withdraw);
            cash_back = (ImageView) itemView.findViewById(R.id.cash_back);
            cash_data = (TextView) itemView.findViewById(R.id.cash_data);
            cash_right = (ImageView) itemView.findViewById(R.id.cash_right);
            cash_money = (TextView) itemView.findViewById(R.id.cash_money);
            main_content = itemView.findViewById((R.id.main_content));
            itemView.setBackground(null);
        }

        @Override
        public void setUpView(final WithdrawItemData.CashList modle, final int position, RecyclerView.Adapter adapter) {
            // A null row leaves the recycled views as they were.
            if (modle == null) return;
            cash_data.setText(modle.title);
            // Four states come from enable and money. For example, enable true with money 0.5
            // shows the money background, the amount "0.5" and the can-withdraw badge. enable
            // false with money 0 removes the amount and makes the badge invisible, which keeps its
            // space.
            if (modle.enable == false) {//不能提现
                cash_right.setImageResource(R.drawable.cash_right_normal);
                cash_back.setImageResource(R.drawable.cash_back_normal);
                if (modle.money > 0) {//有钱但是不能提现
                    cash_back.setImageResource(R.drawable.cash_back_no_money);
                    cash_money.setText(modle.money + "");
                    cash_money.setVisibility(View.VISIBLE);
                    can_withdraw.setVisibility(View.VISIBLE);
                    can_withdraw.setVisibility(View.VISIBLE);
                    can_withdraw.setImageResource(R.drawable.cash_cant_withdraw);
                    cash_money.setTextColor(Color.rgb(248, 249, 255));
                } else {//无钱无法提现
                    cash_money.setVisibility(View.GONE);
                    can_withdraw.setVisibility(View.INVISIBLE);
                }

            } else {//可以提现
                cash_right.setImageResource(R.drawable.cash_right_highlight);
                if (modle.money > 0) {//有钱并且去提现状态
                    cash_back.setImageResource(R.drawable.cash_back_money);
                    cash_money.setText(modle.money + "");
                    cash_money.setVisibility(View.VISIBLE);
                    can_withdraw.setVisibility(View.VISIBLE);
                    can_withdraw.setImageResource(R.drawable.cash_can_withdraw);
                    can_withdraw.setVisibility(View.VISIBLE);
                    cash_money.setTextColor(Color.rgb(255, 246, 215));
                } else {//无钱也不能提现
                    cash_back.setImageResource(R.drawable.cash_back_hightlight);
                    cash_money.setVisibility(View.GONE);
                    can_withdraw.setVisibility(View.INVISIBLE);
                }

            }
            // Hides the connector on the last of every five columns, that is positions 4, 9, 14
            // and so on.
            if (position % 5 == 4) {
                cash_right.setVisibility(View.GONE);
            } else {
                cash_right.setVisibility(View.VISIBLE);
            }
            main_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null || data.size() == 0) {
                        return;
                    }
                    if (UserManager.needLogin) {
                        TravelDialogHelper.showLoginDialog(AppBoxWithdrawActivityNew1.this);
                        return;
                    } else {
                        if (!PermissionUtils2.isPhoneStatePermissionMissing() && AppConfigManager.isOpenPermissionDialog) {
                            PermissionUtils2.requestPhoneStatePermission();
                            return;
                        }
                    }
                    // The row supplies amount and status, while type, tips and field lists still
                    // come from the highlighted option.
                    WithdrawItemData itemData = data.get(selectedTab);

                    String status = UserManager.getUserInfo().needBindPhone() + " "
                        + UserManager.getUserInfo().getUserName() + "  "
                        + UserManager.getUserInfo().getUserLevel();
                    String action_result = "1";
                    // Unlike the main button, this path never opens the extract dialog, and it
                    // checks the row's status, not the option's.
                    if ("open".equals(modle.status)) {
                        if (UserManager.getUserInfo().isRealNameVerified() && !UserManager.getUserInfo().needBindPhone()) {
                            action_result = "2";
                            DialogHelper.selectWithDrawType(AppBoxWithdrawActivityNew1.this, "personal",
                                modle.money,itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                        } else if (UserManager.getUserInfo().needBindPhone()) {
                            action_result = "";
                            DialogHelper.bindingPhoneDialog(AppBoxWithdrawActivityNew1.this, new DialogHelper.DialogSingleBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                }

                                @Override
                                public void onBtnClick(Dialog dialog_2, String phone, String validate) {
                                    UserManager.getUserInfo().bindPhone(phone, validate, "0", new UserManager.BindCallback() {
                                        @Override
                                        public void onSuccess(String statusCode) {
                                            if (statusCode.equals("1")) {
                                                ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, "绑定成功", 0);
                                                UserManager.getUserInfo().setBindStatus(true);
                                                dialog_2.dismiss();
                                            } else {
                                                Intent intent = new Intent(AppBoxWithdrawActivityNew1.this, BindingPhoneActivity.class);
                                                intent.putExtra("phone_num", phone);
                                                intent.putExtra("sms_validate_code", validate);
                                                intent.putExtra("key_from", "bind_phone");
                                                startActivity(intent);
                                                dialog_2.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String code, String msg) {
                                            ToastUtils.showToast(AppBoxWithdrawActivityNew1.this, msg, 0);
                                            dialog_2.dismiss();
                                        }
                                    });
                                }

                            }, new DialogHelper.DialogSendCodeListener() {
                                @Override
                                public void onBtnClick(TextView btn_get_validate, String phone) {
                                    AppBoxWithdrawActivityNew1.this.btn_get_validate = btn_get_validate;
                                    account = phone;
                                    sendValidateCode();
                                }
                            });
                        } else {
                            // The minimum check compares the option's denomination, not this row's
                            // money, though the row's money is what the dialog receives.
                            if (itemData.getCashNum() < (UserManager.getUserInfo().getMinWithdrawAmount())) {
                                action_result = "3";
                                DialogHelper.selectWithDrawType(AppBoxWithdrawActivityNew1.this, "personal",
                                    modle.money,itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                            } else {
                                action_result = "4";
                                //正常情况下
                                DialogHelper.selectWithDrawType(AppBoxWithdrawActivityNew1.this, "personal",
                                    modle.money,itemData.type,itemData.withdraw_tips,itemData.exclude_channel,itemData.withdraw_tips2,itemData.tips_url, itemData.show_et_name, itemData.mutable_fields, itemData.need_fields);
                            }
                        }
                    } else {
                        // The toast uses the row's reject_desc, while the tracked amount is the
                        // option's denomination.
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), TextUtils.isEmpty(modle.reject_desc) ? "余额不足" : modle.reject_desc, 0);
                        EventTracker.onEvent("u_click_withdraw_btn", StatParamsBuilder.buildStatParams(null, null, null, "" + itemData.getCashNum(), "1"));
                        return;
                    }
                    HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, "" + itemData.getCashNum(), action_result);
                    params.put("withdraw_type", itemData.type);
                    EventTracker.onEvent("u_click_withdraw_btn", params);
                }
            });

        }
    }

    /**
     * One withdrawal option. The constructor is private; refreshData creates an instance and fills
     * it through fromJson.
     */
    class WithdrawItemData {
        private String type;
        private double denomination;
        private String reject_desc;
        private String desc;
        private String status;
        private String title;
        private String withdraw_tips;
        private String exclude_channel;
        private String cash_back_desc;// 返豆描述
        private boolean is_need_verify;
        private String center_icon;// 转盘的图标
        private String extract_title;
        private boolean show_et_name;

        /**
         * These keep their defaults until fromJson runs; showExtractDialog reads them.
         */
        private boolean is_extract = false;
        private boolean show_extract_result = false;
        private String extract_money = "";
        private String extract_desc = "";

        private String withdraw_tips2;
        private String tips_url;
        private CashDraw cashDraw;
        private String config;// 空或"0"与其他值对应不同的弹窗文案
        private ArrayList<CashList> cashLists = new ArrayList();
        private String isInvitation;// 标识是新版提现或者邀请提现
        private ArrayList<LuckyRewardListData> rewardLists = new ArrayList<>();

        private ArrayList<String> mutable_fields = new ArrayList<>();
        private ArrayList<String> need_fields = new ArrayList<>();

        private WithdrawItemData() {
        }

        /**
         * Fills this instance in place and returns it, or returns null if anything throws, so the
         * caller drops the entry. Missing keys get opt defaults. A missing denomination becomes
         * NaN, and since NaN < minimum is false the click path then takes code "4".
         */
        public WithdrawItemData fromJson(JSONObject json) {
            WithdrawItemData ret = null;
            try {
                ret = this;
                ret.denomination = json.optDouble("denomination");
                ret.reject_desc = json.optString("reject_desc");
                ret.desc = json.optString("desc");
                ret.status = json.optString("status");
                ret.title = json.optString("title");
                // This tip text is used when the response has no withdraw_tips key.
                ret.withdraw_tips = json.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。");
                ret.type = json.optString("type");
                ret.exclude_channel = json.optString("exclude_channel");
                ret.cash_back_desc = json.optString("cash_back_desc");

                ret.is_extract = json.optBoolean("is_extract");
                ret.show_extract_result = json.optBoolean("show_extract_result");
                ret.extract_money = json.optString("extract_money");
                ret.extract_desc = json.optString("extract_desc");
                // The verification flag is read from the key spelled "is_verfiy_id".
                ret.is_need_verify = json.optBoolean("is_verfiy_id", false);
                ret.withdraw_tips2 = json.optString("clause");
                ret.tips_url = json.optString("clause_url");
                center_icon = json.optString("center_icon");
                extract_title = json.optString("extract_title");
                config = json.optString("discriminate_plan");
                ret.show_et_name = json.optBoolean("enter_name", false);
                // The "0" default makes sure a missing key never equals "invite".
                isInvitation = json.optString("cash_back_type", "0");
                JSONArray array = json.optJSONArray("mutable_fields");
                JSONArray rewardArray = json.optJSONArray("reward_list");
                JSONObject jsonObject = json.optJSONObject("cash_draw");
                // optJSONObject gives null for a missing cash_draw. CashDraw.fromJson then throws
                // a NullPointerException inside its try and returns null, so a null cashDraw means
                // no draw today to refreshUI and refreshLuckyData.
                cashDraw = new CashDraw().fromJson(jsonObject);
                if (rewardArray != null) {
                    for (int i = 0; i < rewardArray.length(); i++) {
                        LuckyRewardListData data = new LuckyRewardListData();
                        // getJSONObject throws on an element that is not an object, which makes
                        // fromJson return null for the whole option.
                        data.fromJson(rewardArray.getJSONObject(i));
                        rewardLists.add(data);
                    }
                }
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // toString turns each element, number or string, into text.
                        mutable_fields.add(array.get(i).toString());
                    }
                }
                JSONArray array1 = json.optJSONArray("need_fields");
                if (array1 != null) {
                    for (int i = 0; i < array1.length(); i++) {
                        need_fields.add(array1.get(i).toString());
                    }
                }
                JSONArray cashArray = json.optJSONArray("days_cash_list");
                if (cashArray != null) {
                    for (int i = 0; i < cashArray.length(); i++) {
                        CashList data = new CashList();
                        data.fromJson(cashArray.getJSONObject(i));
                        cashLists.add(data);
                        // Also appends the row to the activity's shared cashData. As a result,
                        // cashData gathers the rows of every option in response order, including
                        // rows of options parsed before a later failure.
                        cashData.add(data);//process_recycler
                    }
                }
            } catch (Exception e) {
                ret = null;
            }
            return ret;
        }

        /**
         * The amount shown and compared against the user's minimum withdrawal amount.
         */
        public double getCashNum() {

            return denomination;
        }

        /**
         * Today's wheel draw record; its presence alone marks the draw as done.
         */
        public class CashDraw {
            private int amount;// 奖励金额
            private boolean can_extract;//是否能转盘抽奖
            private String coin_type;
            private boolean is_extract;//是否转盘
            private String prompt;//暂未使用
            private String type;

            /**
             * Same pattern as WithdrawItemData.fromJson: this instance is filled and returned, or
             * null comes back when the argument is null or parsing throws.
             */
            public CashDraw fromJson(JSONObject json) {
                CashDraw ret = null;
                try {
                    ret = this;
                    ret.amount = json.optInt("amount");
                    ret.can_extract = json.optBoolean("can_extract");
                    ret.is_extract = json.optBoolean("is_extract");
                    ret.coin_type = json.optString("coin_type");
                    ret.prompt = json.optString("prompt");
                    ret.type = json.optString("type");
                } catch (Exception e) {
                    ret = null;
                }
                return ret;
            }
        }

        /**
         * One day of the cash strip, built while parsing its option.
         */
        public class CashList {
            private int day;
            private boolean enable;// 是否可以提现
            private double money;// 返豆金额，0表示没有返豆
            private String reject_desc;// 不能提现的信息
            private String status;// 提现状态标识
            private String title;// 文案

            /**
             * A missing money key gives NaN; since NaN > 0 is false, the cell then renders as
             * having no money.
             */
            public CashList fromJson(JSONObject json) {
                CashList ret = null;
                try {
                    ret = this;
                    ret.day = json.optInt("day");
                    ret.enable = json.optBoolean("enable");
                    ret.money = json.optDouble("money");
                    ret.reject_desc = json.optString("reject_desc");
                    ret.status = json.optString("status");
                    ret.title = json.optString("title");
                } catch (Exception e) {
                    ret = null;
                }
                return ret;
            }
        }
    }

    /**
     * Listens only for the user-info refresh action that onCreate registers.
     */
    class MsgReceiver extends BroadcastReceiver {
        private MsgReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check keeps any other action from triggering a reload, even though the
            // filter admits only this one.
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                refreshData("");
            }
        }
    }

    @Override
    protected String getPageId() {
        // The page id reported to AppBoxBaseActivity.
        return "p_user_balance_withdraw_1";
    }

    /**
     * 打开提现页，from 记入 key_from
     */
    public static void startWithDrawActivity(Context context, String from) {
        Intent intent = new Intent(context, AppBoxWithdrawActivityNew1.class);
        intent.putExtra(key_from, from);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the wheel dialog once, guarded by isShowLuckyWindow. Back does not close it; the
     * cancel icon or the wheel's finish callback does. The isDraw argument is only logged, and the
     * wheel takes its state from the isLuckyDraw field.
     */
    private void showLuckyWindow(Context context, String hint, boolean isDraw) {
        if (!isShowLuckyWindow) {//弹窗没展示 展示一次
            isShowLuckyWindow = true;
            Log.d("LuckyDraw", "showLuckyWindow: LotteryView" + isDraw);
            luckyDialog = new Dialog(context, R.style.BaseDialog);
            luckyDialog.setContentView(R.layout.lucky_draw_layout);
            luckyDialog.setCancelable(false);
            TextView tv_hint = luckyDialog.findViewById(R.id.tv_hint);
            ImageView iv_cancel = luckyDialog.findViewById(R.id.iv_cancel);
            LotteryView lotteryview = luckyDialog.findViewById(R.id.lotteryview);
            lotteryview.setmInfoResList(mLuckyInfoResList);
            lotteryview.setDraw(isLuckyDraw);
            tv_hint.setText(hint);
            // Start callback: the draw is marked done before the request, so a reopened wheel
            // shows the drawn state. On code 1 the prize id drives the spin and user info is
            // refreshed. Any other code toasts the server message. JSON errors are printed, and a
            // network failure is only logged.
            lotteryview.setOnLuckyClickLinster(new LotteryView.onLuckyClickLinster() {
                @Override
                public void onClick(boolean isDraw) {//转盘点击开始回调
                    isLuckyDraw = true;
                    lotteryview.setDraw(true);
                    ApiClient.getInstance().api.requestCashDraw().enqueue(new ResponseCallback() {
                        @Override
                        public void OnSucceed(String data) {
                            Log.d("LuckyDraw", "OnSucceed: " + data);
                            try {
                                JSONObject json = new JSONObject(data);
                                if (json.getInt("code") == 1) {
                                    JSONObject dataJson = json.getJSONObject("data");
                                    JSONObject cash_draw = dataJson.getJSONObject("cash_draw");
                                    int id = cash_draw.optInt("id");
                                    lotteryview.setmLuckNum(id);
                                    lotteryview.onLuckyStart();
                                    UserManager.getUserInfo().refreshUserInfo();
                                } else {
                                    ToastUtils.showToast(context, json.getString("message"), 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFailed(int i, String message) {
                            Log.d("LuckyDraw", "OnFailed: " + message);
                        }
                    });
                }
            });
            // Finish callback: when it reports true, the list reloads, the dialog closes and the
            // app config is refreshed.
            lotteryview.setOnClickLinster(new LotteryView.onClickLinster() {
                @Override
                public void onClick(boolean isClick) {
                    if (isClick) {
                        refreshData("");
                        luckyDialog.dismiss();
                        AppConfigManager.getInstance().refreshConfig();
                    }
                }
            });
            luckyDialog.show();
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    luckyDialog.dismiss();
                }
            });
            // However the dialog closes, the guard is cleared and the bubble is shown, so the user
            // can reopen the wheel.
            luckyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("LuckyDraw", "onDismiss: ");
                    isShowLuckyWindow = false;
                    layout_lucky.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * 显示右侧浮标
     */
    private void showSmallLuckyView(final Context context) {
        // Close hides the bubble. The icon hides it too and opens the wheel with the current hint
        // and draw state.
        ImageView iv_cancel = layout_lucky.findViewById(R.id.iv_cancel);
        ImageView iv_lucky_icon = layout_lucky.findViewById(R.id.iv_lucky_icon);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_lucky.setVisibility(View.GONE);
            }
        });
        iv_lucky_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_lucky.setVisibility(View.GONE);
                showLuckyWindow(context, luckyHint, isLuckyDraw);
            }
        });
    }


}
