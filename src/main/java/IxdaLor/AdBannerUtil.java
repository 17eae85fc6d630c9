package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

/**
 * Carries out the action of a tapped banner of the share page.
 */
public class AdBannerUtil {

    /**
     * Actions that need an account send a logged-out user to the login screen first. Image banners
     * and unknown types do nothing.
     */
    public static void handleBannerClick(Activity activity, BannerAction banner) {
        if (!UserManager.getInstance().isLoggedIn() && !TextUtils.equals("image", banner.getType()) && banner.isActionNeedLogin()) {
            activity.startActivity(AppBoxLoginActivity.newIntent(activity));
            return;
        }
        switch (banner.getType()) {
            case "client":
                if (TextUtils.equals("AppBoxHomeActivity-red_envelope", banner.getAction())) {
                    Intent intent = new Intent();
                    intent.setAction("action_home_select_page");
                    intent.putExtra("reason", "reason_select_tab_redpack");
                    LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
                    activity.finish();
                }
                break;
            case "webview":
                X5WebViewActivity.startWebViewActivity(activity, banner.getAction());
                break;
            default:
                break;
        }
    }
}
