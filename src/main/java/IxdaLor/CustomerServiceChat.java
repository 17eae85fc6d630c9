/*
 * Exposes a JavaScript bridge that lets a page in an X5 WebView read user and client data, open
 * native screens, start Meiqia customer-service chats, share content, launch or download plugin
 * apps, show reward video ads, and pick and upload images. Methods that need the hosting Activity
 * resolve it through a WeakReference, and most UI work is posted with runOnUiThread because bridge
 * calls do not arrive on the main thread. Results reach the page in two ways: as return values of
 * bridge methods, or later through webviewLoadJs, which wraps a script in try/catch and evaluates
 * it in the held WebView. Image upload has two steps: getImageFileToJs stores the target URL and
 * crop flag and opens a picker, and the host then passes the chosen file to uploadImage, which
 * posts a multipart form and hands the server reply to window.getResultToJs. Several public flags
 * are only written here, by page calls.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.saisai.activity.PlayGameActivity;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.ApkDownloadManagerActivity;
import c.l.a.views.AppBoxFeedbackActivity;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppBoxWalletBalanceActivity;
import c.l.a.views.AppBoxWithdrawActivityNew1;
import c.l.a.views.AppShareBaseActivity;
import c.l.a.views.AppWakeDiscipleUpActivity;
import c.l.a.views.MinGameLandscapeX5Activity;
import c.l.a.views.customviews.DialogHelper;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.meiqia.core.MQScheduleRule;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceChat {

    /**
     * The WebView that backPage, canBack and webviewLoadJs act on. It is null when the
     * one-argument constructor is used, and then those methods do nothing or return false.
     */
    WebView webView;
    /**
     * Held weakly so the bridge does not keep the Activity alive. get() returns null once the
     * Activity is collected, which is why most methods check for null before they use it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first startVibrator call and reused after that. cancelVibrator does nothing
     * while this is still null.
     */
    private Vibrator vibrator;
    /**
     * Taken from the "url" key passed to getImageFileToJs and used as the POST target in
     * uploadImage. It keeps the last value until the page picks another image.
     */
    public String imageUploadUrl;
    /**
     * When this is non-blank, uploadImage compresses the image at this path instead of the path of
     * the File it receives. Nothing in this class assigns it.
     */
    public String imagePath;
    public String cropImagePath;
    /**
     * Forwarded as the "local_click_from" extra by the x5_webview and fish_man branches of
     * goToPage. It stays null when either of the first two constructors is used.
     */
    String localClickFrom;
    /**
     * Written only by setResumePauseListener, where a nonzero argument from the page turns it on.
     */
    public boolean resumePauseEnabled = false;
    public boolean needCrop = false;
    /**
     * Written only by setInterceptorBack.
     */
    public boolean interceptorBack = false;
    /**
     * showBackDialog, backDialogTitle and backDialogMsg are written together by setShowBackDialog
     * from one JSON argument.
     */
    public boolean showBackDialog = false;
    public String backDialogTitle;
    public String backDialogMsg;
    private Toast toast;
    /**
     * Passed unchanged to every reward video load. It stays null until either setRewardCallback or
     * setOnRewardAdListener assigns it, and the later of the two calls wins.
     */
    AdController.RewardListener rewardCallback;
    /**
     * Native collaborator that receives title-visibility and user-info register calls. Calls
     * routed to it do nothing while it is null.
     */
    UserInfoListener userInfoListener;
    /**
     * Reflects the most recent registerUserInfoListener or unRegisterUserInfoListener call,
     * whether or not a listener is attached.
     */
    public boolean userInfoRegistered = false;

    /**
     * Without a WebView, backPage and canBack have no effect and every script callback sent
     * through webviewLoadJs is dropped.
     */
    public CustomerServiceChat(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public CustomerServiceChat(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    /**
     * Use this form when pages opened from goToPage should carry a click-origin value.
     */
    public CustomerServiceChat(Activity activity, WebView webView, String localClickFrom) {
        activityRef = new WeakReference<>(activity);
        this.webView = webView;
        this.localClickFrom = localClickFrom;
    }

    /**
     * 获取用户信息
     *
     * @return json
     */
    @JavascriptInterface
    public String getClientInfo() {
        // Returns a JSON string only for a logged-in user. Otherwise it returns the plain sentinel
        // "user_not_login", and it returns "error" if building the object throws, so the page must
        // check for both sentinels before parsing.
        try {
            if (UserManager.getInstance().isLogin()) {
                JSONObject jsonObject = new JSONObject();
                // Concatenating with "" turns a null phone number into the text "null" rather than
                // omitting the key.
                jsonObject.put("phone_num", "" + UserManager.getInstance().getPhoneNumber());
                jsonObject.put("nick_name", UserManager.getInstance().getNickName());
                jsonObject.put("user_id", UserManager.getInstance().getUserId());
                jsonObject.put("device_id", GlobalConfig.getInstance().getDeviceId());
                jsonObject.put("yid", UserManager.getInstance().getYid());
                // Both support flags are constants, which tells the page that the statistics
                // bridge and the reward video bridge are always available.
                jsonObject.put("support_statistics", true);
                jsonObject.put("support_video_reward", true);
                jsonObject.put("channel_name", GlobalConfig.getInstance().getChannelName());
                jsonObject.put("client_version", GlobalConfig.getInstance().getClientVersion());
                jsonObject.put("package_name", GlobalConfig.getInstance().getPackageName());
                String result = "getClientInfo " + " result=" + jsonObject.toString();
                return jsonObject.toString();
            } else {
                return "user_not_login";
            }
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * 获取客户端的版本
     *
     * @return version
     */
    @JavascriptInterface
    public int getClientVersion() {
        try {
            // Joins the dot-separated parts of the version string into one integer. For example,
            // "1.2.3" splits into "1", "2", "3" and becomes 123, and "1.10.2" becomes 1102.
            String[] split = GlobalConfig.getInstance().getClientVersion().split("[.]");
            String version = "";
            for (int i = 0; i < split.length; i++) {
                version += split[i];
            }
            // An empty version string, a non-digit part, or a joined value above Integer.MAX_VALUE
            // makes valueOf throw, and the method then returns -1.
            return Integer.valueOf(version);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 打开美洽会话并指定技能组 */
    @JavascriptInterface
    public void startMQ(String groupId, String comment) {
        // Opens a Meiqia conversation routed to the given skill group and records how long the
        // chat screen stays open. The comment argument is stored as client info and also chooses
        // the tracking type.
        if (activityRef == null) return;
        Activity activity = activityRef.get();
        MeiqiaConfig.setImageLoader(new GlideImageLoader());
        HashMap<String, String> clientInfo = new HashMap<>();
        // The display name is the nickname when it is non-null and non-blank, and the phone number
        // otherwise.
        String name = UserManager.getInstance().getNickName() != null && StringUtils.isNotBlank(UserManager.getInstance().getNickName()) ? UserManager.getInstance().getNickName() : UserManager.getInstance().getPhoneNumber();
        clientInfo.put("name", name);
        clientInfo.put("tel", UserManager.getInstance().getPhoneNumber());
        clientInfo.put("gender", UserManager.getInstance().getGender());
        // calculateAge returns 0 for a missing or badly formatted birthday, so "age" is then sent
        // as "0".
        clientInfo.put("age", "" + calculateAge(UserManager.getInstance().getBirthday()));
        clientInfo.put("comment", comment);
        // The "email" field of the chat profile carries the yid value, not an e-mail address.
        clientInfo.put("email", UserManager.getInstance().getYid());
        Intent intent = new MQConversationBuilder(activity)
                .setClientId(UserManager.getInstance().getYid())
                .setClientInfo(clientInfo)
                .setGroupId(groupId)
                .setScheduleRule(MQScheduleRule.REDIRECT_GROUP)
                .build();
        activity.startActivity(intent);
        // The start time is taken right after the chat activity is launched. onActivityDestroy
        // subtracts it to get the session length.
        final long startTime = System.currentTimeMillis();
        MQConfig.setLifecycleListener(new MQConversationListener() {
            @Override
            public void onActivityCreate(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityCreate(MQConversationActivity activity) {

            }

            @Override
            public void onActivityStart(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStart(MQConversationActivity activity) {

            }

            @Override
            public void onActivityResume(MQConversationActivity activity) {

            }

            @Override
            public void onActivityPause(MQConversationActivity activity) {

            }

            @Override
            public void onActivityDestroy(MQConversationActivity activity) {
                // Duration is in milliseconds from launch to destroy. The type is "1" only when
                // the comment equals the literal "电商" and "0" for anything else, including null.
                long time = System.currentTimeMillis() - startTime;
                HashMap<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(time));
                params.put("type", "电商".equals(comment) ? "1" : "0");
                EventTracker.onEvent("use_mq_time", params);
                // Releases the conversation helper tied to the activity that is being destroyed.
                MQConversationHelper.forActivity(activity).release();
            }
        });
    }

    /**
     * 打开美洽会话
     *
     * @param jsonObjectStr {"id":技能组id,"comment":备注},没有技能组id时不指定技能组
     */
    @JavascriptInterface
    public void startMQ(String jsonObjectStr) {
        // A JSON parse failure is printed and leaves groupId and comment null, so the chat still
        // opens with no group and no comment. optString returns "" for keys that are missing.
        if (activityRef == null) return;
        String groupId = null;
        String comment = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            comment = jsonObject.optString("comment");
            groupId = jsonObject.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Activity activity = activityRef.get();
        MeiqiaConfig.setImageLoader(new GlideImageLoader());
        HashMap<String, String> clientInfo = new HashMap<>();
        String name = UserManager.getInstance().getNickName() != null && StringUtils.isNotBlank(UserManager.getInstance().getNickName()) ? UserManager.getInstance().getNickName() : UserManager.getInstance().getPhoneNumber();
        clientInfo.put("name", name);
        clientInfo.put("tel", UserManager.getInstance().getPhoneNumber());
        clientInfo.put("gender", UserManager.getInstance().getGender());
        clientInfo.put("age", "" + calculateAge(UserManager.getInstance().getBirthday()));
        // A blank comment is left out of the profile instead of being sent as an empty field.
        if (StringUtils.isNotBlank(comment)) {
            clientInfo.put("comment", comment);
        }
        clientInfo.put("email", UserManager.getInstance().getYid());
        // The client id is the yid when the comment equals the literal "广告" and the user id in
        // every other case, so the same user can show up under two identities.
        String clientId = "广告".equals(comment) ? UserManager.getInstance().getYid() : UserManager.getInstance().getUserId();
        // A group and the REDIRECT_GROUP rule are set only when "id" is non-blank. The same map is
        // passed as both client info and client fields.
        Intent intent = StringUtils.isNotBlank(groupId) ? new MQConversationBuilder(activity)
                .setClientId(clientId)
                .setClientInfo(clientInfo)
                .setClientFields(clientInfo)
                .setGroupId(groupId)
                .setScheduleRule(MQScheduleRule.REDIRECT_GROUP)
                .build() : new MQConversationBuilder(activity)
                .setClientId(clientId)
                .setClientInfo(clientInfo)
                .setClientFields(clientInfo)
                .build();
        activity.startActivity(intent);
        final long startTime = System.currentTimeMillis();
        MQConfig.setLifecycleListener(new MQConversationListener() {
            @Override
            public void onActivityCreate(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityCreate(MQConversationActivity activity) {

            }

            @Override
            public void onActivityStart(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStart(MQConversationActivity activity) {

            }

            @Override
            public void onActivityResume(MQConversationActivity activity) {

            }

            @Override
            public void onActivityPause(MQConversationActivity activity) {

            }

            @Override
            public void onActivityDestroy(MQConversationActivity activity) {
                long time = System.currentTimeMillis() - startTime;
                HashMap<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(time));
                // Unlike the two-argument overload, this path always records type "0".
                params.put("type", "0");
                EventTracker.onEvent("use_mq_time", params);
                MQConversationHelper.forActivity(activity).release();
            }
        });
    }

    /**
     * Computes whole years from a "yyyy-MM-dd" birthday to now.
     */
    private static int calculateAge(String birthday) {
        try {
            Date birthdayDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            Calendar dob = Calendar.getInstance();
            dob.setTime(birthdayDate);
            // A birthday later than now counts as age 0 rather than a negative age.
            if (dob.after(today)) {
                return 0;
            }
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            // One year is taken off when this year's birthday has not arrived yet. For example, a
            // birth month and day of 6/15 checked on 6/14, 24 calendar years later, gives 24 - 1 =
            // 23, and checked on 6/15 it gives 24.
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                age -= 1;
            }
            return age;
        } catch (Exception e) {}
        return 0;
    }

    /** 打开微信公众号 */
    @JavascriptInterface
    @Deprecated
    public void launchWeixinGZH(String gzhId) {
        // 将公众号ID复制到剪贴板
        ClipboardManager cm = (ClipboardManager) AppBoxApplication.getAppContext().getSystemService(AppBoxApplication.getAppContext().CLIPBOARD_SERVICE);
        // The toast shows the same ID twice: once as copied and once as the text to paste into the
        // search bar.
        cm.setText(gzhId);
        ToastUtils.showToast(AppBoxApplication.getAppContext(), "公众号" + gzhId + "已复制\n将" + gzhId + "粘贴到搜索栏，可以查找并添加该公众号。", Toast.LENGTH_LONG);
        // 打开指定activity
        Intent lStartWXByActClsNameIntent = new Intent();
        // Targets the launcher activity of package com.tencent.mm by explicit component.
        // FLAG_ACTIVITY_NEW_TASK is required because the launch is made from the application
        // context, not an Activity.
        String lCompName = "com.tencent.mm.ui.LauncherUI";
        String lPkgName = "com.tencent.mm";
        ComponentName lComp = new ComponentName(lPkgName, lCompName);
        lStartWXByActClsNameIntent.setAction(Intent.ACTION_MAIN);//"android.intent.action.MAIN"
        lStartWXByActClsNameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        lStartWXByActClsNameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lStartWXByActClsNameIntent.setComponent(lComp);
        // The extra is attached only when DeviceUtils.needsShakeOff() returns false.
        if (!DeviceUtils.needsShakeOff()) {
            lStartWXByActClsNameIntent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
        }

        AppBoxApplication.getAppContext().startActivity(lStartWXByActClsNameIntent);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void gotoShareActivity() {
        // Opens the user's share URL from UserManager in a new X5WebViewActivity, on the main
        // thread.
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    X5WebViewActivity.startWebViewActivity(activity, UserManager.getInstance().getShareUrl());
                }
            });
        }
    }

    /**
     * 分享
     *
     * @param json json
     */
    @JavascriptInterface
    public void showShareWindow(String json) {
        // Expects JSON with "title", "url" and "summary", and missing keys become "". If the host
        // activity is not an AppShareBaseActivity, the cast throws, the catch prints it, and
        // nothing is shared.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String title = jsonObject.optString("title");
            final String url = jsonObject.optString("url");
            final String summary = jsonObject.optString("summary");
            final AppShareBaseActivity share = (AppShareBaseActivity) activityRef.get();
            if (share != null) {
                share.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        share.share(title, url, summary);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转对应界面
     *
     * @param json json
     */
    @JavascriptInterface
    public void goToPage(String json) {
        // Dispatches on the "page" key to one native screen. Page values that match no branch do
        // nothing, and a parse error is printed and ignored.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);

            final String page = jsonObject.optString("page");
            // need_login:true否则为false  表示是否需要登录后才允许访问
            final boolean needLogin = jsonObject.optBoolean("need_login");
            final String channelType = jsonObject.optString("channel_type");
            final Activity activity = activityRef.get();
            if (activity != null) {
                // Every branch runs inside this Runnable on the main thread, and branches read
                // jsonObject there as well.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The login screen is shown only when the user is logged out and
                        // need_login is true. In every other case the wallet opens directly.
                        if ("wallet_balance".equals(page)) {
                            if (!UserManager.getInstance().isLogin() && needLogin) {
                                activity.startActivity(AppBoxLoginActivity.newIntent(activity));
                            } else {
                                Intent intent = new Intent(activity, AppBoxWalletBalanceActivity.class);
                                activity.startActivity(intent);
                            }
                        } else if ("my_page".equals(page)) {
                            // Opens the home activity with the personal-center tab selected
                            // through the "selectedTab" extra.
                            Intent intent = new Intent(activity, AppBoxHomeActivity.class).putExtra("selectedTab", "key_person_center");
                            activity.startActivity(intent);
                        } else if ("feed_back".equals(page)) {
                            Intent intent = new Intent(activity, AppBoxFeedbackActivity.class);
                            activity.startActivity(intent);
                        } else if ("with_draw_page".equals(page)) {
                            if (!UserManager.getInstance().isLogin() && needLogin) {
                                activity.startActivity(AppBoxLoginActivity.newIntent(activity));
                                // This return leaves only the Runnable, so the withdraw screen is
                                // skipped after the login screen is started.
                                return;
                            }
                            AppBoxWithdrawActivityNew1.startWithDrawActivity(activity, "webview");
                        } else if ("go_login".equals(page)) {
                            // "close_current_page" defaults to true, so the hosting page is
                            // finished right after the login screen starts unless the page sends
                            // false.
                            boolean closeCurrentPage = jsonObject.optBoolean("close_current_page", true); //true默认关闭当前页
                            Intent intent = AppBoxLoginActivity.newIntent(activity);
                            activity.startActivity(intent);
                            if (closeCurrentPage) {
                                closePage();
                            }
                        } else if ("x5_webview".equals(page)) {
                            // An empty "url" is ignored. The StartPreCall hook adds extras to the
                            // intent before it starts, and channel_type falls back to
                            // "game_module" when it is blank.
                            String webUrl = jsonObject.optString("url");
                            if (!TextUtils.isEmpty(webUrl)) {

                                X5WebViewActivity.startWebViewActivity(activity, webUrl, new X5WebViewActivity.StartPreCall() {
                                    @Override
                                    public void callIntent(Intent intent) {
                                        if (intent != null) {
                                            intent.putExtra("delayTime", 400);
                                            intent.putExtra("local_click_from", localClickFrom);
                                            intent.putExtra("channel_type", StringUtils.isBlank(channelType) ? "game_module" : channelType);
                                        }
                                    }
                                });
                            }
                        } else if ("fish_man".equals(page)) {

                            if (UserManager.getInstance().isLogin()) {
                                // A logged-in user with a flash-coin balance below 20 gets a toast
                                // and the wallet screen instead of the game. For example, a
                                // balance of 19 opens the wallet and 20 opens
                                // MinGameLandscapeX5Activity. A logged-out user gets the login
                                // screen.
                                if (UserManager.getInstance().getFlashCoinBalance() < 20) {
                                    ToastUtils.showToast(AppBoxApplication.getAppContext(), "闪电币金额不足,可前往\"我的余额\"兑换闪电币", Toast.LENGTH_SHORT);
                                    Intent intent = new Intent(activity, AppBoxWalletBalanceActivity.class);
                                    activity.startActivity(intent);
                                } else {
                                    String url = jsonObject.optString("url");
                                    Intent intent = new Intent(activity, MinGameLandscapeX5Activity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("from", "h5_fish_man");
                                    intent.putExtra("local_click_from", localClickFrom);
                                    intent.putExtra("channel_type", StringUtils.isBlank(channelType) ? "game_module" : channelType);
                                    activity.startActivity(intent);
                                }
                            } else {
                                Intent intent = AppBoxLoginActivity.newIntent(activity);
                                activity.startActivity(intent);
                            }
                        } else if ("saisai_game".equals(page)) {
                            // Any of these keys that is missing is passed on as "". channel_type
                            // again defaults to "game_module".
                            String url = jsonObject.optString("game_url");
                            String token = jsonObject.optString("Lq_token_id");
                            String gameCover = jsonObject.optString("game_cover");
                            String gameName = jsonObject.optString("game_name");
                            String type = jsonObject.optString("type");
                            String gameId = jsonObject.optString("game_id");
                            String RoomId = jsonObject.optString("room_id");
                            PlayGameActivity.start(activity, url, token, gameCover, gameName, type, gameId, RoomId, StringUtils.isBlank(channelType) ? "game_module" : channelType);
                        } else if ("task_home_tab".equals(page)) {
                            // 跳转到首页任务页
                            if (activity instanceof AppBoxHomeActivity) {
                                // When the host is already the home activity, a local broadcast
                                // asks it to switch to the task tab instead of stacking a new home
                                // screen. From any other host, the home activity is started with a
                                // "from" extra.
                                Intent intentToNoviceHome = new Intent();
                                intentToNoviceHome.setAction("action_novice_home_select_page");
                                intentToNoviceHome.putExtra("reason", "key_red_packet"); //任務欄目
                                LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intentToNoviceHome);
                            } else {
                                Intent intent = new Intent(activity, AppBoxHomeActivity.class);
                                intent.putExtra("from", "jump_home_task_from_x5");
                                activity.startActivity(intent);
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers JSON errors and anything thrown before the Runnable is posted.
            e.printStackTrace();
        }
    }

    /**
     * 分享给微信好友，分享内容为剪切板内容
     */
    @JavascriptInterface
    public void appShareToWx(String json) {
        // Shares the current clipboard text as a WeChat chat message. The json argument is only
        // checked for being non-empty, and its content is not read.
        if (TextUtils.isEmpty(json)) return;
        if (activityRef == null) return;
        try {
            // The install check and the clipboard read both use the activity PageShowRecorder
            // reports as current, which need not be the one in activityRef.
            if (!PluginManager2.isInstalled(PageShowRecorder.getInstance().getCurrentActivity(), "com.tencent.mm")) {
                Toast.makeText(AppBoxApplication.getHostContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) PageShowRecorder.getInstance().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            // An empty clipboard makes getPrimaryClip return null, and a non-text item can make
            // getText return null. Either case throws here, the catch prints it, and nothing is
            // sent.
            String clipContent = primaryClip.getItemAt(0).getText().toString();

            // 初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = clipContent;

            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = clipContent;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The timestamp makes each transaction id distinct. WXSceneSession sends the text to a
            // chat rather than to the timeline.
            req.transaction = "text" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到会话

            // When sendReq returns false, the user sees the same hint as when the app is not
            // installed.
            if (!WeChatManager.forActivity(activityRef.get()).getApi().sendReq(req)) {
                Toast.makeText(AppBoxApplication.getAppContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     *
     * @param json { "channel": "wx_friend", "title": "h.test", "url": "https://test.example", "wx_url": "" }
     */
    @JavascriptInterface
    public void appShare(String json) {
        // "channel", "title" and "url" must all be non-blank, and otherwise a toast reports bad
        // share data. "wx_title" and "wx_url" are optional and may be "".
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String channel = jsonObject.optString("channel");
            final String title = jsonObject.optString("title");
            final String url = jsonObject.optString("url");
            final String wxTitle = jsonObject.optString("wx_title");
            final String wxUrl = jsonObject.optString("wx_url");
            if (!StringUtils.isNotBlank(channel) || !StringUtils.isNotBlank(title) || !StringUtils.isNotBlank(url)) {
                ToastUtils.showToast(AppBoxApplication.getAppContext(), "分享数据获得异常", Toast.LENGTH_SHORT);
                return;
            }
            // The host must be an AppShareBaseActivity. Any other host makes the cast throw, and
            // the catch prints it.
            final AppShareBaseActivity share = (AppShareBaseActivity) activityRef.get();
            if (share != null) {
                share.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        share.shareInH5(channel, title, url, wxTitle, wxUrl);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网页分享（带描述和图片）
     */
    @JavascriptInterface
    public void appShareForNovel(String json) {
        // Passes channel, title, url, desc and imgUrl without validation. Missing keys arrive as
        // "".
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String channel = jsonObject.optString("channel");
            final String title = jsonObject.optString("title");
            final String url = jsonObject.optString("url");
            final String desc = jsonObject.optString("desc");
            final String imgUrl = jsonObject.optString("imgUrl");
            final AppShareBaseActivity share = (AppShareBaseActivity) activityRef.get();
            if (share != null) {
                share.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CommonUtils.isFastClick() is checked on the main thread, so when it
                        // returns true the share is dropped.
                        if (CommonUtils.isFastClick()) return;
                        share.shareToPyqWithDescAndPic(channel, title, url, desc, imgUrl);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到唤醒用户界面
     */
    @JavascriptInterface
    public void jumpRecallactivity() {
        // Any exception, including a null activityRef, is swallowed without logging.
        try {
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, AppWakeDiscipleUpActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * All of "curl1", "des", "title" and "pic" must be non-blank. The share button is shown only
     * when the host is an X5WebViewActivity, and with any other host the call does nothing.
     */
    @JavascriptInterface
    public void showShare(String shareData) {
        try {
            JSONObject object = new JSONObject(shareData);
            final String curl = object.optString("curl1");
            final String des = object.optString("des");
            final String title = object.optString("title");
            final String pic = object.optString("pic");
            if (!StringUtils.isNotBlank(curl) || !StringUtils.isNotBlank(title) || !StringUtils.isNotBlank(des) || !StringUtils.isNotBlank(title) || !StringUtils.isNotBlank(pic)) {
                ToastUtils.showToast(AppBoxApplication.getAppContext(), "分享数据获得异常", Toast.LENGTH_SHORT);
                return;
            }
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof X5WebViewActivity) {
                            ((X5WebViewActivity) activity).showShareBtn(curl, des, title, pic);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "from" extra tells the home activity the jump came from an X5 page.
     */
    @JavascriptInterface
    public void jumpToFeedFragment() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AppBoxHomeActivity.class);
                    intent.putExtra("from", "jump_home_from_x5");
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Logs the user out through UserManager, passing true.
     */
    @JavascriptInterface
    public void logout() {
        UserManager.getInstance().logout(true);
    }

    /**
     * 计算是否捕获
     *
     * @param hitRate
     * @param power   炮台倍率
     */
    @JavascriptInterface
    public boolean calCaptured(int hitRate, int power) {
        // The result is decided entirely by GameCoinManager.rollBulletByLevel, and this method
        // adds no logic of its own.
        return GameCoinManager.rollBulletByLevel(hitRate, power);
    }

    /**
     * 计算是否捕获
     *
     * @param bulletRate 爆表概率
     * @param hitRate    取出概率
     * @param power      炮台倍率
     */
    @JavascriptInterface
    public boolean calCaptured(int bulletRate, int hitRate, int power) {
        // The three-argument form delegates to GameCoinManager.rollBullet with the burst rate as
        // its first argument.
        return GameCoinManager.rollBullet(bulletRate, hitRate, power);
    }

    /**
     * 获取用户金额
     *
     * @return long
     */
    @JavascriptInterface
    public long getUserCoin() {
        // Returns the current flash-coin balance from UserManager as a long.
        String s = "" + UserManager.getInstance().getFlashCoinBalance();
        return UserManager.getInstance().getFlashCoinBalance();
    }

    /**
     * 更新金额
     *
     * @param coin 金额
     */
    @JavascriptInterface
    public void updateCoin(int coin) {
        // Appends the amount to GameCoinManager's sequence as its decimal text. For example, 5 is
        // appended as "5" and -3 as "-3".
        GameCoinManager.appendSequence("" + coin);
    }

    @JavascriptInterface
    public void updateAccount() {
        // Asks UserManager to refresh user info, passing false.
        UserManager.getInstance().refreshUserInfo(false);
    }

    /**
     * 兑换
     */
    @JavascriptInterface
    public void exchangeCoin() {
        // Runs GameCoinManager.exchangeForCash on the main thread with the host activity.
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameCoinManager.exchangeForCash(activity);
                }
            });
        }
    }

    @JavascriptInterface
    public void closePage() {
        // Finishes the host activity, and does nothing when the reference is null or cleared.
        // backPage and the go_login branch of goToPage also call it.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) activity.finish();
        }
    }

    @JavascriptInterface
    public void backPage() {
        // Steps back in the WebView history when it can, and finishes the host activity when no
        // history is left. Nothing happens when no WebView was given.
        if (activityRef == null) return;
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack(); // 返回前一个页面
                        } else {
                            closePage();
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public boolean canBack() {
        // Returns false when no WebView was given, which the page cannot tell apart from a WebView
        // with no history.
        if (webView != null) {
            return webView.canGoBack();
        } else return false;
    }

    /**
     * 打开自定义APK插件
     *
     * @param json json
     */
    @JavascriptInterface
    public void openPluginAPK(String json) {
        // Logs a launch-click event, then launches the plugin if the plugin manager already has
        // it. Otherwise it starts a background download and opens the download progress screen.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String packageName = jsonObject.optString("packageName");
            String apkName = jsonObject.optString("apkName");
            String md5 = jsonObject.optString("md5");
            String localClickFrom = jsonObject.optString("localClickFrom");
            String downloadUrl = jsonObject.optString("downloadUrl");
            String apkImgUrl = jsonObject.optString("apkImgUrl");
            HashMap<String, String> params = new HashMap<>();
            params.put("plugin_package_name", packageName);
            // The event falls back to "h5_game" for an empty localClickFrom, but the launch call
            // below receives the raw value, which may be "".
            params.put("local_click_from", TextUtils.isEmpty(localClickFrom) ? "h5_game" : localClickFrom);
            EventTracker.onEvent("u_click_start_launch_plugin", params);
            PackageInfo packageInfo = PluginManager2.getInstance().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // 启动插件
                PluginLaunchManager.launchPlugin(activityRef.get(), packageName, apkName, apkImgUrl, downloadUrl, "", "", "", localClickFrom, 0, 0);
            } else {
                // 静默下载插件
                String downLoadName = packageName + md5 + ".apk";
                // The file name joins the package name and md5 with no separator. For example,
                // "a.b" and "ff" give "a.bff.apk". All three install callbacks are empty, so this
                // method does not react to the download result.
                DownloadManager.getInstance().downloadApk(packageName, apkName, downloadUrl, downLoadName, false, false, 0, new DownloadManager.InstallCallback() {
                    @Override
                    public void onDownloaded(String packageName, String path) {

                    }

                    @Override
                    public void onInstalled(String packageName) {

                    }

                    @Override
                    public void onInstallFailed(String path, int reason) {

                    }
                });
                ApkDownloadManagerActivity.startDownalodActivity(AppBoxApplication.getAppContext(), false, packageName, apkName, apkImgUrl, false, 0.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     *
     * @param json json
     */
    @JavascriptInterface
    public void downloadApk(String json) {
        // Stops silently when "packageName" or "downloadUrl" is empty. The file is saved as
        // packageName + ".apk", and installToOutSide defaults to false when the key is missing.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String packageName = jsonObject.optString("packageName");
            String apkName = jsonObject.optString("apkName");
            String downloadUrl = jsonObject.optString("downloadUrl");
            boolean installToOutSide = jsonObject.optBoolean("installToOutSide");
            String downLoadName = packageName + ".apk";
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(downloadUrl)) return;
            DownloadManager.getInstance().downloadApk(packageName, apkName, downloadUrl, downLoadName, false, installToOutSide, 100, null);
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "downloading" toast is posted to the main thread after the download
                        // request is queued.
                        ToastUtils.showToast(AppBoxApplication.getAppContext(), "正在下载，请稍后...", Toast.LENGTH_SHORT);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean checkAppInstall(String packageName, boolean isInPlugin) {
        // An empty package name returns false. When isInPlugin is true, the app is looked up among
        // packages installed in the plugin framework; otherwise it is looked up in
        // PackageInfoCache.
        if (TextUtils.isEmpty(packageName)) return false;
        if (isInPlugin) {
            return InstalledPackages.getInstance().getPackageInfo(packageName) != null;
        }
        return PackageInfoCache.getInstance().getPackageInfo(packageName) != null;
    }

    /**
     * Mode 0 tries only the plugin launch and mode 1 only a direct launch. Mode 2 tries the plugin
     * launch first and falls back to a direct launch only if that fails. Any other mode returns
     * false without doing anything.
     */
    @JavascriptInterface
    public boolean openApp(String packageName, int mode) {
        // 0或2：通过插件框架启动；1或2：直接启动已安装的应用（2时插件启动成功则不再直接启动）
        boolean openStatus = false;
        Context context = AppBoxApplication.getHostContext();
        if (mode == 0 || mode == 2) {
            try {
                // The plugin launch is attempted only when the host's PackageManager has a launch
                // intent for the package, and the launch itself goes through PluginManager2.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "1");
                    params.put("status", "0");
                    params.put("plugin_package_name", packageName);
                    EventTracker.onEvent("b_launch_plugin_by_other_channel", params);
                    PluginManager2.getInstance().launchPlugin(context, packageName);
                    openStatus = true;
                } else {
                    ToastUtils.showToast(AppBoxApplication.getAppContext(), R.string.droidplugin_launchapp_no_launchintent_msg,
                            Toast.LENGTH_SHORT);
                    openStatus = false;
                }
            } catch (Exception e) {
                openStatus = false;
            }
            // In mode 2, a successful plugin launch returns here so the app is not also started
            // directly.
            if (mode == 2 && openStatus) {
                return openStatus;
            }
        }

        if (mode == 1 || mode == 2) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The direct launch adds the same extra pair as launchWeixinGZH before
                    // starting from the host context.
                    intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                    AppBoxApplication.getHostContext().startActivity(intent);
                    openStatus = true;
                } else {
                    ToastUtils.showToast(context, R.string.droidplugin_launchapp_no_launchintent_msg,
                            Toast.LENGTH_SHORT);
                    openStatus = false;
                }
            } catch (Exception e) {
                openStatus = false;
            }
        }
        // Returns true only if the last attempted launch completed without error.
        return openStatus;
    }

    /**
     * Tries two ways to open a URI string and returns true if either startActivity call did not
     * throw. An empty or null URI returns false immediately.
     */
    @JavascriptInterface
    public boolean openAppForUri(String uri) {

        Context context = AppBoxApplication.getHostContext();
        if (!TextUtils.isEmpty(uri)) {
            boolean hasStartUriSuccess = false;
            try {
                /* 使用Intent.parseUri(uri, 0)解析uri，得到用于跳转到目标App对应页面的Intent对象。 */
                Intent intent = Intent.parseUri(uri, 0);
                // Adding CATEGORY_BROWSABLE and clearing the component and selector make the
                // parsed intent resolve by action, category and data, not by a component named
                // inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                /*注意加上这个FLAG，否则在非Activity的Context里面可能会出现程序闪退。 */
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                hasStartUriSuccess = true;
            } catch (Exception e) {
                String s = "error " + " 2 =" + e.getLocalizedMessage();
            }
            if (!hasStartUriSuccess) {
                try {
                    // The fallback is a bare intent carrying only the parsed URI as data.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    hasStartUriSuccess = true;
                } catch (Exception e) {
                    String s = "error " + " 3 =" + e.getLocalizedMessage();
                }
            }
            return hasStartUriSuccess;
        } else return false;
    }

    /**
     * Reads the keys as spelled in the page contract, including "miniptogramType", "desciption"
     * and "MinApkTitle". Sharing happens only when the host is an X5WebViewActivity, and a JSON
     * error is printed and ignored.
     */
    @JavascriptInterface
    public void shareWxMiniApk(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String url = jsonObject.optString("url");
            final int miniptogramType = jsonObject.optInt("miniptogramType");
            final String appId = jsonObject.optString("app_id");
            final String path = jsonObject.optString("path");
            final String MinApkTitle = jsonObject.optString("MinApkTitle");
            final String desciption = jsonObject.optString("desciption");
            final String imgUrl = jsonObject.optString("imgUrl");

            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof X5WebViewActivity) {
                            ((X5WebViewActivity) activity).ShareMiniApkToFriend(url, miniptogramType, appId, path,
                                    MinApkTitle, desciption, imgUrl);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt gives 0 for a missing "miniptogramType". The open call is made on the main thread
     * through WeChatManager.
     */
    @JavascriptInterface
    public void openMiniApp(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int miniptogramType = jsonObject.optInt("miniptogramType");
            final String appId = jsonObject.optString("app_id");
            final String oriId = jsonObject.optString("ori_id");
            final String path = jsonObject.optString("path");

            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 打开微信小程序
                        WeChatManager.openMiniProgram(activity, appId, oriId, path, miniptogramType);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the arguments, this loads slot 121 with orientation 0 and passes the payload
     * through to the ad loader.
     */
    @JavascriptInterface
    public void openRewardVideoAd(final String payload, final int ad_slot_id_unused, String ad_slot_id) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results reach rewardCallback, which is null unless a callback has been set.
                    AdLoader.getInstance().loadRewardVideoAd2(121L, 0, rewardCallback, activity, payload, "game", false);
                }
            });
        }
    }

    /**
     * Starts from slot 123 and orientation 1. When the payload parses, "orientation" replaces the
     * default, and a missing key gives 0. The game id becomes the slot only when
     * AdController.getSlotPriority(game_id) returns 123. For example, {"game_id":7} gives
     * orientation 0 and slot 7 only if getSlotPriority(7) returns 123.
     */
    @JavascriptInterface
    public void openRewardVideoAd1(final String payload) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int ad_slot_id = 123;
                    int orientation = 1;
                    try {
                        JSONObject object = new JSONObject(payload);
                        int game_id = object.optInt("game_id", 0);
                        orientation = object.optInt("orientation", 0);
                        if (AdController.getSlotPriority(game_id) == 123) {
                            ad_slot_id = game_id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdLoader.getInstance().loadRewardVideoAd2(ad_slot_id, orientation, rewardCallback, activity, payload,
                            "game", false);
                }
            });
        }
    }

    /**
     * Takes the slot from "ad_slot_id", defaulting to 123, and derives orientation from its
     * parity. An unparseable payload keeps slot 123 and orientation 1.
     */
    @JavascriptInterface
    public void openRewardVideoAd2(final String payload) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int ad_slot_id = 123;
                    int orientation = 1;
                    try {
                        JSONObject object = new JSONObject(payload);
                        int game_id = object.optInt("game_id", 0);
                        ad_slot_id = object.optInt("ad_slot_id", 123);
                        // 偶数广告位为横屏(0)，奇数为竖屏(1)
                        orientation = ad_slot_id % 2 == 0 ? 0 : 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdLoader.getInstance().loadRewardVideoAd2(ad_slot_id, orientation, rewardCallback, activity, payload,
                            "game", false);
                }
            });
        }
    }

    /**
     * Resumes installing the current download task only when the install flag is "B", compared
     * ignoring case, and the download was cancelled. In every other case it does nothing.
     */
    @JavascriptInterface
    public void installRewardApk(String game_id) {
        if ("B".equalsIgnoreCase(AppConfigManager.getInstance().getVideoRewardInstallFlag()) && DownloadManager.getInstance().isCancelled()) {
            DownloadManager.getInstance().installDownloaded(DownloadManager.getInstance().getDownloadTask(),
                    DownloadManager.getInstance().isFinished(), DownloadManager.getInstance().isInstalling(),
                    DownloadManager.getInstance().getInstallCallback(), DownloadManager.getInstance().getCurrentPackage());
        }
    }

    /**
     * The install is skipped only when the flag is "B" and resp is "1". For example, flag "B" with
     * resp "0" installs if the download was cancelled, and flag "A" installs if cancelled whatever
     * resp is.
     */
    @JavascriptInterface
    public void gameStateCallback(String resp) {
        if (!"B".equalsIgnoreCase(AppConfigManager.getInstance().getVideoRewardInstallFlag()) || !StringUtils.isEqual("1", resp)) {
            if (!DownloadManager.getInstance().isCancelled()) return;
            DownloadManager.getInstance().installDownloaded(DownloadManager.getInstance().getDownloadTask(),
                    DownloadManager.getInstance().isFinished(), DownloadManager.getInstance().isInstalling(),
                    DownloadManager.getInstance().getInstallCallback(), DownloadManager.getInstance().getCurrentPackage());
        }
    }

    /**
     * Native setter. A later setOnRewardAdListener call from the page replaces this callback.
     */
    public void setRewardCallback(AdController.RewardListener callback) {
        rewardCallback = callback;
    }

    @JavascriptInterface
    public void setOnRewardAdListener() {
        // Forwards ad events to page functions. A reward calls WatchAwardedVideoSuccessed, a close
        // calls WatchAwardedVideoClosed and an error calls WatchAwardedVideoFailed, each with the
        // id or message inside single quotes. Pull-up success is not forwarded.
        rewardCallback = new AdController.RewardListener() {
            @Override
            public void pullupRewardedVideoSuccessed(String unitId) {}

            @Override
            public void onReward(String unitId) {
                webviewLoadJs("window.WatchAwardedVideoSuccessed('" + unitId + "');");
            }

            @Override
            public void onClose(String unitId, String message) {
                webviewLoadJs("window.WatchAwardedVideoClosed('" + unitId + "');");
            }

            @Override
            public void onError(String s) {
                webviewLoadJs("window.WatchAwardedVideoFailed('" + s + "');");
            }
        };
    }

    @JavascriptInterface
    public void setResumePauseListener(int listener) {
        // For example, 0 turns the flag off, and 1 or -1 turns it on.
        this.resumePauseEnabled = listener != 0;//0为false,非0为true
    }

    @JavascriptInterface
    public void setTimerStatus(boolean active) {
        // true marks the user active in RewardSessionManager and false marks the user idle.
        if (active) {
            RewardSessionManager.markUserActive();
        } else {
            RewardSessionManager.markUserIdle();
        }
    }

    /**
     * Wraps a script so a runtime error is logged to the page console instead of being thrown. For
     * example, "a();" becomes "javascript:try{a();}catch(e){console.warn(e)}".
     */
    public static String buildTryCatchInjectJS(String js) {
        return "javascript:try{" + js + "}catch(e){console.warn(e)}";
    }

    /**
     * 数据采集
     *
     * @param json json
     */
    @JavascriptInterface
    public void statistics(String json) {
        // Sends "event_name" with the values of "param" flattened into a string map, passing false
        // as the third argument. A missing "param" sends an empty map, and any parse error drops
        // the event.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String event_name = jsonObject.optString("event_name");
            boolean need_td_upload = jsonObject.optBoolean("need_td_upload");  //此参数暂时没有用
            JSONObject param = jsonObject.optJSONObject("param");
            HashMap<String, String> map = new HashMap<>();
            if (param != null) {
                // 遍历key
                Iterator<String> keyIterator = param.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    map.put(key, param.getString(key));
                }
            }
            EventTracker.onEvent(event_name, map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean isCardGuide() {
        // Returns true only once while cardGuideType is "lottery". It then sets the value to
        // "no_need", so every later call returns false.
        if ("lottery".equals(AppConfig2.cardGuideType)) {
            AppConfig2.cardGuideType = "no_need";
            return true;
        } else return false;
    }

    /**
     * 卡片跟踪器
     *
     * @param type type
     */
    @JavascriptInterface
    public void cardTracker(String type) {
        // Passes the type to StatisticsLogger.reportNoviceWindow with a null second argument.
        StatisticsLogger.reportNoviceWindow(type, null);
    }

    @JavascriptInterface
    public void startVibrator(int time) {
        try {
            // The Vibrator is fetched lazily from the host context. Vibrator.vibrate takes a
            // duration in milliseconds, and any exception, such as a missing permission, is
            // swallowed.
            if (vibrator == null) {
                vibrator = (Vibrator) AppBoxApplication.getHostContext().getSystemService(AppBoxApplication.getHostContext().VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                //开启震动
                vibrator.vibrate(time);
            }
        } catch (Exception e) {}
    }

    @JavascriptInterface
    public void cancelVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @JavascriptInterface
    public void showCommPop() {
        // Requests the "login" pop message, then shows it after 1000 ms on the main thread. It is
        // shown over whatever activity is current at that moment, which may no longer be the host.
        PopMessageHelper.requestPopMessage("login");
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopMessageHelper.showPopMessage(PageShowRecorder.getInstance().getCurrentActivity(), "webView");
            }
        }, 1000);
    }

    @JavascriptInterface
    public void showToast(String msg, boolean isLong) {
        try {
            // Shows the toast through ToastUtils with the host activity. Any exception, including
            // a null activityRef, is swallowed.
            if (toast != null) toast.cancel();
            ToastUtils.showToast(activityRef.get(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    @JavascriptInterface
    public void copyDataToClipboard(String content) {
        // Returns when the application context is null. Otherwise the content is stored as a
        // plain-text clip labeled "text", and errors are swallowed.
        if (AppBoxApplication.getAppContext() == null) return;
        try {
            ClipboardManager cm = (ClipboardManager) AppBoxApplication.getAppContext().getSystemService(AppBoxApplication.getAppContext().CLIPBOARD_SERVICE);
            ClipData tempData = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(tempData);

        } catch (Exception e) {}

    }

    @JavascriptInterface
    public void setBackVisible(final boolean visible) {
        // Forwards visibility to the listener's title image on the main thread, and does nothing
        // when no listener is set.
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userInfoListener != null) {
                        userInfoListener.setTitleImageVisible(visible);
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void getImageFileToJs(final String json) {
        //弹出提示dialog

        if (activityRef == null) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or zero "needCrop" leaves cropping off, and any other integer turns it on.
            int intNeedCrop = jsonObject.optInt("needCrop", 0);
            // Stored now because the upload happens later, when the host passes the chosen file to
            // uploadImage.
            imageUploadUrl = jsonObject.optString("url");
            needCrop = intNeedCrop != 0;

            final Activity activity = activityRef.get();

            // activity is not checked for null before this call, so a cleared reference throws
            // here and is caught below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            //实例化底部弹窗
            final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
            // Bottom dialog with a camera option and a gallery option, and each option dismisses
            // it.
            dialog.setContentView(R.layout.item_popupwindows);
            TextView btnCarema = (TextView) dialog.findViewById(R.id.item_popupwindows_camera);
            TextView btnPhoto = (TextView) dialog.findViewById(R.id.item_popupwindows_Photo);

            btnCarema.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The camera option only requests CAMERA permission with request code 1. What
                    // happens next depends on how the host handles that code.
                    PermissionRequest.with(activity).setRequestCode(1).setPermissions(new String[]{Manifest.permission.CAMERA}).requestPermissions2();
                    dialog.dismiss();
                }
            });
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Without storage permission, it requests read and write access with code 101
                    // and does not open a picker, so the user has to tap again after granting.
                    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                    } else {
                        // Before KitKat, it uses ACTION_GET_CONTENT, and from KitKat on it uses
                        // ACTION_PICK on the MediaStore images URI. Both go through a chooser, and
                        // the result arrives in the host's onActivityResult with request code 101.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 101);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 101);
                        }
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传图片
     *
     * @param file 图片文件
     */
    public void uploadImage(File file) {
        // A null or missing file returns without uploading or notifying the page.
        if (file == null || !file.exists()) {
            return;
        }
        try {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The compressed copy is written under X5WebViewActivity.tagetPathHost with the
            // original file name.
            String targetFileName = X5WebViewActivity.tagetPathHost + File.separator + file.getName();

            //压缩图片
            String compressImage;
            String fileName = file.getName();
            // Compresses imagePath when it is set and the file's own path otherwise, passing 30 as
            // the quality argument.
            if (StringUtils.isBlank(imagePath)) {
                compressImage = ImageCompressor.compressImage(file.getAbsolutePath(), targetFileName, 30);
            } else {
                compressImage = ImageCompressor.compressImage(imagePath, targetFileName, 30);
            }

            final File fileCompressImage = new File(compressImage);
            RequestBody imgBody;
            // Uses the original file when no compressed file exists at the returned path. Both
            // cases are labeled image/png.
            if (fileCompressImage.exists()) {
                imgBody = RequestBody.create(MediaType.parse("image/png"), fileCompressImage);
            } else {
                imgBody = RequestBody.create(MediaType.parse("image/png"), file);
            }

            // The form has a "file" part named after the original file and a "yid" part with the
            // user's id.
            multipartBody.addFormDataPart("file", file.getName(), imgBody); // filename
            multipartBody.addFormDataPart("yid", UserManager.getInstance().getYid());

            MultipartBody requestBody = multipartBody.build();
            // Posts to imageUploadUrl, which is null if getImageFileToJs was never called.
            ApiClient.getInstance().api.uploadFile(imageUploadUrl, requestBody).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String responseJson) {
                    // JSONObject.quote turns the raw response into a valid JavaScript string
                    // literal before it reaches window.getResultToJs. A failed upload sends
                    // nothing to the page.
                    webviewLoadJs("window.getResultToJs(" + JSONObject.quote(responseJson) + ");");
                }

                @Override
                public void OnFailed(int errorCode, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setInterceptorBack(boolean listener) {
        // Sets interceptorBack to the page's value.
        this.interceptorBack = listener;
    }

    @JavascriptInterface
    public void setShowBackDialog(String dialogExtra) {
        try {
            JSONObject jsonObject = new JSONObject(dialogExtra);
            // Missing keys give isShow false and empty title and msg. A parse error leaves all
            // three fields unchanged.
            showBackDialog = jsonObject.optBoolean("isShow", false);
            backDialogTitle = jsonObject.optString("title", "");
            backDialogMsg = jsonObject.optString("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取钱兑换菜单信息
     *
     * @return json
     */
    @JavascriptInterface
    public String getCashExchangeInfo() {
        // Returns UserManager's exchangeTip field directly, null included. exchangeFlashCoin uses
        // the same text as its dialog message.
        return UserManager.getInstance().exchangeTip;
    }

    /**
     * 兑换闪电币
     */
    @JavascriptInterface
    public void exchangeFlashCoin() {
        // Needs a live host and a logged-in user. A logged-out user gets a toast and no dialog.
        if (activityRef == null || activityRef.get() == null) return;
        if (!UserManager.getInstance().isLogin()) {
            ToastUtils.showToast(AppBoxApplication.getHostContext(), "请先登录账号！", Toast.LENGTH_SHORT);
            return;
        }
        final Activity activity = activityRef.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The left button does nothing. The right button calls the exchange API with the user's
        // yid.
        DialogHelper.showLeftAndRightBtnDialog(activity, "提示", UserManager.getInstance().exchangeTip, "取消", "确定", -1, null,
                new DialogHelper.DialogBtnClickListener() {
                    @Override
                    public void clickLeftBtn() {}

                    @Override
                    public void clickRightBtn() {
                        ApiClient.getInstance().api.exchangeFlashCoin(UserManager.getInstance().getYid()).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String responseJson) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseJson);
                                    // The server message is toasted whatever the code is, and the
                                    // page is updated only for code 1. For example,
                                    // {"code":1,"message":"ok","data":{"flash_coin":50}} calls
                                    // updateFlashCoin('50') and toasts "ok".
                                    int code = jsonObject.getInt("code");
                                    String message = jsonObject.getString("message");
                                    if (code == 1) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        int flashCoin = data.getInt("flash_coin");
                                        webviewLoadJs("window.updateFlashCoin('" + flashCoin + "');");
                                    }
                                    ToastUtils.showToast(AppBoxApplication.getHostContext(), message, Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                    // A missing key or malformed reply in a successful response
                                    // shows the same failure toast as a network failure.
                                    ToastUtils.showToast(AppBoxApplication.getHostContext(), "兑换失败", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void OnFailed(int errorCode, String msg) {
                                ToastUtils.showToast(AppBoxApplication.getHostContext(), "兑换失败", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a two-button dialog on the main thread and reports the choice to
     * window.isClickDetermine as 'true' or 'false'. Title and cancel text are rendered as HTML,
     * while the message and OK text are plain.
     */
    @JavascriptInterface
    public void showBackDialog(String json) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String title = jsonObject.optString("title", "");
                final String msg = jsonObject.optString("msg", "");
                final String determineTitle = jsonObject.optString("determine");
                final String cancelTitle = jsonObject.optString("cancel");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
                dialog.setContentView(R.layout.dialog_new_game);
                TextView tvTittle = (TextView) dialog.findViewById(R.id.tv_title);
                tvTittle.setText(Html.fromHtml(title));
                TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
                tvMsg.setText(msg);
                TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
                btnClose.setText(Html.fromHtml(cancelTitle));
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons cancel the dialog before reporting, so dismissing by
                        // tapping outside or pressing back reports nothing.
                        dialog.cancel();
                        webviewLoadJs("window.isClickDetermine('" + "false" + "');");
                    }
                });
                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                btnOk.setText(determineTitle);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        webviewLoadJs("window.isClickDetermine('" + "true" + "');");
                    }
                });
                dialog.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Native setter. setBackVisible and the register and unregister calls all route to this
     * listener.
     */
    public void setUserInfoListener(UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    @JavascriptInterface
    public void registerUserInfoListener() {
        // The flag is set before the null check, so it stays true even when no listener is
        // attached yet.
        this.userInfoRegistered = true;
        if (this.userInfoListener != null) {
            this.userInfoListener.registerUserInfoListener();
        }
    }

    @JavascriptInterface
    public void unRegisterUserInfoListener() {
        this.userInfoRegistered = false;
        if (this.userInfoListener != null) {
            this.userInfoListener.unRegisterUserInfoListener();
        }
    }

    /**
     * Wraps the script with buildTryCatchInjectJS and runs it on the main thread in the held
     * WebView. It does nothing when there is no live activity or no WebView.
     */
    private void webviewLoadJs(final String js) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String tryJs = buildTryCatchInjectJS(js);
                        // evaluateJavascript exists from API 19. Older releases run the
                        // "javascript:" URL through loadUrl, which returns no value.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(tryJs, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logResponse(value);
                                }

                                public void logResponse(String responseJson) {
                                }
                            });
                        } else {
                            webView.loadUrl(tryJs);
                        }
                    }
                }
            });
        }
    }

    /**
     * Always returns true.
     */
    @JavascriptInterface
    public boolean canDelAccount() {
        return true;
    }

    /**
     * 判斷是否開啟H5 vconsole
     *
     * @return true:开启 false:关闭
     */
    @JavascriptInterface
    public boolean isVConsoleEnable() {

        // Always returns false.
        return false;
    }


}
