/*
 * Builds the app's modal dialogs through static factories. Each factory creates a Dialog with the
 * BaseDialog style, inflates one layout, fills its views from the arguments and wires the button
 * clicks. Some factories show the dialog before returning it. showLoadingDialog, showOneBtnDialog,
 * showPermissionTipsDialog and the two withdraw tips dialogs instead return it unshown and leave
 * show() to the caller. Button handlers close the dialog and then call a caller's listener or
 * start another activity. The withdraw channel pickers decide which options to offer from
 * GuideManager, ExchangeRate or an exclude string. A few handlers report click and show events
 * through StatsReporter.
 */
package c.l.a.views.customviews;

import IxdaLor.StatsReporter;
import IxdaLor.ExchangeRate;
import IxdaLor.ImageLoader2;
import IxdaLor.ViewHelper;
import IxdaLor.GuideManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.AppBoxBindWXActivity;
import c.l.a.views.AppBoxPropsActivity;
import c.l.a.views.AppBoxWithDrawProxyActivity;
import c.l.a.views.AppShareActivity;
import c.l.a.views.SpecialRedPacketOpenGuideActivity;
import c.l.a.views.WXLoginDetailActivity;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * Returns the loading dialog unshown; the caller calls show() and later dismiss(). Outside
     * touches do not close it, but cancelable is left at the Dialog default, so the back key can
     * still dismiss it and fire onDismissListener.
     */
    public static Dialog showLoadingDialog(final Context context, DialogInterface.OnDismissListener onDismissListener) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.comm_loading_layout);
        dialog.setCanceledOnTouchOutside(false);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        return dialog;
    }

    /**
     * Base for the permission, reward and withdraw-notice helpers; returns the dialog unshown.
     * When onClickListener is null the button gets no handler at all, not even one that dismisses.
     * showVideoDialog relies on this and attaches its own close handler to btn_left afterwards.
     */
    public static Dialog showOneBtnDialog(Context context, String content, String btnText, int titleDrawable, DialogInterface
            .OnDismissListener
            onDismissListener, View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_one_btn);
        TextView textView = (TextView) dialog.findViewById(R.id.content_text);
        TextView btn = (TextView) dialog.findViewById(R.id.btn_left);
        textView.setText(content);
        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        // Both 0 and -1 mean "no icon". The view is set GONE so it takes no space;
        // withdrawOneTips, for example, passes 0.
        if (titleDrawable == -1 || titleDrawable == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(titleDrawable);
        }
        btn.setText(btnText);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        if (onClickListener != null) {
            btn.setOnClickListener(onClickListener);
        }
        return dialog;
    }

    /**
     * Uses the default permission text from resources and no dismiss listener.
     */
    public static Dialog showPermissionTipsDialog(Activity activity) {
        return showPermissionTipsDialog(activity, activity.getString(R.string.dialog_permission_main_content), null);
    }

    public static Dialog showPermissionTipsDialog(Activity activity, String content) {
        return showPermissionTipsDialog(activity, content, null);
    }

    /**
     * Returns the dialog unshown. Its button opens the app's page of the system settings, where a
     * permission refused for good can be turned on.
     */
    public static Dialog showPermissionTipsDialog(final Activity activity, String content, DialogInterface.OnDismissListener onDismissListener) {
        // A one-element array lets the click listener reach the dialog before showOneBtnDialog has
        // returned it. holder[0] is assigned before the caller can show the dialog, so it is set
        // by the time a click arrives.
        final Dialog[] holder = new Dialog[1];
        holder[0] = showOneBtnDialog(activity, content, "去设置", 0, onDismissListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the tip is gone when the user comes back from the settings
                // screen.
                holder[0].dismiss();
                // The "package" URI built from getPackageName() points the system details screen
                // at this app's own entry.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        return holder[0];
    }

    /**
     * Unlike showOneBtnDialog, this shows the dialog before returning it. A null or empty content
     * or contentDesc hides that text view, so a dialog can carry only a main line or only a
     * description. Each button calls dismiss() and then the matching DialogBtnClickListener
     * method. With a null listener, both buttons only close the dialog.
     */
    public static Dialog showLeftAndRightBtnDialog(Context context, String content, String contentDesc, String leftBtnTxt, String rightBtnTxt,
                                                   int titleDrawable, DialogInterface.OnDismissListener onDismissListener, final
                                                   DialogBtnClickListener dialogBtnClickListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView textView = (TextView) dialog.findViewById(R.id.content_text);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
        ViewHelper.setBackgroundSafely(btnLeft, R.drawable.ripple_bg);
        TextView btnRight = (TextView) dialog.findViewById(R.id.btn_right);
        ViewHelper.setBackgroundSafely(btnRight, R.drawable.ripple_bg);
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }


        btnLeft.setText(leftBtnTxt);
        btnRight.setText(rightBtnTxt);

        TextView desc = (TextView) dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(contentDesc)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(contentDesc);
        }


        final ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        // Same 0 / -1 "no icon" rule as showOneBtnDialog.
        if (titleDrawable == -1 || titleDrawable == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(titleDrawable);
        }


        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 看视频奖励弹窗. Shown over the activity unless it is gone or finishing.
     */
    public static Dialog showBoxRewardDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener,
                                             DialogBtnClickListener dialogBtnClickListener, String title, String reward) {
        // Returns null without building anything when the activity is null or finishing, so no
        // dialog is attached to a window that is going away. Callers must allow for the null
        // result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // title becomes the main line and reward the description. The left button carries the
        // close text and the right one OK; both route through dialogBtnClickListener.
        return showLeftAndRightBtnDialog(activity, title, reward, activity.getString(R.string.box_reward_close),
                activity.getString(R.string.ok), R.drawable.icon_reward_mid, onDismissListener, dialogBtnClickListener);
    }

    /**
     * 小视频阅读奖励弹窗. The type names the reading source and does not change the dialog.
     */
    public static Dialog showVideoDialog(Activity activity, String flashCoin, int type) {
        // flashCoin fills the placeholder of the flash_coin string. No listeners are passed, so
        // the close handler is set afterwards on btn_left, the same view showOneBtnDialog used as
        // its button.
        final Dialog dialog = showOneBtnDialog(activity, String.format(activity.getString(R.string.flash_coin), flashCoin),
                activity.getString(R.string.ok), R.drawable.icon_reward_mid, null, null);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 信息流阅读奖励弹窗
     */
    public static Dialog showRewardDialog(Context context, int reward, String desc, final DialogSingleBtnClickListener listener) {
        // Prefixes the reward with "+", so a reward of 5 is formatted through flash_coin as "+5".
        return showRewardResultDialog(context, String.format(context.getString(R.string.flash_coin), "+" + reward), desc, listener);
    }

    /**
     * 首页打卡领币弹窗; balance and coins are the ones the server returned after the reward.
     */
    public static Dialog showFeedTopDialog(Context context, int reward, double balance, long flashCoinBalance, final DialogSingleBtnClickListener listener) {
        // The second line nests two formats: balance is first formatted through the money string,
        // then that text and flashCoinBalance fill feed_top_reward_balance. balance + "" uses
        // Double.toString, so 1.5 gives "1.5" and 2 gives "2.0".
        return showRewardResultDialog(context, String.format(context.getString(R.string.flash_coin), "+" + reward),
                String.format(context.getString(R.string.feed_top_reward_balance), String.format(context.getString(R.string.money), balance + ""), flashCoinBalance + ""), listener);
    }

    /**
     * Shared body of the reward dialogs. A non-empty desc goes on a second line, so "+5" and
     * "balance" become "+5\nbalance"; an empty or null desc leaves content alone. The button
     * dismisses and then calls listener if one was given, and the dialog is shown before
     * returning.
     */
    private static Dialog showRewardResultDialog(Context context, String content, String desc, final DialogSingleBtnClickListener listener) {
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = showOneBtnDialog(context, TextUtils.isEmpty(desc) ? content : content + "\n" + desc, context.getString(R.string.ok),
                R.drawable.icon_reward_mid, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        if (listener != null) {
                            listener.onBtnClick();
                        }
                    }
                });
        dialog[0].show();
        return dialog[0];
    }

    /**
     * 一元提现说明. withdrawFinished tells whether the first withdraw has reached the account.
     */
    public static Dialog withdrawOneTips(Activity activity, boolean withdrawFinished) {
        // withdrawFinished picks the finished or the ongoing text. Icon 0 hides the title image,
        // and the single button only dismisses.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = showOneBtnDialog(activity, activity.getString(withdrawFinished ? R.string.withdraw_one_tips_finished : R.string.withdraw_one_tips_ongoing),
                activity.getString(R.string.ok), 0, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                    }
                });
        dialog[0].show();
        return dialog[0];
    }

    /**
     * Callbacks for two-button dialogs. In showLeftAndRightBtnDialog they run after dismiss() has
     * been called; in showSingleImage they run before it.
     */
    public interface DialogBtnClickListener {

        public void clickLeftBtn();

        public void clickRightBtn();
    }


    /**
     * The withdraw result dialog with the server's image (url) in place of the icon, which shows
     * only until the image has loaded. Returned unshown, like showWithdrawTipsDialog.
     */
    public static Dialog showWithdrawTipsDialogForWX(Context context, String content, String btnContent, String desc,
            int icon, String url, boolean showBtnShare, DialogInterface.OnDismissListener onDismissListener) {
        // The tips dialog is built first so that its icon view exists and already holds the local
        // icon when ImageLoader2 is asked to load url into it.
        Dialog dialog = showWithdrawTipsDialog(context, content, btnContent, desc, icon, showBtnShare, onDismissListener);
        ImageLoader2.load((ImageView) dialog.findViewById(R.id.icon), url, icon);
        return dialog;
    }

    /**
     * Returns the dialog unshown. desc goes to the title view and content to the body. The left
     * button only dismisses; the share button appears only when showBtnShare is true.
     */
    public static Dialog showWithdrawTipsDialog(final Context context, String content, String btnContent, String desc, final int icon, boolean
            showBtnShare, DialogInterface.OnDismissListener
            onDismissListener) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw_tip);
        TextView textView = (TextView) dialog.findViewById(R.id.content_text);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
        textView.setText(content);
        btnLeft.setText(btnContent);
        TextView txt = (TextView) dialog.findViewById(R.id.title);
        txt.setText(desc);
        ImageView imgIcon = (ImageView) dialog.findViewById(R.id.icon);
        imgIcon.setImageResource(icon);



        TextView btnShare = (TextView) dialog.findViewById(R.id.btn_share);
        // When shown, the share button takes its text from ExchangeRate's share description. A
        // click starts AppShareActivity, dismisses, then reports the click event.
        if(showBtnShare){
            btnShare.setVisibility(View.VISIBLE);
            String desc_ = ExchangeRate.getInstance().getApprenticeCopy();
            btnShare.setText(desc_);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, AppShareActivity.class));
                    dialog.dismiss();

                    StatsReporter.reportLabelEvent("click_share_from_withdraw_success", null,null);
                }
            });
        }else{
            btnShare.setVisibility(View.GONE);
        }





        textView.setText(content);
        btnLeft.setText(btnContent);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Shown at once. desc is the title, content the body, and icon goes straight to
     * setImageResource; there is no 0 / -1 check here as in showOneBtnDialog. The button only
     * dismisses.
     */
    public static Dialog cashRule(final Context context, String content, final int icon, String desc) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_cash_rule_dialog);
        TextView btn = (TextView) dialog.findViewById(R.id.btn);

        TextView txt = (TextView) dialog.findViewById(R.id.title);
        txt.setText(desc);

        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);
        TextView text = (TextView) dialog.findViewById(R.id.content);
        text.setText(content);
        ImageView imgIcon = (ImageView) dialog.findViewById(R.id.icon);
        imgIcon.setImageResource(icon);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * tips fills the placeholder of flash_coin_buff, read through the TextView's resources, which
     * come from the dialog's context. Shown at once, with a close-only button.
     */
    public static Dialog getGoldMode(final Context context, String tips) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_get_gold_tips_dialog);
        TextView btn = (TextView) dialog.findViewById(R.id.btn);
        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);
        TextView text = (TextView) dialog.findViewById(R.id.content);
        text.setText(String.format(text.getResources().getString(R.string.flash_coin_buff), tips));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Returns nothing, so a caller cannot dismiss this dialog from outside. A null or empty text
     * hides that button. Here the callback runs before dismiss(), the reverse of
     * showLeftAndRightBtnDialog, so the dialog is still showing while clickLeftBtn or
     * clickRightBtn runs.
     */
    public static void showSingleImage(Context context, int imageId, String leftText, String rightText, final DialogBtnClickListener dialogBtnClickListener, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_single_image);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        imageView.setImageResource(imageId);

        if (!TextUtils.isEmpty(leftText)) {
            TextView leftBtn = (TextView) dialog.findViewById(R.id.btn_left);
            ViewHelper.setBackgroundSafely(leftBtn, R.drawable.ripple_bg);
            leftBtn.setText(leftText);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogBtnClickListener != null) {
                        dialogBtnClickListener.clickLeftBtn();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.btn_left).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText)) {
            TextView rightBtn = (TextView) dialog.findViewById(R.id.btn_right);
            ViewHelper.setBackgroundSafely(rightBtn, R.drawable.ripple_bg);
            rightBtn.setText(rightText);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogBtnClickListener != null) {
                        dialogBtnClickListener.clickRightBtn();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.btn_right).setVisibility(View.GONE);
        }

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }


    /**
     * Both buttons dismiss. The right one then opens SpecialRedPacketOpenGuideActivity with
     * context, so context must be able to start activities. Wired the same way as
     * showSpecialRedpacketTaskCheckFailDialog2; only the layout differs.
     */
    public static Dialog showSpecialRedpacketTaskCheckFailDialog(final Context context) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.special_redpacket_task_fail_dialog);
        TextView left = (TextView) dialog.findViewById(R.id.left);
        TextView right = (TextView) dialog.findViewById(R.id.right);
        ViewHelper.setBackgroundSafely(left, R.drawable.ripple_bg);
        ViewHelper.setBackgroundSafely(right, R.drawable.ripple_bg);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, SpecialRedPacketOpenGuideActivity.class);
                context.startActivity(intent);

            }
        });
        dialog.show();

        return dialog;
    }


    /**
     * Same wiring as showSpecialRedpacketTaskCheckFailDialog, with the
     * special_redpacket_task_fail_dialog2 layout.
     */
    public static Dialog showSpecialRedpacketTaskCheckFailDialog2(final Context context) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.special_redpacket_task_fail_dialog2);
        TextView left = (TextView) dialog.findViewById(R.id.left);
        TextView right = (TextView) dialog.findViewById(R.id.right);
        ViewHelper.setBackgroundSafely(left, R.drawable.ripple_bg);
        ViewHelper.setBackgroundSafely(right, R.drawable.ripple_bg);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, SpecialRedPacketOpenGuideActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.show();

        return dialog;
    }


    /**
     * true hides the top button and false shows it. The top button starts WXLoginDetailActivity
     * before dismissing; the bottom one only dismisses.
     */
    public static Dialog showSpecialRedpacketTaskCheckSuccessDialog(final Context context, boolean isShowBtnBindWx) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.special_redpacket_task_finish_dialog);
        TextView btnTop = (TextView) dialog.findViewById(R.id.btn_top);
        btnTop.setVisibility(isShowBtnBindWx ? View.GONE : View.VISIBLE);
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WXLoginDetailActivity.class));
                dialog.dismiss();
            }
        });
        TextView btnBottom = (TextView) dialog.findViewById(R.id.btn_bottom);
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 提现方式选择的dialog
     */
    public static Dialog selectWithDrawType(final Context context, final String from, final boolean isvip) {

        // Each visible channel dismisses, then starts the withdraw proxy with its own type
        // constant plus isvip and from, so the next screen knows where the flow began.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_select_pay_type);
        // Touching outside closes the picker without starting any withdraw.
        dialog.setCanceledOnTouchOutside(true);
        View btnWeixin = dialog.findViewById(R.id.weixin);
        View btnAliPay = dialog.findViewById(R.id.alipay);
        View btnPhone = dialog.findViewById(R.id.phone);
        View btnQQ = dialog.findViewById(R.id.qq);

        // For "finish_red_packet", the allowed types come from GuideManager.allowExtractTypes. Any
        // other from, null included, uses ExchangeRate's list. Only QQ and phone can be
        // hidden; WeChat and Alipay always stay visible.
        if ("finish_red_packet".equals(from)) {
            if (!GuideManager.allowExtractTypes.contains("qq")) {
                btnQQ.setVisibility(View.GONE);
            }

            if (!GuideManager.allowExtractTypes.contains("phone")) {
                btnPhone.setVisibility(View.GONE);
            }

        } else {
            if (!ExchangeRate.getInstance().getAllowExtractType().contains("qq")) {
                btnQQ.setVisibility(View.GONE);
            }

            if (!ExchangeRate.getInstance().getAllowExtractType().contains("phone")) {
                btnPhone.setVisibility(View.GONE);
            }

        }

        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppBoxWithDrawProxyActivity.startWitnDrawActivity(context, AppBoxWithDrawProxyActivity.type_withdraw_to_weixin, isvip, from);
            }
        });
        btnAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppBoxWithDrawProxyActivity.startWitnDrawActivity(context, AppBoxWithDrawProxyActivity.type_withdraw_to_alipay, isvip, from);
            }
        });
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppBoxWithDrawProxyActivity.startWitnDrawActivity(context, AppBoxWithDrawProxyActivity.type_withdraw_to_mobile, isvip, from);
            }
        });
        btnQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppBoxWithDrawProxyActivity.startWitnDrawActivity(context, AppBoxWithDrawProxyActivity.type_withdraw_to_qq, isvip, from);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The withdraw page's variant: the chosen item's amount and settings go to the withdraw
     * screen, and the channels named in excludeChannel ("wechat", "alipay", "phone", "qq") are not
     * offered. Shown before it is returned.
     */
    public static Dialog selectWithDrawType(final Context context, final String from, double cash, String type,
            String withdrawTips, String excludeChannel, String withdrawTips2, String tipsUrl, boolean showEtName,
            ArrayList<String> mutableFields, ArrayList<String> needFields) {
        // One Bundle is filled once and shared by every channel's click handler, so the same
        // values reach startWitnDrawActivity whichever channel is tapped.
        final Bundle extras = new Bundle();
        extras.putDouble("cash", cash);
        extras.putString("withdraw_type", type);
        extras.putString("withdraw_tips", withdrawTips);
        extras.putString("withdraw_tips2", withdrawTips2);
        extras.putString("tips_url", tipsUrl);
        extras.putBoolean("show_et_name", showEtName);
        extras.putStringArrayList("mutable_fields", mutableFields);
        extras.putStringArrayList("need_fields", needFields);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_select_pay_type);
        dialog.setCanceledOnTouchOutside(true);
        // The three arrays are parallel: index i pairs the exclude keyword, the button id and the
        // withdraw type. For example, i = 2 is "phone", R.id.phone and type_withdraw_to_mobile.
        // Reordering one array without the others would mismatch them.
        String[] channels = {"wechat", "alipay", "phone", "qq"};
        int[] ids = {R.id.weixin, R.id.alipay, R.id.phone, R.id.qq};
        final String[] types = {AppBoxWithDrawProxyActivity.type_withdraw_to_weixin, AppBoxWithDrawProxyActivity.type_withdraw_to_alipay,
                AppBoxWithDrawProxyActivity.type_withdraw_to_mobile, AppBoxWithDrawProxyActivity.type_withdraw_to_qq};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findViewById(ids[i]);
            // Matching is by substring, so excludeChannel "wechat,qq" hides WeChat and QQ, and
            // null hides none. Hidden buttons get no listener.
            if (excludeChannel != null && excludeChannel.contains(channels[i])) {
                button.setVisibility(View.GONE);
                continue;
            }
            // Copied into a final local so each anonymous listener captures its own type rather
            // than the loop index.
            final String withdrawType = types[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // isvip is always passed as false in this variant.
                    AppBoxWithDrawProxyActivity.startWitnDrawActivity(context, withdrawType, false, from, extras);
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * 群发不同类型
     */
    public static Dialog selectGroupSendingType(Context context, boolean isShowWeixin, String content, final DoubleBtnVerticalClickListener listener) {

        // Neither option dismisses the dialog, so the listener gets the click and must close the
        // returned dialog itself. Both handlers call listener without a null check, so it must not
        // be null.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_select_group_sending_type);
        dialog.setCanceledOnTouchOutside(true);
        View btnWeixin = dialog.findViewById(R.id.type_weixin);
        // false removes the WeChat option; the SMS option is always offered.
        btnWeixin.setVisibility(isShowWeixin ? View.VISIBLE : View.GONE);
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickTopBtn();
            }
        });
        View btnSms = dialog.findViewById(R.id.type_sms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickBottomBtn();
            }
        });
        TextView textDesc = (TextView) dialog.findViewById(R.id.text_desc);
        textDesc.setText(content);
        dialog.show();
        return dialog;
    }

    /**
     * Building this dialog has a side effect: a fixed value is put on the clipboard and a long
     * bug_redpacket_copy_qq toast is shown at once, before any click and every time it is called.
     */
    public static Dialog showBugTaskDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.bug_task_dialog);
        TextView btn = (TextView) dialog.findViewById(R.id.btn);
        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText("100000000");
        Toast.makeText(context, context.getString(R.string.bug_redpacket_copy_qq), Toast.LENGTH_LONG).show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * Shown at once. The only button dismisses and then opens AppBoxPropsActivity; back presses
     * and outside touches follow the Dialog defaults.
     */
    public static Dialog showBuyTicket(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.bug_ticket_dialog);
        TextView btn = (TextView) dialog.findViewById(R.id.btn);
        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, AppBoxPropsActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * Single-button form of showSingleImage. It returns nothing, and the callback runs before
     * dismiss().
     */
    public static void showSingleImageSingleBtn(Context context, int imageId, String btnText, final DialogSingleBtnClickListener
            dialogSingleBtnClickListener, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_single_img_single_btn);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        imageView.setImageResource(imageId);

        if (!TextUtils.isEmpty(btnText)) {
            TextView leftBtn = (TextView) dialog.findViewById(R.id.dialog_btn);
            leftBtn.setText(btnText);
            ViewHelper.setBackgroundSafely(leftBtn, R.drawable.ripple_bg);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogSingleBtnClickListener != null) {
                        dialogSingleBtnClickListener.onBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.btn_left).setVisibility(View.GONE);
        }

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }


    /**
     * Same wiring as showSingleImageSingleBtn, with the dialog_show_bind_wx_success layout.
     */
    public static void showBindWxSuccessDialog(Context context, int imageId, String btnText, final DialogSingleBtnClickListener
            dialogSingleBtnClickListener, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_bind_wx_success);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        imageView.setImageResource(imageId);

        if (!TextUtils.isEmpty(btnText)) {
            TextView leftBtn = (TextView) dialog.findViewById(R.id.dialog_btn);
            ViewHelper.setBackgroundSafely(leftBtn, R.drawable.ripple_bg);
            leftBtn.setText(btnText);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogSingleBtnClickListener != null) {
                        dialogSingleBtnClickListener.onBtnClick();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.btn_left).setVisibility(View.GONE);
        }

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    /**
     * Reports a show event right after show(). Each button reports a click labelled "btn" or
     * "close". The guide button tags the AppBoxBindWXActivity intent through setFrom before
     * starting it, then dismisses.
     */
    public static void showWXFlowFreeGuide(Context context, DialogInterface.OnDismissListener onDismissListener){
        final Dialog dialog = new Dialog(context,R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_wx_flow_guide);
        dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppBoxBindWXActivity.class);
                AppBoxBindWXActivity.setFrom(intent,"wx_introdutcion", null);
                context.startActivity(intent);
                dialog.dismiss();
                StatsReporter.reportLabelEvent("wx_introduction_page_click", "btn", null);
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatsReporter.reportLabelEvent("wx_introduction_page_click", "close", null);
            }
        });
        // A wrapper is always installed, so a null onDismissListener is simply skipped when the
        // dialog closes. Whichever button was used, the caller's listener receives the dismissed
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null){
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        dialog.show();
        StatsReporter.reportLabelEvent("wx_introduction_page_show",null, null);
    }

    public interface DialogSingleBtnClickListener {
        /**
         * The only abstract method, so simple dialogs implement just this one. bindingPhoneDialog
         * calls only the three-argument default, which does nothing unless it is overridden.
         */
        public void onBtnClick();

        /**
         * The phone dialog's confirm button, with the number and code typed into it.
         */
        default void onBtnClick(Dialog dialog, String phone, String code) {
        }
    }

    /**
     * The phone dialog's get-code button, with the number typed so far; the button shows the
     * countdown.
     */
    public interface DialogSendCodeListener {
        /**
         * phone is the raw text of the number field at click time; nothing here checks it for
         * emptiness or length.
         */
        void onBtnClick(TextView btnGetValidate, String phone);
    }

    /**
     * Asks for another phone number and its SMS code. Confirm hands both to listener and leaves
     * closing the dialog to it; get-code goes to sendCodeListener. Shown before it is returned.
     */
    public static Dialog bindingPhoneDialog(Context context, final DialogSingleBtnClickListener listener,
            final DialogSendCodeListener sendCodeListener) {
        // Both fields are read at click time, so an empty field reaches the listener as "". Both
        // listeners are called without null checks, so neither may be null. Neither button closes
        // the dialog.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_binding_phone);
        final TextView phone = (TextView) dialog.findViewById(R.id.account_edit);
        final TextView code = (TextView) dialog.findViewById(R.id.code_validate);
        final TextView getCode = (TextView) dialog.findViewById(R.id.btn_get_validate);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeListener.onBtnClick(getCode, phone.getText().toString());
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the three-argument onBtnClick, not the no-argument one.
                listener.onBtnClick(dialog, phone.getText().toString(), code.getText().toString());
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Used by selectGroupSendingType: clickTopBtn for the WeChat option, clickBottomBtn for SMS.
     */
    public interface DoubleBtnVerticalClickListener {
        void clickTopBtn();

        void clickBottomBtn();
    }
}
