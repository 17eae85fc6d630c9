/*
 * Runs a chain of novice guides held in AppConfig2.noviceGuideList. scheduleNextGuide posts
 * message 0 to a GuideHandler, which starts NoviceGuideActivity from the host context.
 * showNextGuide routes the first item by its kind, type and matching feed target, then removes it
 * and schedules the next item, except after the types ssgames, buys_detail and apps. The singleton
 * and its handler are shared, and the handler holds the home activity only weakly.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.NoviceGuideActivity;

import java.lang.ref.WeakReference;

/**
 * Steps through AppConfig2.noviceGuideList one item at a time: scheduleNextGuide opens
 * NoviceGuideActivity, and showNextGuide carries out the first item and removes it.
 */
public class NoviceGuideManager {
    private static NoviceGuideManager instance;
    /**
     * Zero-length array used only as the monitor for the double-checked creation in getInstance.
     */
    private static final byte[] LOCK = new byte[0];

    public static NoviceGuideManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NoviceGuideManager();
                }
            }
        }
        return instance;
    }

    public NoviceGuideManager() {
        // new Handler() binds to the calling thread's Looper, so the first getInstance call must
        // come from a thread that has one. The handler's home activity is refreshed each time a
        // guide is scheduled.
        handler = new GuideHandler(AppBoxHomeActivity.getHomeActivity());
    }

    /**
     * One handler for the instance; its messages are handled on the Looper of the thread that
     * built the manager.
     */
    private GuideHandler handler;

    /**
     * Does nothing when no guide is pending. Otherwise it points the handler at the current home
     * activity and posts message 0 after 1 ms, so the activity opens in a later pass of the
     * handler's loop, not inside the caller.
     */
    public void scheduleNextGuide() {
        if (AppConfig2.hasPending()) {
            handler.activityRef = new WeakReference<Activity>(AppBoxHomeActivity.getHomeActivity());
            handler.sendEmptyMessageDelayed(0, 1L);
            String key_bucket_flag = ExchangeRate.getInstance().getBucketFlag();
            String key_mission_count = key_bucket_flag + "  " + AppConfig2.noviceGuideList.size();
        }
    }

    /**
     * Static nested class, so it holds no reference to the manager; the activity is held weakly so
     * a queued message does not keep it alive.
     */
    static class GuideHandler extends Handler {
        private WeakReference<Activity> activityRef;

        private GuideHandler(Activity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped and no guide screen opens
            // for it.
            if (msg.what == 0) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activityRef.get(), NoviceGuideActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application-level host context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppBoxApplication.getHostContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * Acts only on the first item and does nothing when the list is empty. The target is looked up
     * through FeedNavigationManager.
     */
    public void showNextGuide(Context context) {
        // The first item is read here but removed only after its action has been dispatched
        // further down.
        if (AppConfig2.hasPending()) {
            NoviceItem item = AppConfig2.noviceGuideList.get(0);
            // The two branches route the same way, except that without the key first page a kind 1
            // item with a target also depends on whether the feed loaded.
            if (TabConfig.hasKeyFirstPage()) {
                FeedNavigationManager.GuideItem target = FeedNavigationManager.getInstance().findItemByType(item.getType());
                // The item's extra tag is copied to the target only when both exist, before the
                // click handler sees the target.
                if (target != null && !TextUtils.isEmpty(item.getExtraTag())) {
                    target.setExtraTag(item.getExtraTag());
                }
                // Kind 1 and kind 2 have routes; any other kind does nothing, but the item is
                // still removed below.
                switch (item.getKind()) {
                    case 1:
                        if (target != null) {
                            BannerClickHandler.handleClick(target, context, 0, "home_novice");
                        } else if (StringUtils.isEqual(item.getType(), "apps")) {
                            AppBoxHomeActivity.getHomeActivity().performAppClickItem(item.getAppId());
                        } else {
                            // With no target and a type other than apps, the home screen is asked
                            // through a local broadcast to select a page, with the type as its
                            // reason.
                            Intent intent = new Intent();
                            intent.setAction("action_novice_home_select_page");
                            intent.putExtra("reason", item.getType());
                            LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
                        }
                        break;
                    case 2:
                        if (target != null) {
                            BannerClickHandler.handleClick(target, context, 0, "home_novice");
                        } else if (StringUtils.isEqual(item.getType(), "news")) {
                            AppBoxHomeActivity.getHomeActivity().performFeedClickItem();
                        } else if (StringUtils.isEqual(item.getType(), "buys")) {
                            AppBoxHomeActivity.getHomeActivity().performMallClickItem();
                        }
                        break;
                    default:
                        break;
                }

                // The list is checked again before remove(0), because List.remove on an empty list
                // throws IndexOutOfBoundsException.
                if (AppConfig2.hasPending()) {
                    AppConfig2.noviceGuideList.remove(0);
                    // After ssgames, buys_detail or apps the chain stops here, and the items still
                    // left stay in the list.
                    if (!item.getType().equals("ssgames") && !item.getType().equals("buys_detail") && !item.getType().equals("apps")) {
                        scheduleNextGuide();
                    }
                }
            } else {
                // Same lookup and tag copy as the branch above.
                FeedNavigationManager.GuideItem target = FeedNavigationManager.getInstance().findItemByType(item.getType());
                if (target != null && !TextUtils.isEmpty(item.getExtraTag())) {
                    target.setExtraTag(item.getExtraTag());
                }
                switch (item.getKind()) {
                    case 1:
                        if (target != null) {
                            // If the feed has not loaded, the click is skipped and every remaining
                            // guide is discarded, so the next pending check decides whether
                            // anything more happens.
                            if (AppBoxHomeActivity.getHomeActivity().feedLoadSuccess()) {
                                BannerClickHandler.handleClick(target, context, 0, "home_novice");
                            } else {
                                AppConfig2.noviceGuideList.clear();
                            }
                        } else if (StringUtils.isEqual(item.getType(), "apps")) {
                            AppBoxHomeActivity.getHomeActivity().performAppClickItem(item.getAppId());
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("action_novice_home_select_page");
                            intent.putExtra("reason", item.getType());
                            LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
                        }
                        break;
                    // Kind 2 follows the same routing as in the branch above.
                    case 2:
                        if (target != null) {
                            BannerClickHandler.handleClick(target, context, 0, "home_novice");
                        } else if (StringUtils.isEqual(item.getType(), "news")) {
                            AppBoxHomeActivity.getHomeActivity().performFeedClickItem();
                        } else if (StringUtils.isEqual(item.getType(), "buys")) {
                            AppBoxHomeActivity.getHomeActivity().performMallClickItem();
                        }
                        break;
                    default:
                        break;
                }

                // Same removal and stop rule as above, which now also covers the case where the
                // list was just cleared.
                if (AppConfig2.hasPending()) {
                    AppConfig2.noviceGuideList.remove(0);
                    if (!item.getType().equals("ssgames") && !item.getType().equals("buys_detail") && !item.getType().equals("apps")) {
                        scheduleNextGuide();
                    }
                }
            }
        }
    }
}
