/*
 * Fetches a pop-up message, keeps the latest one in static state and shows it as an image dialog
 * when a page asks for it. requestPopMessage stores the message from a successful reply.
 * showPopMessage checks that a message is pending, complete, not already showing and meant for the
 * calling position, then builds the dialog. Tapping the image routes by the message type, any
 * dismissal clears the stored message, and showing it sends the "finished" state through
 * requestPopMessage.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import c.l.a.R;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppBoxWalletBalanceActivity;
import c.l.a.views.AppBoxWithdrawActivityNew1;
import c.l.a.views.x5webkit.X5WebViewActivity;

import org.json.JSONObject;

public class PopMessageHelper {


    /**
     * Latest message from a reply with code 1; a newer reply overwrites it, and clearPopMessage
     * empties it.
     */
    private static PopMessage popMessage;

    /**
     * Keeps dialogs from stacking: set when one is shown, cleared on dismiss.
     */
    private static boolean popMessageShowing = false;

    static class PopMessage {

        String type;
        String url;
        String img;
        String position;

        private PopMessage() {}

        @Override
        public String toString() {
            return "type=" + type + "   url=" + url + "   img=" + img+"   position="+position;
        }
    }

    /**
     * state is sent with the user id. Replies to the "finished" state are ignored.
     */
    public static void requestPopMessage(final String state) {
        String userId = UserManager.getInstance().getUserId();
        ApiClient.getInstance().api.fetchPopMessage(UserManager.getInstance().getUserId(), state).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                if ("finished".equals(state)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 1 replaces the stored message. A missing data object throws inside
                    // the try and leaves the old message in place.
                    if (code == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String type = dataObject.optString("type");
                        String url = dataObject.optString("url");
                        String img = dataObject.optString("img");
                        String position = dataObject.optString("position");
                        popMessage = new PopMessage();
                        popMessage.type = type;
                        popMessage.url = url;
                        popMessage.img = img;
                        popMessage.position = position;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int codeError, String result) {
            }
        });
    }

    /**
     * Resetting both fields lets the next fetched message show.
     */
    public static void clearPopMessage() {
        popMessage = null;
        popMessageShowing = false;
    }

    /**
     * fromPosition names the calling page and must not be null, since equals is called on it.
     */
    public static void showPopMessage(final Context context,String fromPosition) {
        if (popMessage == null) {
            return;
        }
        if (TextUtils.isEmpty(popMessage.type) || TextUtils.isEmpty(popMessage.img)) {
            return;
        }
        if (popMessageShowing) {
            return;
        }
        if (context == null) {
            return ;
        }
        // Shown when the caller's position matches, when the message targets "main", or when
        // called from "webView". For example, a message for "task" requested from "video" is
        // skipped, but the same call from "webView" shows it.
        if (!fromPosition.equals(popMessage.position) && !popMessage.position.equals("main") && !fromPosition.equals("webView")) {
            return;
        }
        // Marked before the dialog is built, so any further call returns early until dismissal.
        popMessageShowing = true;

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.comm_pop_message_dialog);
        ImageView icon = dialog.findViewById(R.id.icon);
        ImageLoader2.display(icon, popMessage.img, R.drawable.feed_default_bg);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // withdraw and balance require a login and otherwise open the login screen; h5
                // opens the message URL; red_flow_task sends a local broadcast. Other types only
                // close the dialog.
                switch (popMessage.type) {
                    case "withdraw":
                        if (UserManager.getInstance().isLogin()) {
                            AppBoxWithdrawActivityNew1.startWithDrawActivity(context,"CommPopMessage");
                        } else {
                            context.startActivity(AppBoxLoginActivity.newIntent(context));
                        }
                        break;
                    case "balance":
                        if (UserManager.getInstance().isLogin()) {
                            context.startActivity(new Intent(context, AppBoxWalletBalanceActivity.class));
                        } else {
                            context.startActivity(AppBoxLoginActivity.newIntent(context));
                        }
                        break;
                    case "h5":
                        X5WebViewActivity.startWebViewActivity(context, popMessage.url);
                        break;
                    case "red_flow_task":
                        Intent selectPageIntent = new Intent();
                        selectPageIntent.setAction("action_novice_home_select_page");
                        selectPageIntent.putExtra("reason","key_red_packet");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(selectPageIntent);
                        break;
                }
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Closing by the close button or by an image tap ends here and clears the stored message.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearPopMessage();
            }
        });
        dialog.show();
        // Reports the finished state right after showing; the early return in requestPopMessage
        // drops its reply.
        requestPopMessage("finished");
    }
}
