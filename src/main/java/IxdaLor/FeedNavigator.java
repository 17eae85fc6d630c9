/*
 * Static entry points that turn feed, live, web and short-video clicks into screen launches or
 * local broadcasts. Several of them first set FeedHelper.feedLaunched and call RewardManager.
 * TabConfig decides whether a home tab is selected by broadcast or a separate activity is started.
 * UserManager's login state decides whether the live and web openers go to the login screen
 * instead, while openFeedDetail uses it only to choose whether reward tracking starts.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.l.a.feed.wyyl.FeedVideoDetailActivity;
import c.l.a.netease.activity.AudienceActivity;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;
import c.l.a.video.smallvideo.SmallVideoActivity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.video.smallvideo.videolist.SmallVideoListActivity;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.FeedNewsActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.ArrayList;

public class FeedNavigator {

    public static void openFeedDetail(Context context, String infoId, String infoType, String apkName, String sceneFrom, boolean ifNeedtoLogin) {
        // Only logged-in users get reward tracking: with a first-page tab configured, the existing
        // session's auto-stop is reset; otherwise a new read session starts for the "c.l.a"
        // source.
        if (UserManager.getInstance().isLoggedIn()) {
            if(TabConfig.hasKeyFirstPage()){
                FeedHelper.feedLaunched = true;
                RewardManager.resetAutoStop();
            } else {
                FeedHelper.feedLaunched = true;
                RewardManager.startReadSession("c.l.a", false);
            }
        }

        // The item carries an empty feed_id and if_back_feed_list false, and its url carries
        // infoType and apkName as query values.
        FeedHelper.FeedItem feedItem = new FeedHelper.FeedItem();
        feedItem.id = infoId;
        feedItem.feed_id="";
        feedItem.apkName = apkName;
        feedItem.infoType = infoType;
        feedItem.if_back_feed_list = false;
        feedItem.url = "http://www.feed.example?=it=" + infoType+"&p="+apkName;

        // Both "video" and "svideo" open the video detail screen; any other type, null included,
        // goes to the generic detail launcher.
        if ("video".equals(infoType)|| "svideo".equals(infoType)) {
            FeedVideoDetailActivity.startDetail(context, feedItem, sceneFrom, true);
        } else {
            FeedDetailLauncher.launch(context, feedItem, sceneFrom, true);
        }
    }

    public static void openFeedList(Context context) {
        // When the feed flow is a home tab, a local broadcast asks the home screen to switch to it
        // instead of starting a new activity; the reason extra names the tab.
        if(TabConfig.hasKeyFeedFlowHome()){
            Intent intent=new Intent();
            intent.setAction("action_novice_home_select_page");
            intent.putExtra("reason","key_feed_flow_home");//发送对应的tab类型
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else{
            // Reward auto-stop is reset only when a first-page tab exists; the feed list opens
            // either way.
            if(TabConfig.hasKeyFirstPage()){
                FeedHelper.feedLaunched = true;
                RewardManager.resetAutoStop();
            }
            FeedNewsActivity.enterNewsFeedListActivity(context);
        }

    }

    public static void openLivePage(Context context, String liveId, String pullUrl, String type, String image_url, String name, String productName, boolean isNeedLogin) {

        // A logged-out user gets only the login screen.
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = AppBoxLoginActivity.newIntent(context);
            context.startActivity(intent);
        }else {
            // image_url acts as a switch here: the literal "image", in any letter case, sends the
            // user to the mall tab instead of the live player.
            if ("image".equalsIgnoreCase(image_url)) {
                openLitemallHome(context);
            } else {
                Intent intent = new Intent(context, AudienceActivity.class);
                intent.putExtra("_id", liveId);
                intent.putExtra("pullUrl", pullUrl);
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                intent.putExtra("if_back_feed_list",false);
                intent.putExtra("product_name",productName);
                context.startActivity(intent);
            }
        }
    }

    /**
     * This sends the same action as openFeedList with the mall tab key; it only reaches receivers
     * registered with this app's LocalBroadcastManager.
     */
    public static void openLitemallHome(Context context){
        Intent intent=new Intent();
        intent.setAction("action_novice_home_select_page");
        intent.putExtra("reason","key_litemall");//发送对应的tab类型
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void openX5WebView(Context context, String url, String local_click_from, String scene_from, boolean need_login_between, String v_type) {


        // Login is enforced only when need_login_between is true; an empty or null url then opens
        // nothing.
        if (need_login_between && !UserManager.getInstance().isLoggedIn()) {
            Intent intent = AppBoxLoginActivity.newIntent(context);
            context.startActivity(intent);
        } else {
            if(!TextUtils.isEmpty(url)) {
                // uid and device_id are joined with "&" when a query already exists and with "?"
                // otherwise, e.g. "a?x=1" becomes "a?x=1&uid=...&device_id=...", while "a" becomes
                // "a?uid=...".
                if (url.contains("?")){
                url = url + "&uid=" + UserManager.getInstance().getUserId() + "&device_id=" + GlobalConfig.getInstance().getDeviceId();}
                else url = url+"?"+"uid=" + UserManager.getInstance().getUserId() + "&device_id=" + GlobalConfig.getInstance().getDeviceId();

                // Entry is reported for every v_type except "x5WebView".
                if (!"x5WebView".equals(v_type))
                    ReadTimeManager.reportEntry(local_click_from);

                X5WebViewActivity.startWebViewActivity(context, url, new X5WebViewActivity.StartPreCall() {
                    @Override
                    public void callIntent(Intent intent) {
                        // The hook adds a delayTime of 400 and stores scene_from under
                        // "local_click_from" and local_click_from under "channel_type".
                        if (intent != null) {
                            intent.putExtra("delayTime", 400);
                            intent.putExtra("local_click_from", scene_from);
                            intent.putExtra("channel_type", local_click_from);
                        }
                    }
                });
            }
        }
    }

    public static void openSmallVideo(Context context, int index, ArrayList<VideoAdEntity> mDatas) {
        SmallVideoActivity.start(context, index, mDatas, "video_new_home_card");
    }

    public static void openSmallVideoHome(Context context) {
        // Flags A, B and E, and any unknown or null flag, open the pager at index 0 with no data;
        // only D opens the list screen.
        if("A".equalsIgnoreCase(AppConfigManager.getInstance().getNewShortVideoFlag()) || "B".equalsIgnoreCase(AppConfigManager.getInstance().getNewShortVideoFlag())){
            SmallVideoActivity.start(context, 0, null, "video_new_home_card");
        }else if("D".equalsIgnoreCase(AppConfigManager.getInstance().getNewShortVideoFlag())){
            SmallVideoListActivity.start(context);//打开list的短视频列表
        }else if("E".equalsIgnoreCase(AppConfigManager.getInstance().getNewShortVideoFlag())){
            SmallVideoActivity.start(context, 0, null, "video_new_home_card");
        }else {
            SmallVideoActivity.start(context, 0, null, "video_new_home_card");
        }
    }

}
