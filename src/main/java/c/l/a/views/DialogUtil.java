/*
 * Builds dialogs in the BaseDialog style from two layouts: a one-button form and a two-button
 * form, each with a head image, a title hidden when empty, and content text. The other factories
 * are presets over these two, and every factory returns the dialog without showing it, so callers
 * must call show(). Null listeners are skipped. showInfoProtectedDialog swaps the plain content
 * for styled text whose two bracketed names are tappable links, each reporting its own id.
 */
package c.l.a.views;

import IxdaLor.ViewHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

public class DialogUtil {
    /**
     * bg is a drawable resource id. The button listener only forwards the click and does not
     * dismiss, so the callback must dismiss the dialog if it should close. With a null listener, a
     * tap on the button does nothing.
     */
    public static Dialog getDialogType1(Context context, int bg, String title, String content, String btnText, DialogInterface.OnDismissListener onDismissListener, final OnSingleBtnClickListener onSingleBtnClickListener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.appbox_dialog_type_1);
        ((ImageView) dialog.findViewById(R.id.dialog_type_1_head_img)).setImageResource(bg);
        ((TextView) dialog.findViewById(R.id.dialog_type_1_content)).setText(content);
        TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
        // TextUtils.isEmpty is true for both null and "", so either value hides the title.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        TextView btn = (TextView) dialog.findViewById(R.id.dialog_type_1_btn);
        ViewHelper.setBackgroundSafely(btn, R.drawable.ripple_bg);
        btn.setText(btnText);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        if (onSingleBtnClickListener != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSingleBtnClickListener.onSingleBtnClick();
                }
            });
        }
        return dialog;
    }

    /**
     * The two-button layout reuses the type 1 ids for its head image and content. An empty btnTop
     * hides the top button, while the bottom button is always shown, even with empty text. As in
     * type 1, neither click listener dismisses the dialog.
     */
    public static Dialog getDialogType2(Context context, int bg, String title, String content, String btnTop, String btnBottom, DialogInterface.OnDismissListener onDismissListener, View.OnClickListener onClickTop, View.OnClickListener onClickBottom) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.appbox_dialog_type_2);
        ((ImageView) dialog.findViewById(R.id.dialog_type_1_head_img)).setImageResource(bg);
        ((TextView) dialog.findViewById(R.id.dialog_type_1_content)).setText(content);
        TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        TextView top = (TextView) dialog.findViewById(R.id.btn_top);
        TextView bottom = (TextView) dialog.findViewById(R.id.btn_bottom);
        if (TextUtils.isEmpty(btnTop)) {
            top.setVisibility(View.GONE);
        } else {
            top.setVisibility(View.VISIBLE);
            top.setText(btnTop);
        }
        bottom.setText(btnBottom);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        if (onClickTop != null) {
            top.setOnClickListener(onClickTop);
        }
        if (onClickBottom != null) {
            bottom.setOnClickListener(onClickBottom);
        }
        return dialog;
    }

    /**
     * The two-button dialog without head image or title, as the mobile-data prompt uses it.
     */
    public static Dialog getNetworkDialogType(Context context, String content, String btnTop, String btnBottom, DialogInterface.OnDismissListener onDismissListener, View.OnClickListener onClickTop, View.OnClickListener onClickBottom) {
        // Passing "" as the title hides the title row.
        Dialog dialog = getDialogType2(context, R.drawable.excl_point_icon, "", content, btnTop, btnBottom, onDismissListener, onClickTop, onClickBottom);
        return dialog;
    }

    public interface OnSingleBtnClickListener {
        void onSingleBtnClick();
    }

    /**
     * Asks to turn the app's notifications on; the button runs onClickSetting.
     */
    public static Dialog getDialogSystemSettingsNotification(Context context, View.OnClickListener onClickSetting) {
        // The empty top text hides the top button, leaving a single settings button. No dismiss
        // listener is set.
        return getDialogType2(context, R.drawable.excl_point_icon, "开启通知", "打开通知，及时收到红包和奖励提醒", "", "去设置", null, null, onClickSetting);
    }

    /**
     * Tells that a system app can not be uninstalled here.
     */
    public static Dialog getDialogUninstall(Context context, String appName, OnSingleBtnClickListener onSingleBtnClickListener) {
        // Uses the one-button form with the title hidden; the app name is put at the front of the
        // message.
        return getDialogType1(context, R.drawable.excl_point_icon, "", appName + "是系统应用，请到系统设置中卸载", "知道了", null, onSingleBtnClickListener);
    }

    /**
     * The first-run dialog about the user agreement (link 1) and the privacy policy (link 2).
     * Agreeing dismisses it; declining dismisses it without its dismiss listener and closes the
     * screen.
     */
    public static Dialog showInfoProtectedDialog(final Activity activity, final OnUserDialogClickListener listener) {
        String agreement = "《用户协议》";
        String privacy = "《隐私政策》";
        String text = "欢迎使用！我们非常重视您的个人信息和隐私保护。请您仔细阅读" + agreement + "和" + privacy + "，同意后开始使用我们的服务。";
        SpannableString content = new SpannableString(text);
        // Each bracketed name occurs once in text, so indexOf finds it. Worked example: 《用户协议》
        // starts at index 29 and the span covers 29 to 35. The "和" sits at 35, so 《隐私政策》 covers 36
        // to 42. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        int start = text.indexOf(agreement);
        content.setSpan(new UserLinkSpan(listener, 1), start, start + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = text.indexOf(privacy);
        content.setSpan(new UserLinkSpan(listener, 2), start, start + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The button listeners must reach the dialog, which does not exist yet when they are
        // created. The one-element array lets them read it once the next statement has assigned
        // it; taps can only come after that.
        final Dialog[] holder = new Dialog[1];
        // Content is "" here and replaced below with the linked text. The top button declines and
        // the bottom button agrees. Because no dismiss listener is passed, the null set on decline
        // clears any listener the caller adds after this method returns, so that listener runs
        // only on agreement.
        holder[0] = getDialogType2(activity, R.drawable.excl_point_icon, "用户协议和隐私政策", "", "不同意", "同意并继续", null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        holder[0].setOnDismissListener(null);
                        holder[0].dismiss();
                        activity.finish();
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        holder[0].dismiss();
                    }
                });
        TextView contentText = (TextView) holder[0].findViewById(R.id.dialog_type_1_content);
        contentText.setText(content);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Back presses and outside taps cannot close it, so the user has to press one of the two
        // buttons.
        holder[0].setCancelable(false);
        return holder[0];
    }

    public interface OnUserDialogClickListener {
        /**
         * id is 1 for the user agreement link and 2 for the privacy policy link.
         */
        void onUserAgreementClick(int id);
    }

    /**
     * Each span keeps the id it reports. With a null listener, a tap on the link does nothing.
     */
    static class UserLinkSpan extends ClickableSpan {
        private final OnUserDialogClickListener listener;
        private final int id;

        UserLinkSpan(OnUserDialogClickListener listener, int id) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onUserAgreementClick(id);
            }
        }
    }
}
