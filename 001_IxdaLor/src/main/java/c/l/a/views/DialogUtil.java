package c.l.a.views;

import IxdaLor.ViewHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

public class DialogUtil {
    public static Dialog getDialogType1(Context context, int bg, String title, String content, String btnText, DialogInterface.OnDismissListener onDismissListener, final OnSingleBtnClickListener onSingleBtnClickListener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.appbox_dialog_type_1);
        ((ImageView) dialog.findViewById(R.id.dialog_type_1_head_img)).setImageResource(bg);
        ((TextView) dialog.findViewById(R.id.dialog_type_1_content)).setText(content);
        TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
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
        Dialog dialog = getDialogType2(context, R.drawable.excl_point_icon, "", content, btnTop, btnBottom, onDismissListener, onClickTop, onClickBottom);
        return dialog;
    }

    public interface OnSingleBtnClickListener {
        void onSingleBtnClick();
    }
}
