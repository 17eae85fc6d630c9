/*
 * Tracks timed play for one game, gets reward quota from a backend and drives a floating reward
 * widget, with all state kept in static fields shared across callers. startSession posts the user
 * id, game id and a need_add flag; a code-1 reply stores the read and total counts, reward coins
 * and seconds per unit, then restarts a one-second CountDownTimer. While the user counts as
 * active, each tick advances remainingTime up to maxTime and then calls startSession(1, ...) again
 * to claim the next unit. Each tick also pushes a JSON snapshot to RedPacketFloatManager, or
 * removes the widget once readCount reaches totalCount. A gyroscope listener and a delayed idle
 * runnable toggle activity, stop resets state, and a separate pair of methods keeps a package-name
 * history in SharedPrefs.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import c.l.a.AppBoxApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardSessionManager {

    /**
     * Single timer instance; startCountdown cancels the previous one through stop(false) before
     * replacing it.
     */
    private static CountDownTimer timer;
    /**
     * Counts up the seconds spent in the current unit, from 0 to maxTime.
     */
    public static volatile int remainingTime = 0;
    /**
     * Seconds per unit, replaced by quan_time from each successful reply.
     */
    public static volatile int maxTime = 30;
    public static String balanceUrl;
    /**
     * Gates all tick work; the idle runnable clears it and gyroscope motion sets it again.
     */
    private static boolean userActive = true;
    /**
     * Assigned in OnSucceed before startCountdown runs, so ticks find it set, though get() can
     * return null once the activity is gone.
     */
    private static WeakReference<Activity> activityRef;
    private static SensorManager sensorManager;
    private static Sensor sensor;
    public static volatile int readCount = 0;
    public static volatile int totalCount = 0;
    public static volatile int rewardCoin = 0;
    /**
     * Starts at 1, reset on any reply and in stop, and incremented on each failure; after five
     * failures, ticks retry only when NetworkUtils reports a connection.
     */
    private static int retryCount = 1;
    /**
     * Set true after a successful need_add=1 claim; isCooldown schedules its clearing.
     */
    private static volatile boolean cooldown = false;

    private static volatile ArrayList<String> gameHistory = new ArrayList<>();

    public static boolean started;
    private static String gameId;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static long idleTimeout = 30 * 1000;
    /**
     * Fires after 30 s with no gyroscope movement. Only while started is true, it freezes the
     * timer and shows a long toast asking the user to tap the screen to confirm they are still
     * playing.
     */
    private static Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if(started){
                markUserIdle();
                ToastUtils.show(AppBoxApplication.getHostContext(), "您已长时间没有操作，点击屏幕确认仍在游戏", Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Carries only the cooldown-clearing runnables, separate from the idle handler.
     */
    private static Handler cooldownHandler = new Handler(Looper.getMainLooper());

    public static boolean isStarted() {
        return started;
    }

    public static void setGameId(String gameIdSelf) {
        gameId = gameIdSelf;
    }


    public static void startCountdown() {
        stop(false);
        // Integer.MAX_VALUE ms at 1000 ms steps lasts about 24.8 days, so in practice it runs
        // until cancelled and onFinish does nothing.
        timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // When idle, neither the time nor the widget changes.
                    if(userActive){
                        exhausted = false;
                        // With maxTime 30, ticks move remainingTime 0 to 30. At 30 the tick
                        // requests a claim, and a success resets it to 0 through startCountdown. A
                        // failed request leaves it at 30, so a retry happens every second. A
                        // maxTime of 0 means every tick requests.
                        if (remainingTime != maxTime) {
                            remainingTime++;
                        } else {
                            if (UserManager.getInstance().isLoggedIn()) {
                                Activity currentActivity = activityRef.get();
                                // The first five attempts are unconditional.
                                if (retryCount <= 5) {
                                    startSession(1, currentActivity, sensorEnabled);
                                } else {
                                    if (NetworkUtils.isNetworkConnected(AppBoxApplication.getAppContext())) {
                                        startSession(1, currentActivity, sensorEnabled);
                                    }
                                }
                            }
                        }
                        Activity activity = activityRef.get();

                        String text = "onTick   hashcode=" + timer.hashCode() + "   time=" + maxTime + "   remainingTime=" + remainingTime + "   " + isCooldown();

                        // Three cases. Units remaining: refresh the widget. All read and no
                        // cooldown: remove the widget and claim. Cooldown with counts equal: keep
                        // showing. If readCount exceeds totalCount during cooldown, no branch
                        // runs.
                        if (readCount < totalCount) {
                            //加载中（已阅读+计时）//更新已领取额度

                            if(readCount>100){
                                // Counts above 100 get a smaller font of 11.
                                RedPacketFloatManager.getInstance().setReadCountTextSize(activity,11);
                            }

                            // isCooldown is called again here, and each call while true posts one
                            // more reset.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("readCount",readCount);
                            jsonObject.put("totalCount",totalCount);
                            jsonObject.put("text", "已试玩");
                            jsonObject.put("maxTime", maxTime);
                            jsonObject.put("remainingTime", remainingTime);
                            jsonObject.put("reward_coin", rewardCoin);
                            jsonObject.put("if_need", isCooldown());
                            RedPacketFloatManager.getInstance().updateRewardInfo(activity, jsonObject.toString());

                        } else if (readCount >= totalCount && !isCooldown()) {
                            //已阅读完毕（计时+加载中）//余额领完

                            exhausted = true;
                            // The widget is dropped before the claim; a later success pushes fresh
                            // counts on the next tick.
                            RedPacketFloatManager.getInstance().removeFloatWindow(activity);

                            if (UserManager.getInstance().isLoggedIn()) {
                                Activity currentActivity = activityRef.get();
                                if (retryCount <= 5) {
                                    startSession(1, currentActivity, sensorEnabled);
                                } else {
                                    if (NetworkUtils.isNetworkConnected(AppBoxApplication.getAppContext())) {
                                        startSession(1, currentActivity, sensorEnabled);
                                    }
                                }
                            }
                        } else if (isCooldown() && readCount == totalCount) {
                            //已阅读完毕（加载中）//余额领完

                            if(readCount>100){
                                RedPacketFloatManager.getInstance().setReadCountTextSize(activity,11);
                            }

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("readCount",readCount);
                            jsonObject.put("totalCount",totalCount);
                            jsonObject.put("text", "已试玩");
                            jsonObject.put("maxTime", maxTime);
                            jsonObject.put("remainingTime", remainingTime);
                            jsonObject.put("reward_coin", rewardCoin);
                            jsonObject.put("if_need", isCooldown());

                            RedPacketFloatManager.getInstance().updateRewardInfo(activity, jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    public static void startIdleTimer() {
        // Adds one more pending idle callback without removing earlier ones.
        handler.postDelayed(idleRunnable, idleTimeout);
    }

    public static void stopIdleTimer() {
        handler.removeCallbacks(idleRunnable);
    }

    /**
     * With false, it only cancels the timer and resets remainingTime and retryCount. With true, it
     * also clears counts, both handlers' pending runnables (including the idle one), the sensor,
     * gameId, started and sensorEnabled.
     */
    public static void stop(boolean isResetReadAndTime) {
        if (timer != null) {
            timer.cancel();
        }
        remainingTime = 0;
        retryCount = 1;
        if (isResetReadAndTime) {
            cooldownHandler.removeCallbacksAndMessages(null);
            readCount = 0;
            totalCount = 0;
            rewardCoin = 0;
            handler.removeCallbacksAndMessages(null);
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorManager = null;
                sensor = null;
            }
            gameId = null;
            started = false;
            sensorEnabled = false;
        }
    }

    public static synchronized void markUserActive() {
        userActive = true;
    }

    public static synchronized void markUserIdle() {
        userActive = false;
    }

    /**
     * Returns the current value. When true, it posts a reset 2.9 s later, so the flag clears about
     * 2.9 s after the first check.
     */
    public static synchronized boolean isCooldown() {
        if (!cooldown) {
            return cooldown;
        }
        cooldownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cooldown = false;
            }
        }, 2900);
        return cooldown;
    }

    /**
     * 从后台获取本轮阅读总额和已阅额度 设置时间
     *
     */
    public static void startSession(int val, Activity activity, boolean isSe) {
        // need_add=0 loads quota without cooldown, and 1 claims another unit and sets cooldown.
        // Nothing is sent unless the user is logged in and gameId is non-blank.
        if(!UserManager.getInstance().isLoggedIn()){
            return;
        }
        // Stored before the gameId check, so the flag changes even when no request is sent.
        sensorEnabled = isSe;
        if(StringUtils.isBlank(gameId)){
            return;
        }
        // Each call with isSe true posts another idle runnable and registers the gyroscope
        // listener again. Ticks pass sensorEnabled back, so this repeats on every claim.
        if (sensorEnabled) {
            started = true;
           try {
                started = true;

                handler.postDelayed(idleRunnable, idleTimeout);
                sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                markUserActive();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("yid", UserManager.getInstance().getUserId());
            jsonObject.put("game_id", gameId);
            jsonObject.put("need_add", val);
            // "0" when ExchangeRate.shouldHideRedPacket() is true, otherwise "1".
            jsonObject.put("circle_flag", ExchangeRate.shouldHideRedPacket()?"0":"1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        ApiClient.getInstance().api.postSessionRecord(body).enqueue(new ResponseCallback() {


            @Override
            public void OnSucceed(String result) {
                // Any reply, including code != 1, resets retryCount.
                retryCount = 1;
                activityRef = new WeakReference<>(activity);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("message");
                    if (code == 1) {
                        exhausted = false;
                        JSONObject data = jsonObject.optJSONObject("data");
                        int all_quan = data.optInt("all_quan");
                        int now_quan = data.optInt("now_quan");
                        int quan_time = data.optInt("quan_time");
                        rewardCoin = data.optInt("reward_coin",0);
                        balanceUrl =data.optString("balance_url");
                        // Fields missing from data become 0 through optInt.
                        totalCount = all_quan;
                        readCount = now_quan;
                        maxTime = quan_time;
                        // Both branches restart the countdown; only the cooldown flag differs.
                        if (val == 0) {
                            cooldown = false;
                            startCountdown();
                        } else {
                            cooldown = true;
                            startCountdown();
                        }
                    } else {
                        // The server message is shown only for claims, but any refusal ends the
                        // whole session through stop(true).
                        if (val == 1) {
                            ToastUtils.show(AppBoxApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                        }
                        stop(true);
                        exhausted = true;
                        RedPacketFloatManager.getInstance().removeFloatWindow(activity);
                     }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int ret, String result) {
                // The timer keeps running, so the next tick at maxTime retries.
                retryCount++;
            }
        });
    }


    /**
     * Last accepted gyroscope reading per axis, used as the baseline for motion detection.
     */
    private static float lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f;
    private static boolean sensorEnabled = false;

    private static SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // With a baseline of 0, a reading of 0.25 counts as motion and becomes the new
            // baseline. Readings of 0.1 are ignored and leave the baseline unchanged, so slow
            // drift registers only once it passes 0.2.
            if (Math.abs(lastX - event.values[0]) > 0.2 || Math.abs(lastY - event.values[1]) > 0.2 || Math.abs(lastZ - event.values[2]) > 0.2) {
                lastX = event.values[0];
                lastY = event.values[1];
                lastZ = event.values[2];
                handler.removeCallbacks(idleRunnable);
                handler.postDelayed(idleRunnable, idleTimeout);
                markUserActive();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public static void recordGameHistory(String packageName) {

        // The return value is discarded; the call only merges the stored list into memory first,
        // so the write below keeps earlier entries.
        isGameInHistory(packageName);
        if (gameHistory != null && gameHistory.size() > 0) {
            if (!gameHistory.contains(packageName)) { // 如果不存在游戏  添加
                gameHistory.add(packageName);
            }
        } else if (gameHistory.size() == 0) {
            gameHistory.add(packageName);
        }
        if (gameHistory != null && gameHistory.size() != 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String game : gameHistory) {
                    jsonArray.put(game);
                }
                // Rewrites the whole list as one JSON array string.
                SharedPrefs.putString("key_game_package_name", "game_data_history",
                        jsonArray.length() > 0 ? jsonArray.toString() : null);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Merges stored entries into the in-memory list, skipping duplicates, then reports membership.
     * A parse failure keeps whatever was already in memory.
     */
    public static boolean isGameInHistory(String packageName) {
        if (gameHistory == null) {
            gameHistory = new ArrayList<>();
        }
        try {
            String gameUri = SharedPrefs.getString2("key_game_package_name", "game_data_history", "");

            if(StringUtils.isNotBlank(gameUri)){
                JSONArray jsonObject = new JSONArray(gameUri);
                for(int i =0;i<jsonObject.length();i++){
                    if(!gameHistory.contains(jsonObject.getString(i))){
                        gameHistory.add(jsonObject.getString(i));
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }

        if (gameHistory != null && gameHistory.size() > 0) {
            if (gameHistory.contains(packageName)) { // 该游戏在历史游戏中
                return true;
            }
        }
        return false;
    }

    /**
     * Set true when the widget is removed because everything is read or the server refuses.
     * Cleared on active ticks and on success.
     */
    public static volatile boolean exhausted;

}
