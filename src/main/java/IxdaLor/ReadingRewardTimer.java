/*
 * Counts viewing time in a live room and reports it to the server, showing progress in a round
 * progress view and a read-count label. The constructor sends an entry report, and its successful
 * reply sets totalTime and needReadTime, places elapsedSeconds at the saved progress and starts a
 * one-second ticker. Each time the count passes 60, the ticker reports a full 60-second cycle and
 * starts over from zero. pause, resume and stop control the ticker, and stop sends a final end
 * report and drops the root view and context. context must be an Activity or null, since the reply
 * callbacks cast it.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.RoundProgressView;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingRewardTimer {


    private String roomId;

    private CountDownTimer timer;

    private int elapsedSeconds = 0;     //运行时间
    /**
     * Starts at -1, so the entry report sends -1 as its seconds.
     */
    private int reportedSeconds = -1;   //累计上报的时间

    private final int durationSeconds = 60;
    private int readCount;
    private int totalCount;

    private int needReadTime; //还需要看的时间

    private int totalTime;//总时间

    private int extractFlashCoin = 0;

    /**
     * Drawn once per instance, so every report from one timer carries the same value.
     */
    private String nonce;


    private TextView readCountView;
    private RoundProgressView progressView;

    private View footerView;
    private View rootView;
    private Context context;

    private boolean paused = false;

    /**
     * Set once a full cycle has been reported; stop then sends elapsedSeconds as it is instead of
     * subtracting the starting offset.
     */
    private boolean cycleReported = false;

    /**
     * Shared by every report and reset to 1 on any success.
     */
    int retryCount = 1; //重试次数


    private static final String TAG = "ari";


    public ReadingRewardTimer(View rootView, Context context, View footerView, String roomId) {

        this.rootView = rootView;
        this.context = context;
        this.footerView = footerView;
        this.roomId = roomId;
        if (this.rootView != null) {
            this.progressView = (RoundProgressView) rootView.findViewById(R.id.roundProgress);
            this.readCountView = (TextView) rootView.findViewById(R.id.read_count);
        }
        nonce = randomNonce(5);

        reportProgress(reportedSeconds, "entry");
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Restarting cancels the running ticker first, so only the one in the field counts;
     * elapsedSeconds is not reset here, so resume continues where pause left off.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Integer.MAX_VALUE ms is about 24.8 days, so in practice only onTick matters.
        timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedSeconds++;
                progressView.setMaxProgress(totalTime);
                progressView.setProgress(elapsedSeconds);
                // A cycle closes on the tick that takes the count past 60 and always reports the
                // fixed 60, whatever totalTime is.
                if (elapsedSeconds > 60) {
                    reportedSeconds = durationSeconds;
                    reportProgress(reportedSeconds, "reading");
                    elapsedSeconds = 0;
                    cycleReported = true;
                    // startTimer cancels this ticker and starts a fresh one from inside its own
                    // tick.
                    startTimer();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }

    public void resume() {
        // Only a prior pause restarts the ticker, so calling resume twice, or without pausing,
        // does nothing.
        if (paused) {
            startTimer();
            paused = false;
        }
    }

    public void pause() {
        paused = true;

        if (timer != null) {
            timer.cancel();
        }
    }

    public void stop() {

        // Saved so that a later entry reply lacking need_read_time can derive it from this value.
        SharedPrefs.putInt("live_room_question", "current_progress", elapsedSeconds);

        if (needReadTime == 0 || cycleReported) {
            reportProgress(elapsedSeconds, "end");
        } else {
            // Subtracts the offset the session started at: with totalTime 60 and needReadTime 45
            // the count started at 15, so stopping at 40 reports 25.
            reportedSeconds = elapsedSeconds - (totalTime - needReadTime);
            reportProgress(reportedSeconds, "end");
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        rootView = null;
        // From here on, reply callbacks see a null context and return early, since
        // isActivityInvalid treats null as invalid.
        context = null;
        footerView = null;
    }


    public boolean isActivityInvalid(Activity activity) {

        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return true;
        }

        return false;
    }

    private String randomNonce(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) indexes the 62-character alphabet of lower case letters, upper case
            // letters and digits.
            int number = random.nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(number));
        }
        return sb.toString();
    }

    private void reportProgress(int seconds, final String state) {

        ApiClient.getInstance().setProductName(roomId)
                .api
                .postEvent("lite_mall_watch_broad_cast_room_time", seconds, state, nonce, roomId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String response) {
                        // Any success resets the shared retry budget.
                        retryCount = 1;

                        // Stops on a null, finishing or destroyed Activity, so a stopped timer
                        // ignores late replies.
                        if (isActivityInvalid((Activity) context)) {
                            return;
                        }
                        // A reply to the end report changes nothing, because the session is over.
                        if (StringUtils.isEqual("end", state)) {
                            return;
                        }

                        try {
                            JSONObject resultObject = new JSONObject(response);
                            if (resultObject.getInt("code") == 1) {
                                JSONObject dataObject = resultObject.getJSONObject("data");
                                if (dataObject != null && dataObject.length() > 0) {
                                    if (dataObject.has("read_count")) {
                                        readCount = dataObject.optInt("read_count");
                                    }
                                    if (dataObject.has("total_count")) {
                                        totalCount = dataObject.optInt("total_count");
                                    }

                                    if (dataObject.has("need_read_time")) {
                                        needReadTime = dataObject.optInt("need_read_time");
                                    } else {

                                        // Without need_read_time, the progress saved by stop fills
                                        // in: a saved 20 gives a needReadTime of 40.
                                        int currentProgressSeconds = SharedPrefs.getInt2("live_room_question", "current_progress", 0);
                                        needReadTime = durationSeconds - currentProgressSeconds;
                                    }

                                    if (dataObject.has("total_time")) {
                                        totalTime = dataObject.optInt("total_time");
                                    } else {
                                        totalTime = 60;
                                    }

                                    if (dataObject.has("extract_flash_coin")) {
                                        extractFlashCoin = dataObject.getInt("extract_flash_coin");
                                    } else {
                                        extractFlashCoin = 0;
                                    }

                                    // Only the entry reply moves elapsedSeconds, so the ring
                                    // starts at the saved progress; total_time 60 with
                                    // need_read_time 45 starts the count at 15.
                                    if (StringUtils.isEqual("entry", state)) {
                                        //进入直播间，先展示上次停下的进度
                                        elapsedSeconds = totalTime - needReadTime;
                                    }

                                    if (readCountView != null) {
                                        // The label hides once the goal is met and otherwise shows
                                        // a value such as 3/5.
                                        if (readCount >= totalCount) {
                                            readCountView.setVisibility(View.GONE);
                                        } else {
                                            readCountView.setText(readCount + "/" + totalCount);
                                        }
                                    }

                                    //只在第一次进入直播间时去设置timer ,后面自己重置阅读时间
                                    if (StringUtils.isEqual("entry", state)) {
                                        startTimer();
                                    }

                                    // A nonzero coin value in any non-end reply shows a toast with
                                    // the amount.
                                    if (extractFlashCoin != 0) {
                                        FlashToast.showIconTwoLineToast(AppBoxApplication.getHostContext(), R.drawable.flash_cion_img_toast, "+" + extractFlashCoin + "闪电币", "浏览商品详情也有奖励哦");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFailed(int code, String msg) {
                        if (isActivityInvalid((Activity) context)) {
                            return;
                        }

                        // Retries while the count is at most 3, so a report is re-sent up to three
                        // times; because the counter is shared, failures of different reports draw
                        // on the same budget.
                        if (retryCount <= 3) {
                            reportProgress(seconds, state);
                            retryCount++;
                        }
                    }
                });

    }

}
