/*
 * Keeps the state of a four-slot flash-coin feature in static fields and drives it from one shared
 * one-second CountDownTimer. requestCoinInfo fetches slot data, seeds the countdowns through
 * initCountdowns and starts the timer. Each tick decrements the clock countdown and the four slot
 * countdowns and reports them to the single CountdownListener. A slot at zero whose auto flag is
 * false triggers requestCoinRefresh, whose success re-fetches info and restarts that slot.
 * requestBalance claims a reward and, on success, reloads with "update_data", which also lifts the
 * coin-countdown pause. Every network entry point returns early unless AppConfig.coinMode is 3.
 */
package IxdaLor;

import android.os.CountDownTimer;

import c.l.a.AppBoxApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinClockManager {
    // 接口定义，用于处理UI更新
    public interface CountdownListener {
        /**
         * The type argument is 1 for the clock countdown and 2 to 5 for slots one to four. The
         * same numbering is used by the i argument of requestCoinInfo.
         */
        void onCountdownTick(int count, int type); // 当倒计时中各个倒计时数字变动
        void onCoinInfoUpdated(); // 当金币闪图信息变化
    }

    // 创建BalanceListener接口
    public interface BalanceListener {
        /**
         * On any failure path both balances are reported as 0.
         */
        void onBalanceResult(boolean success, double cashBalance, long flashBalance);
    }

    /**
     * Holds one slot's parsed server entry. coinFlash is left at 0 when that slot's countdown was
     * still running at fetch time.
     */
    public static class CoinInfo{
        public int coinFlash;
        public int coinTime;
        public String type;
    }

    /**
     * Rebuilt from scratch on every successful fetch. A size of exactly 4 marks the data as fully
     * loaded: it lets "init" requests be skipped and decides whether countdowns are seeded from
     * server coin_time values.
     */
    public static ArrayList<CoinInfo> coinInfoList = new ArrayList<>();
    public static int clockInFlash;
    /**
     * Holds 10 only until the first successful response overwrites it. optInt yields 0 if the key
     * is absent.
     */
    public static int clockAllCount = 10;
    public static int clockInCount;
    public static String clockInCountText = "";

//    金币获取倒计时
    private static volatile int clockCountdown = 0;

//    金币闪图倒计时
    public static volatile int coinCountdown1 = 0;
    public static volatile int coinCountdown2 = 0;
    public static volatile int coinCountdown3 = 0;
    public static volatile int coinCountdown4 = 0;

//    金币闪图是否自动获取
    public static volatile boolean autoCoinEnabled1 = true;
    public static volatile boolean autoCoinEnabled2 = true;
    public static volatile boolean autoCoinEnabled3 = true;
    public static volatile boolean autoCoinEnabled4 = true;

    /**
     * Read only by pauseCountdown; nothing here clears it once it is set.
     */
    public static boolean refreshPending = false;

    /**
     * True while a refreshCoinTime call is in flight, and reset on both success and failure.
     */
    public static volatile boolean refreshing = false;
    public static volatile boolean countdownPaused = false; // 控制所有计时器暂停
    public static volatile boolean coinCountdownPaused = false;
    /**
     * Server-supplied. While true, the clock countdown stops decrementing but the slot countdowns
     * keep running.
     */
    public static boolean upperLimit = false;

    private static FeedNavigationManager.NavigationItem accountInfo; // 用户账户信息接口
    private static CountdownListener countdownListener;
    /**
     * Only one timer exists at a time. A null value means none is running; startTimer creates it
     * only when null, and resetCountdowns cancels it and sets it back to null.
     */
    private static CountDownTimer countdownTimer;

    public static void setCountdownListener(CountdownListener listener) {
        countdownListener = listener;
    }

    /**
     * The flag "init" is skipped once four slots are loaded, and "update_data" resumes the coin
     * countdown on both success and failure. The argument i picks one slot to restart from its
     * server coin_time after seeding: 2 for slot 1 up to 5 for slot 4. Any other value, such as -1
     * or 0, restarts none.
     */
    public static void requestCoinInfo(String flag,int i) {
        if(!UserManager.getInstance().isLoggedIn()){
            return;
        }
        if (AppConfig.coinMode != 3) return;
        // This prevents a repeated init fetch from overwriting slot data that is already loaded.
        if ("init".equals(flag) && coinInfoList != null && coinInfoList.size() == 4) {
            return;
        }

        ApiClient.getInstance().api.getCoinInfo().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                if ("update_data".equals(flag)) {
                    // The resume runs before parsing, so the pause is lifted even if the response
                    // turns out to be malformed.
                    resumeCoinCountdown();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if(code==1){
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray coin_info = data.optJSONArray("coin_info");
                        if (coinInfoList != null) {
                            coinInfoList.clear();
                        }
                        for (int k = 0; k < coin_info.length(); k++) {
                            CoinInfo coinInfo = new CoinInfo();
                            // Only indexes 0 to 3 are handled. Any further entries keep coinFlash
                            // at its default of 0.
                            switch (k){
                                case 0 :
                                    // The reward amount is kept only when slot 1 is idle
                                    // (countdown 0), so a slot that is still counting shows no
                                    // flash reward.
                                    coinInfo.coinFlash = coinCountdown1 == 0 ? coin_info.optJSONObject(k).optInt("coin_flash") : 0;
                                    break;
                                case 1 :
                                    coinInfo.coinFlash = coinCountdown2 == 0 ? coin_info.optJSONObject(k).optInt("coin_flash") : 0;
                                    break;
                                case 2 :
                                    coinInfo.coinFlash = coinCountdown3 == 0 ? coin_info.optJSONObject(k).optInt("coin_flash") : 0;
                                    break;
                                case 3 :
                                    coinInfo.coinFlash = coinCountdown4 == 0 ? coin_info.optJSONObject(k).optInt("coin_flash") : 0;
                                    break;
                            }
                            coinInfo.coinTime = coin_info.optJSONObject(k).optInt("coin_time");
                            coinInfo.type = coin_info.optJSONObject(k).optString("type");
                            coinInfoList.add(coinInfo);
                        }
                        clockAllCount = data.optInt("clock_all_cnt");
                        clockInCount = data.optInt("clock_in_cnt");
                        upperLimit = data.optBoolean("upper_limit");
                        clockInFlash = data.optInt("clock_in_flash");
                        int needTime = data.optInt("need_time");
                        clockInCountText = data.optString("clock_in_cnt_text");
                        // With four slots, initCountdowns fills only counters that are zero. For
                        // example, if coinCountdown1 is 30 and coin_time is 60, it stays 30, while
                        // a zero coinCountdown2 with coin_time 45 becomes 45. The switch below
                        // then overwrites one slot regardless, so i=2 sets coinCountdown1 to 60
                        // even though it was at 30.
                        if(coinInfoList.size()==4){
                            int coinTime1 = coinInfoList.get(0).coinTime;
                            int coinTime2 = coinInfoList.get(1).coinTime;
                            int coinTime3 = coinInfoList.get(2).coinTime;
                            int coinTime4 = coinInfoList.get(3).coinTime;
                            initCountdowns(needTime,coinTime1,coinTime2,coinTime3,coinTime4);

                            switch (i) {
                                case 2:
                                    coinCountdown1 = coinTime1;
                                    break;
                                case 3:
                                    coinCountdown2 = coinTime2;
                                    break;
                                case 4:
                                    coinCountdown3 = coinTime3;
                                    break;
                                case 5:
                                    coinCountdown4 = coinTime4;
                                    break;
                            }
                        }else{
                            // Passing the current values back leaves the slot counters unchanged.
                            // Only a zero clockCountdown gets seeded, from need_time.
                            initCountdowns(needTime,coinCountdown1,coinCountdown2,coinCountdown3,coinCountdown4); //初始化计数器
                        }
                        // If the timer is already running this call does nothing, so repeated
                        // fetches never stack timers.
                        startTimer(); // 启动全局计时器
                        if (countdownListener != null) {
                            countdownListener.onCoinInfoUpdated();// 通知更新金币闪图信息
                        }

                    }
                }catch (Exception e){
                    e.getMessage();
                }

            }

            @Override
            public void OnFailed(int code, String message) {
                if ("update_data".equals(flag)) {
                    resumeCoinCountdown();
                }
            }
        });
    }

    /**
     * Each counter is overwritten only when it is currently 0, so a countdown in progress is never
     * reset here. For example, with clockCountdown at 12 and an argument of 300, the value stays
     * 12. To force a new value, set the field directly, as the switch in requestCoinInfo does.
     */
    public static void initCountdowns(int clockCountdown1, int coinCountdown_1, int coinCountdown_2, int coinCountdown_3, int coinCountdown_4) {
        if (clockCountdown == 0) {
            clockCountdown = clockCountdown1;
        }
        if (coinCountdown1 == 0){
            coinCountdown1 = coinCountdown_1;
        }
        if (coinCountdown2 == 0){
            coinCountdown2 = coinCountdown_2;
        }
        if (coinCountdown3 == 0){
            coinCountdown3 = coinCountdown_3;
        }
        if (coinCountdown4 == 0){
            coinCountdown4 = coinCountdown_4;
        }
    }

    public static int getClockCountdown(){
        return clockCountdown;
    }

    //    启动倒计时
    public static synchronized void startTimer() {
        // The total length is Integer.MAX_VALUE milliseconds (about 24.8 days) with a 1000 ms
        // interval, so in practice the timer ticks until resetCountdowns cancels it.
        if (countdownTimer == null) {
            countdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A global pause skips the whole tick, including the refresh checks below.
                    if (countdownPaused) {
                        return;
                    }
                    // The listener receives the value after the decrement, so the final callback
                    // for a countdown reports 0.
                    if (clockCountdown > 0 && !upperLimit) {
                        clockCountdown--;
                        if (countdownListener != null) {
                            countdownListener.onCountdownTick(clockCountdown,1);
                        }
                    }
                    // The coin pause freezes only the four slot counters. The clock countdown and
                    // the refresh checks below still run.
                    if (!coinCountdownPaused) { 
                        if (coinCountdown1 > 0) {
                            coinCountdown1--;
                            if (countdownListener != null) {
                                countdownListener.onCountdownTick(coinCountdown1,2);
                            }
                        }
                        if (coinCountdown2 > 0) {
                            coinCountdown2--;
                            if (countdownListener != null) {
                                countdownListener.onCountdownTick(coinCountdown2,3);
                            }
                        }
                        if (coinCountdown3 > 0) {
                            coinCountdown3--;
                            if (countdownListener != null) {
                                countdownListener.onCountdownTick(coinCountdown3,4);
                            }
                        }
                        if (coinCountdown4 > 0) {
                            coinCountdown4--;
                            if (countdownListener != null) {
                                countdownListener.onCountdownTick(coinCountdown4,5);
                            }
                        }
                    }
                    // These checks run on every unpaused tick for as long as the condition holds.
                    // A 0 in one position and -1 in the rest tells requestCoinRefresh which slot
                    // expired. The repetition ends when requestBalance re-enables the slot or a
                    // refresh restarts its countdown.
                    if (coinCountdown1 == 0 && !autoCoinEnabled1) {
//                        倒计时时是1环节赠送,代表第一个倒计时结束
                        requestCoinRefresh(true,0,-1,-1,-1,-1);
                    }
                    if (coinCountdown2 == 0 && !autoCoinEnabled2) {
                        requestCoinRefresh(true,-1,0,-1,-1,-1);
                    }
                    if (coinCountdown3 == 0 && !autoCoinEnabled3) {
                        requestCoinRefresh(true,-1,-1,0,-1,-1);
                    }
                    if (coinCountdown4 == 0 && !autoCoinEnabled4) {
                        requestCoinRefresh(true,-1,-1,-1,0,-1);
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countdownTimer.start();
        }
    }

//    暂停金币闪图给倒计时
    public static synchronized void pauseCoinCountdown() {
        coinCountdownPaused = true;
    }

//    恢复币闪图倒计时
    public static synchronized void resumeCoinCountdown() {
        coinCountdownPaused = false;
    }

    public static synchronized void pauseCountdown() {
        countdownPaused = true; // 暂停所有倒计时
        // Sends the current counters with before=false, so no info reload follows the refresh.
        if (refreshPending) {
//            如果有待处理的金币刷新请求，立即执行
            requestCoinRefresh(false,coinCountdown1,coinCountdown2,coinCountdown3,coinCountdown4,clockCountdown);
        }
    }

    public static synchronized void resumeCountdown() {
        countdownPaused = false; // 恢复所有倒计时
    }

    /**
     * Emptying the list means the next "init" request will fetch again. The auto flags, pause
     * flags and upperLimit are left as they are.
     */
    public static void resetCountdowns() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null; // 释放计时器资源
        }
        //        金币获取倒计时
        clockCountdown = 0;

