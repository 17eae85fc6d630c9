/*
 * Shows a small popup beside a feed item that lets a logged-in user mark it as not interesting or
 * close it. A logged-out user is sent to the login screen instead, and a null item or inner item
 * ends the call with nothing shown. Choosing dislike closes the popup, logs a tracking event with
 * the item's id, ll_sid and title, and sends an in-process broadcast carrying the list position
 * and id. The close button only dismisses the popup.
 */
package IxdaLor;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxLoginActivity;

import java.util.HashMap;

public class FeedDislikePopup {

    public static void showDislikePopup(View view, final int position, final FeedAdItem feedItem) {
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = AppBoxLoginActivity.newIntent(view.getContext());
            // NEW_TASK lets startActivity succeed even when the view's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return;
        }
        if (feedItem == null || feedItem.feedItem == null) {
            return;
        }
        View contentView = View.inflate(view.getContext(), R.layout.feed_del_pop_content, null);

        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        int height = view.getContext().getResources().getDisplayMetrics().heightPixels;
        // 位于屏幕上半部分时弹窗显示在下方
        boolean isBottom = locations[1] < (height / 2);
        // Example: on a 1920-pixel-tall screen an anchor at window y 700 is under 960, so 1 goes
        // to both the constructor and setPosition; at y 1200 both get 0.
        PopupBuilder popup = new PopupBuilder(view.getContext(), isBottom ? 1 : 0)
                .setContentView(contentView)
                .setBackgroundColor(view.getContext().getResources().getColor(R.color.white))
                .setAnchorView(view)
                .setDimColor(Color.argb(0x63, 0, 0, 0))
                .setPosition(locations[1] < (height / 2) ? 1 : 0)
                .setOutsideTouchable(true)
                .setAnimationEnabled(false)
                .show();
        // The anonymous listeners below capture this final copy.
        final PopupBuilder finalPopup = popup;
        ((LinearLayout) contentView.findViewById(R.id.tv_dislike)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPopup.dismiss();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("infoId", feedItem.feedItem.id);
                params.put("ll_sid", feedItem.feedItem.ll_sid);
                params.put("title", feedItem.feedItem.title);
                EventTracker.onEvent("feed_dis_interest", params);
                Intent intent = new Intent();
                // LocalBroadcastManager delivers action_del_feed only to receivers registered in
                // this process, with the caller's position and infoId as extras.
                intent.setAction("action_del_feed");
                intent.putExtra("position", position);
                intent.putExtra("infoId", feedItem.feedItem.id);
                LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
            }
        });
        ((ImageView) contentView.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPopup.dismiss();
            }
        });
    }

}
