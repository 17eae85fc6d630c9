/*
 * Bridge object that a web game page calls into. Its annotated methods give the page login, device
 * and match details as JSON strings, open rewarded-video ads, show dialogs and toasts, vibrate,
 * record events, and close or navigate the page. The page reaches these methods off the UI thread,
 * so work that touches the activity's views or the web view is posted with runOnUiThread. Ad
 * results travel the other way, as JavaScript injected into the same web view by the listener that
 * setOnRewardAdListener installs. The page must therefore call setOnRewardAdListener first for
 * openRewardVideoAd1 or openRewardVideoAd2 to report back. String getters answer "user_not_login"
 * or "error" instead of JSON when they cannot build it.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.utils.GlobalConfig;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class GameJsBridge {
    Activity activity;
    WebView webView;
    private ProgressListener progressListener;
    private String tokenId;
    private String gameType; //game type eg:'public','quick','pay','match'
    /**
     * 震动
     */
    private Vibrator vibrator;


    /**
     * 比赛信息
     */
    private String gameName;
    /**
     * These start as empty strings, but the constructor overwrites them with whatever it is given,
     * null included.
     */
    private String roomId = "";
    private String gameId = "";
    /**
     * 看视频之后的回调
     */
    AdController.RewardListener rewardCallback;

    /**
     * 看视频广告的回调
     */
    AdController.RewardListener rewardAdListener;
    /**
     * 控制暂停时是否暂停游戏
     */
    public boolean resumePauseEnabled = false;


    public GameJsBridge(
            WebView webView,
            String token,
            String gameType,
            String gameName,
            String roomId,
            String gameId,
            Activity activity,
            AdController.RewardListener openRewardAdCallback,
            ProgressListener progressListener
    ) {
        this.webView = webView;
        this.tokenId = token;
        this.activity = activity;
        this.rewardCallback = openRewardAdCallback;
        this.gameType = gameType;
        this.gameName = gameName;
        this.roomId = roomId;
        this.gameId = gameId;
        this.progressListener = progressListener;
        // Looked up once. getSystemService returns null where the service is absent, which is why
        // the vibrator methods check for null.
        vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
    }

    @JavascriptInterface
    public String getHouseInfo() {
        try {
            if (UserManager.getInstance().isLogin()) {
                JSONObject object = new JSONObject();
                object.put("lq_token_id", tokenId);

                // Rewrites the field itself, so the mapping happens only once: "quick" becomes
                // "quick_start", and later calls match no case and send that same value. A null
                // type makes the switch throw, which ends in "error".
                switch (gameType) {
                    case "public":
                        gameType = "public_game";
                        break;
                    case "quick":
                        gameType = "quick_start";
                        break;
                    case "pay":
                        gameType = "pay_game";
                        break;
                    case "match":
                        gameType = "quick_match";
                        break;
                }

                object.put("debug_mode", false);
                object.put("game_type", gameType);
                String text = "getHouseInfo =" + object.toString();
                return object.toString();
            } else {
                // This is a sentinel string rather than JSON; the page has to check for it before
                // parsing.
                return "user_not_login";
            }
        } catch (Exception e) {
        }
        return "error";
    }

    @JavascriptInterface
    public String getUserInfo() {
        try {
            if (UserManager.getInstance().isLogin()) {
                JSONObject object = new JSONObject();
                object.put("nick_name", UserManager.getInstance().getNickName());
                object.put("_id", UserManager.getInstance().getUserId());

                // Capability flags telling the page that this host accepts statistics calls and
                // rewarded video.
                object.put("support_statistics", true);
                object.put("support_video_reward", true);
                return object.toString();
            } else {
                return "user_not_login";
            }
        } catch (Exception e) {
        }
        return "error";
    }

    /**
     * 弹出视频
     */
    @JavascriptInterface
    public void openRewardedVideoAd(final String param1, final int param2, String param3) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This ad reports through the constructor's callback, not the listener from
                // setOnRewardAdListener. When offline, the user only sees a toast.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    AdLoader.getInstance().loadRewardVideoAd2(123L, 0, rewardCallback, activity, param1, "game",
                            false);
                } else {
                    ToastUtils.show(activity, "网络无连接", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 开启或暂停计时，暂停时提示用户长时间没有操作
     */
    @JavascriptInterface
    public void setTimerStatus(boolean open) {
        // true marks the session active. false marks it idle and shows a long toast asking the
        // user to tap the screen.
        if (open) {
            RewardSessionManager.markUserActive();
        } else {
            RewardSessionManager.markUserIdle();
            ToastUtils.show(AppBoxApplication.getHostContext(), "您已长时间没有操作，点击屏幕确认仍在游戏", Toast.LENGTH_LONG);
        }
    }

    @JavascriptInterface
    public String getSystemInfo() {
        try {
            // No login check: device identifiers and hardware details are returned whether or not
            // a user is signed in.
            JSONObject object = new JSONObject();
            object.put("mac_addr", GlobalConfig.getInstance().getMacAddr());
            object.put("imei", GlobalConfig.getInstance().getImei());
            object.put("android_id", GlobalConfig.getInstance().getAndroidId());
            object.put("device_id", GlobalConfig.getInstance().getDeviceId());
            object.put("version_name", GlobalConfig.getInstance().getVersionName());
            object.put("channel_name", GlobalConfig.getInstance().getChannelName());
            object.put("phone_model", GlobalConfig.getInstance().getPhoneModel());
            object.put("phone_brand", GlobalConfig.getInstance().getPhoneBrand());
            object.put("phone_manufacturer", GlobalConfig.getInstance().getPhoneManufacturer());
            object.put("system_version", GlobalConfig.getInstance().getSystemVersion());
            object.put("cpu_info", GlobalConfig.getInstance().getCpuInfo());
            object.put("cpu_core_num", GlobalConfig.getInstance().getCpuCoreNum());
            object.put("total_ram", GlobalConfig.getInstance().getTotalRam());
            object.put("display_metrics", GlobalConfig.getInstance().getDisplayMetrics());
            object.put("wifi_mac_addr", GlobalConfig.getInstance().getWifiMacAddr());
            object.put("device_serial", GlobalConfig.getInstance().getDeviceSerial());
            object.put("network", NetworkUtils.getNetworkType(activity));
            object.put("platform_name", "Android_LightningBox");
            String text = "getSystemInfo =" + object.toString();
            return object.toString();
        } catch (Exception e) {
        }
        return "error";
    }

    @JavascriptInterface
    public String getSaiSaiInfo() {
        try {
            JSONObject object = new JSONObject();

            object.put("channel_name", GlobalConfig.getInstance().getChannelName());
            object.put("brand", GlobalConfig.getInstance().getPhoneBrand());
            object.put("model", GlobalConfig.getInstance().getPhoneModel());
            object.put("system_version", GlobalConfig.getInstance().getSystemVersion());
            object.put("device_id", GlobalConfig.getInstance().getDeviceId());
            object.put("network_type", NetworkUtils.getNetworkType(activity));
            object.put("user_id", UserManager.getInstance().getUserId());
            object.put("SDKVersion", GlobalConfig.getInstance().getVersionName());
            object.put("screenWidth", ScreenUtils.getScreenWidth(activity));
            object.put("screenHeight", ScreenUtils.getScreenHeight(activity));
            // JSONObject.put with a null value removes the key, so a null room or game id is left
            // out of the JSON rather than sent as null.
            object.put("room_id", roomId);
            object.put("game_id", gameId);

            object.put("platform_name", "Android_LightningBox");


            // When logged out, the profile keys are sent as empty strings, plus city, province and
            // country, which a signed-in user's object leaves out.
            if (UserManager.getInstance().isLogin()) {
                object.put("avatar", UserManager.getInstance().getAvatar());
                object.put("gender", UserManager.getInstance().getGender());
                object.put("nick_name", UserManager.getInstance().getNickName());
                object.put("open_id", UserManager.getInstance().getOpenId());
            } else {
                object.put("city", "");
                object.put("avatar", "");
                object.put("gender", "");
                object.put("nick_name", "");
                object.put("open_id", "");
                object.put("province", "");
                object.put("country", "");
            }

            object.put("lq_token_id", tokenId);
            object.put("launch_id", BoxTracker.getLaunchId());
            object.put("game_name", gameName);

            String text = "getSaiSaiInfo =" + object.toString();
            return object.toString();
        } catch (Exception e) {
        }
        return "error";
    }

    @JavascriptInterface
    public void backToHouse() {
        activity.finish();
    }


    @JavascriptInterface
    public void showModal(final String message, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be created on the UI thread. The listener dismisses on either
                // button, so the page gets no answer about which one was pressed.
                new ConfirmDialog(activity, R.style.saisai_dialog, message, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean result) {
                        dialog.dismiss();
                    }
                }).setTitleText(title).show();
            }
        });
    }

    /**
     * 游戏加载进度回调
     */
    @JavascriptInterface
    public void onProgressChanged(int progress) {
        // Skipped silently when no listener was passed to the constructor; otherwise the listener
        // runs on the page's calling thread, not the UI thread.
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @JavascriptInterface
    public void startVibrator(int time) {
        if (vibrator != null) {
            // time is in milliseconds; cancelVibrator stops a vibration that is still running.
            vibrator.vibrate(time);
        }
    }

    @JavascriptInterface
    public void cancelVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }


    @JavascriptInterface
    public void openRewardVideoAd1(String param) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These values are kept only if param is not valid JSON. Once it parses,
                    // orientation takes the JSON value, which is 0 when the key is absent.
                    int ad_slot_id = 123;
                    int orientation = 1;
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        int game_id = jsonObject.optInt("game_id", 0);
                        orientation = jsonObject.optInt("orientation", 0);
                        // game_id becomes the slot only when getSlotPriority returns the compared
                        // value for it; otherwise the default slot stays.
                        if (AdController.getSlotPriority(game_id) == 123) {
                            ad_slot_id = game_id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // rewardAdListener is null until the page has called setOnRewardAdListener;
                    // before that, the loader gets null and no result reaches the page.
                    AdLoader.getInstance().loadRewardVideoAd2(ad_slot_id, orientation, rewardAdListener, activity, param,
                            "game", false);
                }
            });
        }
    }

    @JavascriptInterface
    public void openRewardVideoAd2(String param) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int ad_slot_id = 123;
                    int orientation = 1;
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        jsonObject.optInt("game_id", 0);
                        ad_slot_id = jsonObject.optInt("ad_slot_id", 123);
                        // Orientation follows the slot's parity: slot 124 gives 0 and slot 125
                        // gives 1. A missing ad_slot_id falls back to the default slot, and a
                        // param that does not parse keeps the defaults.
                        orientation = ad_slot_id % 2 == 0 ? 0 : 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdLoader.getInstance().loadRewardVideoAd2(ad_slot_id, orientation, rewardAdListener, activity,
                            param, "game", false);
                }
            });
        }
    }


    /**
     * 设置看广告的结果回调，结果通过js回传给页面
     */
    @JavascriptInterface
    public void setOnRewardAdListener() {
        // Replaces any earlier listener. Each callback turns its ad event into a call to a window
        // function on the page (failed, succeeded or closed), with the message as the argument.
        rewardAdListener = new AdController.RewardListener() {
            @Override
            public void pullupRewardedVideoSuccessed(String s) {

            }

            @Override
            public void onError(String message) {
                // JSONObject.quote wraps the message in escaped double quotes, so it lands in the
                // script as a string literal; a null message becomes the text "null".
                String js = "window.WatchAwardedVideoFailed(" + JSONObject.quote(String.valueOf(message)) + ");";
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread because the web view may only be driven from
                            // there. A null web view means the event is dropped.
                            if (webView != null) {
                                String tryJs = buildTryCatchInjectJS(js);
                                // evaluateJavascript exists from KitKat on; older versions run the
                                // script through loadUrl, which needs the javascript: prefix.
                                // Under evaluateJavascript that prefix parses as a statement label
                                // and has no effect.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webView.evaluateJavascript(tryJs, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String responseJson) {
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

            @Override
            public void onReward(String message) {
                String js = "window.WatchAwardedVideoSuccessed(" + JSONObject.quote(String.valueOf(message)) + ");";
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                String tryJs = buildTryCatchInjectJS(js);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webView.evaluateJavascript(tryJs, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String responseJson) {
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

            @Override
            public void onClose(String message, String param2) {
                String js = "window.WatchAwardedVideoClosed(" + JSONObject.quote(String.valueOf(message)) + ");";
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                String tryJs = buildTryCatchInjectJS(js);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webView.evaluateJavascript(tryJs, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String responseJson) {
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
        };
    }

    /**
     * 用try/catch包住要注入的js
     */
    private String buildTryCatchInjectJS(String js) {
        // The try/catch keeps a missing window function, or a handler that throws, from raising an
        // uncaught page error; the error is logged with console.warn instead. For example, "f(1);"
        // becomes "javascript:try{f(1);}catch(e){console.warn(e)}".
        return "javascript:try{" + js + "}catch(e){console.warn(e)}";
    }

    @JavascriptInterface
    public void setResumePauseListener(int listener) {

        // Any non-zero value turns the flag on and zero turns it off, so 2 gives true.
        resumePauseEnabled = listener == 0 ? false : true;
    }

    @JavascriptInterface
    public void statistics(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            String eventId = jsonObject.optString("event_name");
            // Missing keys give defaults: an empty event name and false for the upload flag.
            boolean isPreliminaryApi = jsonObject.optBoolean("need_td_upload");
            JSONObject paramObject = jsonObject.optJSONObject("param");
            HashMap<String, String> param = new HashMap<String, String>();
            if (paramObject != null) {
                Iterator iterator = paramObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // getString coerces non-string values, so {"lv":3} arrives as "3". A malformed
                    // payload is only printed, and no event is sent.
                    param.put(key, paramObject.getString(key));
                }
            }
            EventTracker.onEvent(eventId, param, isPreliminaryApi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closePage() {
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void backPage() {
        // History navigation has to run on the UI thread. When there is no earlier page, the
        // activity is finished instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        closePage();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public boolean canBack() {
        // the page asks on its own thread: the web view is read on the UI thread
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (webView != null) {
                    return webView.canGoBack();
                } else {
                    return false;
                }
            }
        });
        // If this is called on the UI thread, runOnUiThread runs the task at once, so get does not
        // wait on itself. An interrupt or failure while waiting answers false.
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean isVConsoleEnable() {
        return false;
    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }

}