//    金币闪图倒计时
        coinCountdown1 = 0;
        coinCountdown2 = 0;
        coinCountdown3 = 0;
        coinCountdown4 = 0;
        if (coinInfoList != null) {
            coinInfoList.clear();
        }

    }

    public static FeedNavigationManager.NavigationItem getAccountInfo() {
        return accountInfo;
    }

    /**
     * When before is true, success maps the first argument equal to 0, checked in slot order, to i
     * = 2 to 5 and reloads with "time_refresh". For example, (0,-1,-1,-1,-1) gives i=2. If none is
     * zero, i stays 0 and no slot is forced. The last parameter shadows the static clockCountdown
     * field.
     */
    public static void requestCoinRefresh(boolean before,int coinCountDown_1,int coinCountDown_2,int coinCountDown_3,int coinCountDown_4,int clockCountdown) {
        if (AppConfig.coinMode != 3) return;

        refreshing = true;
        ApiClient.getInstance().api.refreshCoinTime(coinCountDown_1,coinCountDown_2,coinCountDown_3,coinCountDown_4,clockCountdown).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String s) {
                refreshing = false;
                if(before){
                    int i = 0;
//                    倒计时时是1环节赠送,代表第一个倒计时结束
                    if(coinCountDown_1==0){
                        i = 2;
                    }else if(coinCountDown_2==0){
                        i = 3;
                    }else if(coinCountDown_3==0){
                        i = 4;
                    }else if(coinCountDown_4==0){
                        i = 5;
                    }
                    requestCoinInfo("time_refresh",i);
                }
            }

            @Override
            public void OnFailed(int code, String message) {
                refreshing = false;
            }
        });
    }

    /**
     * Only the first "coinN" found in type re-enables auto collection, and it does so before the
     * request is sent. Code 1 triggers an "update_data" reload. Any other code, or a failure,
     * resumes the flash countdowns and reports false with zero balances.
     */
    public static void requestBalance(String type,int rewardFlash,BalanceListener listener) {
        if (AppConfig.coinMode != 3) return;
        if(type.contains("coin1")){
            autoCoinEnabled1 = true;
        }else if(type.contains("coin2")){
            autoCoinEnabled2 = true;
        }else if(type.contains("coin3")){
            autoCoinEnabled3 = true;
        }else if(type.contains("coin4")){
            autoCoinEnabled4 = true;
        }
        ApiClient.getInstance().api.receiveCoin(type,rewardFlash).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                 try {
                     JSONObject jsonObject = new JSONObject(response);
                     int code = jsonObject.optInt("code");
                     // getLong and getDouble throw if a key is missing. That exception is caught
                     // below and printed, and the listener is not called in that case.
                     if(code==1){
                         // This fetch resumes the coin countdown in its own callback, so the
                         // success path does not resume it directly.
                         requestCoinInfo("update_data",-1);// 请求最新币信息
                         UserManager.getInstance().refreshUserInfo(false);

                         JSONObject data = jsonObject.optJSONObject("data");
                         long flash_coin_balance = data.getLong("flash_coin_balance");//金币余额
                         double cash_balance = data.getDouble("cash_balance");

                         if (listener != null) {
                             listener.onBalanceResult(true, cash_balance, flash_coin_balance);
                         }
                     }else{
                         resumeCoinCountdown();
                         ToastUtils.show(AppBoxApplication.getInstance(), "网络异常，请稍后再试",1);
                         if (listener != null) {
                             listener.onBalanceResult(false, 0, 0);
                         }
                     }
                 }catch (Exception e){
                     e.printStackTrace();
                 }
            }

            @Override
            public void OnFailed(int code, String message) {
                resumeCoinCountdown();
                ToastUtils.show(AppBoxApplication.getAppContext(), "网络异常，请稍后再试", 1);
                if (listener != null) {
                    listener.onBalanceResult(false, 0, 0);
                }
            }
        });
    }

    public static void setAccountInfo(FeedNavigationManager.NavigationItem accountInfo) {
        CoinClockManager.accountInfo = accountInfo;
        // Listeners are notified through onCoinInfoUpdated, so the UI refreshes when the account
        // info changes.
        if (countdownListener != null) {
            countdownListener.onCoinInfoUpdated();
        }
    }
}
