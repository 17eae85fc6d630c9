/*
 * Builds, shows and returns modal ad dialogs from fixed layouts in the ad_base_dialog style. Each
 * method fills or hides its text and icon views and wires the buttons to dismiss the dialog, then
 * either notify an optional listener or, in the open-app dialog, act directly. The open-app dialog
 * maps a click type to a URL scheme, a package name and a not-installed message. When its open
 * button is tapped, it checks whether that package is installed, records the jump with the
 * tracker, and then launches a VIEW intent or shows a toast. No state is shared between calls;
 * each dialog's views and callbacks live only in its own anonymous click handlers.
 */
package com.lannevel.adx.sdk.ad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.model.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.utils.PackageUtils;

public class DialogHelper {

    public static Dialog showConfirmDialog(Context context, String hint, String leftText, String rightText, DialogBtnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ad_base_dialog);
        // Because the dialog is not cancelable, back presses and outside touches do nothing.
        // Unless the caller dismisses the returned dialog, it closes only through a button, so the
        // listener always gets exactly one of its two callbacks.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ad_dialog_confirm);

        TextView hintTxt = (TextView)dialog.findViewById(R.id.confirm_hint);
        TextView btnLeft = (TextView)dialog.findViewById(R.id.btn_left);
        TextView btnRight = (TextView)dialog.findViewById(R.id.btn_right);
        // A null or empty hint hides the view, so the layout collapses instead of showing a blank
        // line.
        if(TextUtils.isEmpty(hint)) {
            hintTxt.setVisibility(View.GONE);
        } else {
            hintTxt.setVisibility(View.VISIBLE);
            hintTxt.setText(hint);
        }
        btnLeft.setText(leftText);
        btnRight.setText(rightText);

        // Copied into a final local so the anonymous click handlers can capture it.
        final DialogBtnClickListener dialogBtnClickListener = listener;
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the listener runs. With
                // a null listener the button just closes the dialog.
                dialog.dismiss();
                if(dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    public interface DialogSingleBtnClickListener {
        void onBtnClick();
        void onBtnClick(Dialog dailog, String btnText, String showText);
    }

    public interface DialogSendCodeListener {
        void onBtnClick(TextView view, String phone);
    }

    public interface DialogWatchVideoClickListener {
        void onBtnClick();
    }

    /**
     * 展示有左右2个操作按钮的Dialog
     */
    public static Dialog showLeftAndRightBtnDialog(final Context context,
                                                   String contentText,
                                                   String descText,
                                                   String leftBtnText,
                                                   String rightBtnText,
                                                   int icon,
                                                   DialogInterface.OnDismissListener onDismissListener,
                                                   final DialogBtnClickListener dialogBtnClickListener) {
        // This dialog keeps the default cancelable setting, unlike showConfirmDialog. Back can
        // therefore close it without either button callback, and onDismissListener is the way to
        // observe every close.
        final Dialog dialog = new Dialog(context, R.style.ad_base_dialog);
        dialog.setContentView(R.layout.ad_dialog_show_left_and_right_btn);
        TextView contentTxt = (TextView)dialog.findViewById(R.id.content_text);
        TextView btnLeft = (TextView)dialog.findViewById(R.id.btn_left);
        RippleSupport.setRipple(btnLeft, R.drawable.ad_ripple_bg);
        TextView btnRight = (TextView)dialog.findViewById(R.id.btn_right);
        RippleSupport.setRipple(btnRight, R.drawable.ad_ripple_bg);
        if(TextUtils.isEmpty(contentText)) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(contentText);
        }
        btnLeft.setText(leftBtnText);
        btnRight.setText(rightBtnText);


        TextView descTxt = (TextView)dialog.findViewById(R.id.desc);
        if(TextUtils.isEmpty(descText)) {
            descTxt.setVisibility(View.GONE);
        } else {
            descTxt.setVisibility(View.VISIBLE);
            descTxt.setText(descText);
        }


        ImageView iconImg = (ImageView)dialog.findViewById(R.id.icon);
        // Both -1 and 0 mean no icon: passing 0 hides the ImageView instead of calling
        // setImageResource(0).
        if(icon != -1 && icon != 0) {
            iconImg.setVisibility(View.VISIBLE);
            iconImg.setImageResource(icon);
        } else {
            iconImg.setVisibility(View.GONE);
        }


        // A null listener leaves the dialog's dismiss handling unchanged.
        if(onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Each button press first dismisses the dialog, then calls exactly one of these methods.
     */
    public interface DialogBtnClickListener {
        void clickLeftBtn();
        void clickRightBtn();
    }

    /**
     * 跳转到微信或者支付宝
     */
    public static Dialog showOpenWechatDialog(final Context context, int clickType, final AdItem.Bid bid) {
        final Dialog dialog = new Dialog(context, R.style.ad_base_dialog);
        dialog.setContentView(R.layout.ad_dialog_open_app);
        TextView hintTxt = (TextView) dialog.findViewById(R.id.number_copied_hint);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.btn_left);
        final TextView openBtn = (TextView) dialog.findViewById(R.id.btn_right);

        // All three are assigned on every branch, so the open handler can capture them as finals.
        final String scheme;
        final String packageName;
        final int notInstalledTips;
        // Only 10 and 11 select their own targets; every other value, 12 included, falls to the
        // last branch. For example, 12 sets its own hint but keeps the layout's default button
        // background, while any other value also sets a background.
        if(clickType == 10) {
            hintTxt.setText(R.string.ad_video_alipay_copied);
            openBtn.setBackgroundResource(R.drawable.ad_dialog_open_alipay_btn);
            scheme = "alipayre://";
            packageName = "com.eg.android.AlipayGphone";
            notInstalledTips = R.string.ad_video_alipay_not_installed;

        } else if(clickType == 11) {
            hintTxt.setText(R.string.ad_video_qq_copied);
            openBtn.setBackgroundResource(R.drawable.ad_dialog_open_qq_btn);
            // The chat id is read from the first asset of the bid's native ad, so this branch
            // needs a bid with at least one asset.
            scheme = "mqqwpa://im/chat?chat_type=wpa&uin="+ ((AdItem.Bid.Admnative.Assets) bid.getAdmnative().getAssets().get(0)).getWechat();
            packageName = "com.tencent.mobileqq";
            notInstalledTips = R.string.ad_video_qq_not_installed;

        } else {

            if(clickType == 12) {
                hintTxt.setText(R.string.ad_video_wepub_copied);
            } else {
                hintTxt.setText(R.string.ad_video_wechat_copied);
                openBtn.setBackgroundResource(R.drawable.ad_dialog_open_wechat_btn);
            }

            scheme = "weixin://";
            packageName = "com.tencent.mm";
            notInstalledTips = R.string.ad_video_wechat_not_installed;

        }

        final String finalScheme = scheme;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Installation is checked at tap time rather than when the dialog is built, so an
                // app installed while the dialog is open is found.
                boolean packageInstalled = PackageUtils.checkAppInstalled(context, packageName);
                // The jump is recorded with 1 for installed and -1 for not installed, before any
                // launch or toast.
                LiquidAdTracker.jump(bid, "", finalScheme, 0, packageInstalled?1:-1);
                if (packageInstalled) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(finalScheme);
                    intent.setData(content_url);
                    intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                    if (context instanceof Activity) {
                        context.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    // The message is the one chosen for this click type above.
                    Toast.makeText(context, context.getText(notInstalledTips), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Showing a window for a finishing Activity fails, so show is skipped then. The dialog is
        // still returned, unshown.
        if(!((Activity )context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


}
