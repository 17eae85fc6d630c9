package c.l.a.views.customviews;

import IxdaLor.UserManager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.DialogUtil;

/**
 * 游客账号的提示：登录后才能提现、领奖
 */
public class TravelDialogHelper {

    public static void showLoginDialog(final Activity activity) {
        show(activity, activity.getString(R.string.travel_login_content));
    }

    /**
     * 首页启动时提示一次
     */
    public static void showDialog(AppBoxHomeActivity activity) {
        UserManager.showTravelDialog = false;
        show(activity, activity.getString(R.string.travel_home_content));
    }

    private static void show(final Activity activity, String content) {
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = DialogUtil.getDialogType2(activity, R.drawable.excl_point_icon, "", content,
                activity.getString(R.string.travel_login_btn), activity.getString(R.string.travel_later_btn), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        activity.startActivity(AppBoxLoginActivity.newIntent(activity));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                    }
                });
        dialog[0].show();
    }
}
