/*
 * Drives a timed live-room interaction: a round progress ring counts up to a server-given total,
 * and when it finishes the server is asked for a question, which appears in a popup beside an
 * anchor view with two options and an auto-close countdown. fetchLiveQuestions is the hub. Its
 * reply sets totalTime, totalCount and elapsedTime, updates the read-count label and the spinning
 * red-packet background, then either resumes the ring or shows the question popup. Answering or
 * dismissing the popup fetches again, so the cycle repeats, and the requesting flag keeps to one
 * fetch at a time. A reward popup opened from AnswerCallback pauses the ring, and its close button
 * and video callbacks resume it. release() stops timers and drops the activity and views.
 */
package c.l.a.netease.utils;

import IxdaLor.AdController;
import IxdaLor.AdLoader;
import IxdaLor.ApiClient;
import IxdaLor.CommonUtils;
import IxdaLor.FlashToast;
import IxdaLor.EventTracker;
import IxdaLor.LiveQuestion;
import IxdaLor.LoadingController;
import IxdaLor.ResourceRepairer;
import IxdaLor.ResponseCallback;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.RoundProgressView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveReadUtils {
    /**
     * 弹出窗口位置
     */
    public enum Location {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * Seconds left before the reward popup swaps its timer label for the close icon. The same
     * value is later passed to startProgress when the popup is left.
     */
    int showSeconds = 3;
    View redPacketBack;
    TextView closeCountText;
    LiveQuestion liveQuestion;
    String bizId;
    PopupWindow questionPopup;//题目弹窗
    /**
     * Static, so all instances share it; startProgress refuses to start while it is showing,
     * whichever instance opened it.
     */
    static PopupWindow rewardPopup;//红包弹窗
    /**
     * Only ever set to LEFT, so the LEFT branches in showQuestionPopup always run.
     */
    private int popupPosition = Location.LEFT.ordinal();
    private CountDownTimer closeCountDown;//弹窗关闭计时器
    String pageSource;//上报参数
    /**
     * True while a question fetch is in flight; fetchLiveQuestions returns at once while it is
     * set, and the fetch callbacks clear it.
     */
    boolean requesting = false;
    private View rootView;
    private View anchorView;
    /**
     * When the close countdown expires with this true, it fetches and then dismisses. The dismiss
     * listener's own fetch then hits the requesting guard.
     */
    boolean autoDismissEnabled = false;//是否自然消失,如果是点击题目项消失,不再请求调用
    /**
     * With tryCount starting at 1, failures raise it to 2 and 3 with a retry each, and a third
     * straight failure makes it 4 and stops: two retries after the first failure. Success resets
     * it to 1.
     */
    private int retryLimit = 3;//重试次数上线
    Handler mainHandler = new Handler(Looper.getMainLooper());
    int tryCount = 1;
    /**
     * Seconds for one full lap of the ring, taken from the last fetch reply.
     */
    int totalTime;
    int totalCount;
    /**
     * Seconds already shown on the ring; ticks add one and fetch replies recompute it.
     */
    int elapsedTime;
    int needReadTime;
    RoundProgressView roundProgress;
    Activity activity;
    private TextView readCountView;
    private TextView questionTitleView;
    /**
     * Highest read count seen, so the label never moves back when a later reply reports less.
     */
    private int maxReadCount;
    private CountDownTimer progressTimer;//转圈计时器
    private String recTraceId;
    String roomGoodsType;
    String productName;
    String roomId;
    String roomName;

    public void setProductName(String productName_) {
        productName = productName_;
    }

    public void setRoomInfo(String id_, String name_, String type_) {
        roomId = id_;
        roomName = name_;
        roomGoodsType = type_;
    }

    /**
     * Views are looked up only for a non-null rootView; updateReadCount and the red-packet code
     * skip their work while their view is null.
     */
    public LiveReadUtils(View rootView, Activity activity, View anchorView) {
        this.rootView = rootView;
        this.activity = activity;
        this.anchorView = anchorView;
        if (this.rootView != null) {
            roundProgress = (RoundProgressView) this.rootView.findViewById(R.id.roundProgress);
            readCountView = (TextView) this.rootView.findViewById(R.id.read_count);
            redPacketBack = rootView.findViewById(R.id.red_back);
        }
    }

    /**
     * @param time -1 则按进度条继续计时,否则按传入的秒数计时
     */
    public void startProgress(int time) {
        // Cancelling first keeps only one ring timer running; a new call restarts the count from
        // the new time.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // While a reward popup is showing the ring does not start at all.
        if (rewardPopup != null && rewardPopup.isShowing()) {
            return;
        }
        // Resumes from elapsedTime: e.g. totalTime 15 and elapsedTime 9 give 6 seconds. A negative
        // elapsedTime leaves remainingTime at 0.
        if (time == -1) {
            int remainingTime = 0;
            if (elapsedTime == 0) {
                remainingTime = totalTime;
            } else if (elapsedTime > 0) {
                remainingTime = totalTime - elapsedTime;
            }
            time = remainingTime;
        }
        // The extra 200 ms pads the countdown past its last whole second of time*1000.
        CountDownTimer progressTimer_ = new CountDownTimer(time * 1000 + 200, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // elapsedTime counts up, and the maximum is set on every tick because a fetch
                // reply may have changed totalTime.
                elapsedTime++;
                roundProgress.setMaxProgress(totalTime);
                if (elapsedTime > 0) {
                    roundProgress.setProgress(elapsedTime);
                } else {
                    elapsedTime = 0;
                    roundProgress.setProgress(elapsedTime);
                }
            }

            @Override
            public void onFinish() {
                // onFinish advances one more step so the ring reaches its end before the question
                // fetch.
                elapsedTime++;
                roundProgress.setMaxProgress(totalTime);
                if (elapsedTime > 0) {
                    roundProgress.setProgress(elapsedTime);
                } else {
                    elapsedTime = 0;
                    roundProgress.setProgress(elapsedTime);
                }
                cancelProgressTimer();
                // Sends totalTime as the time spent; the reply decides whether a question appears
                // or the ring runs again.
                fetchLiveQuestions(totalTime,bizId, pageSource, 1, "转圈到终点，请求问题接口");
            }
        };
        progressTimer = progressTimer_;
        progressTimer_.start();
    }

    public void startCloseCountdown() {
        if (closeCountDown != null) {
            closeCountDown.cancel();
        }
        // Needs liveQuestion to be set. A close time of 0 falls back to 8 seconds; e.g. 5 gives
        // 5000 ms.
        final int seconds = liveQuestion.getCloseSeconds();
        int totalMs = seconds == 0 ? 8000 : seconds * 1000;
        CountDownTimer closeCountDown_ = new CountDownTimer(totalMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 7600 ms left shows 7s.
                int countdownSeconds = (int) (millisUntilFinished / 1000);
                if (closeCountText != null) {
                    closeCountText.setText("(" + String.valueOf(countdownSeconds) + "s" + "后关闭)");
                }

            }

            @Override
            public void onFinish() {
                // The flag is cleared by the dismiss listener, so a timer that fires after a
                // manual close does not fetch.
                if (autoDismissEnabled) {
                    fetchLiveQuestions(-1, bizId, pageSource, 2, "弹窗自然消失");
                }
                if (questionPopup != null) {
                    questionPopup.dismiss();
                }

            }
        };
        closeCountDown = closeCountDown_;
        closeCountDown_.start();
    }

    public void cancelCloseCountdown() {
        if (closeCountDown != null) {
            closeCountDown.cancel();
        }
    }

    public void setPageSource(String pageSource_) {
        pageSource = pageSource_;
    }

    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    public void setBizId(String bizId_) {
        this.bizId = bizId_;
    }

    /**
     * 初次主动请求
     */
    public void requestInitialQuestions() {
        fetchLiveQuestions(-1, bizId, pageSource, 3, "初始化");
    }

    /**
     * @param totalTime_ 为0时,不能进度条转圈
     */
    public void fetchLiveQuestions(final int totalTime_, String intraction, String pageSource_, int logCode_, String log) {
        // A call made while another fetch is in flight is dropped, not queued.
        if (requesting) return;
        if (isActivityGone(activity)) return;
        requesting = true;
        // Sends the package tag, interaction id, goods type, page source and totalTime_ as a
        // string.
        ApiClient.getInstance()
                .setProductName(productName)
                .api.getLiveQuestions("c.l.a", intraction, roomGoodsType,pageSource_, String.valueOf(totalTime_))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        // The in-flight flag and retry counter are reset before parsing, so a bad
                        // reply cannot block later fetches.
                        tryCount = 1;
                        requesting = false;
                        try {
                            if (isActivityGone(activity)) return;
                            JSONObject jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            if (code == 1) {
                                JSONObject data = jo.getJSONObject("data");
                                int need_read_time = data.optInt("need_read_time");
                                int read_count = data.optInt("read_count");
                                int total_count = data.optInt("total_count");
                                // Missing total_time defaults to 15. need_read_time is what is
                                // left, so 15 and 6 give elapsedTime 9 and a resumed ring of 6
                                // seconds; a missing need_read_time gives 0, making the resumed
                                // ring end almost at once.
                                final int total_time = data.optInt("total_time", 15);
                                totalTime = total_time;
                                totalCount = total_count;
                                needReadTime = need_read_time;
                                elapsedTime = totalTime - needReadTime;//计算出已经过去的时间
                                updateReadCount(read_count, totalCount);
                                //广播题目
                                LiveQuestion temp_question = LiveQuestion.parse(data.getJSONObject("broadcast_problem"));
                                if (temp_question != null) {
                                    liveQuestion = temp_question;
                                }
                                //广播中奖结果
                                if (data.optBoolean("is_time_draw", false)) {
                                    if (redPacketBack != null) {
                                        redPacketBack.clearAnimation();
                                        redPacketBack.setVisibility(View.VISIBLE);
                                        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animation.setDuration(2500);
                                        animation.setFillAfter(true);
                                        animation.setRepeatMode(Animation.INFINITE);
                                        animation.setRepeatCount(Animation.INFINITE);
                                        animation.setInterpolator(new LinearInterpolator());
                                        redPacketBack.setAnimation(animation);
                                        animation.start();
                                    }

                                } else {
                                    if (redPacketBack != null) {
                                        redPacketBack.setVisibility(View.GONE);
                                        redPacketBack.clearAnimation();
                                    }
                                }
                                // Without a new question the ring resumes from elapsedTime; with
                                // one the popup opens, and its answer or dismissal drives the next
                                // fetch.
                                if (temp_question == null) {
                                    startProgress(-1);
                                } else {
                                    showQuestionPopup();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFailed(int errorCode, String errorText) {
                        try {
                            if (isActivityGone(activity)) return;
                            requesting = false;
                            // Retries reuse the interaction id and page source of the failed call
                            // but send the current totalTime, not totalTime_.
                            tryCount++;
                            //请求错误重试上限
                            if (tryCount <= retryLimit) {
                                fetchLiveQuestions(totalTime,intraction, pageSource_, 1, "questtion ===> error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * After this, activity is null, so isActivityGone makes later fetches and callbacks return
     * early.
     */
    public void release() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (closeCountDown != null) {
            closeCountDown.cancel();
            closeCountDown = null;

        }
        if (rewardPopup != null) {
            rewardPopup.dismiss();
            rewardPopup = null;
        }
        rootView = null;
        activity = null;
        anchorView = null;
        // Drops any pending loading-indicator post from the reward video button.
        mainHandler.removeCallbacksAndMessages(null);
    }

    protected void showQuestionPopup() {
        // Returns after release(), which nulls activity.
        if (activity == null) return;
        // The popup is built once and then reused; later calls measure, rebind and show it again.
        if (questionPopup == null) {
            View popupView = LayoutInflater.from(activity).inflate(R.layout.layout_for_live_questions_pop, null);
            questionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        View contentView = questionPopup.getContentView();
        // Measuring before showing gives the measured height that the offset below needs.
        contentView.measure(toMeasureSpec(questionPopup.getWidth()),
                toMeasureSpec(questionPopup.getHeight()));
        if (Location.LEFT.ordinal() == popupPosition) {//位置是左侧 设置动画
            questionPopup.setAnimationStyle(R.style.AnimationLeftFade);
        }
        questionPopup.setBackgroundDrawable(new BitmapDrawable());
        questionPopup.setOutsideTouchable(false);
        questionPopup.setFocusable(false);
        questionPopup.update();
        // Lifts the popup above showAsDropDown's default spot below the anchor by its own height
        // plus 178 dp; e.g. 300 px and 178 dp at density 3 (534 px) give -834.
        int comperHeight = -questionPopup.getContentView().getMeasuredHeight() - CommonUtils.dipToPx(activity, 178);
        if (Location.LEFT.ordinal() == popupPosition) {
            questionPopup.showAsDropDown(anchorView, 0, comperHeight);
            autoDismissEnabled = true;
        }
        // closeCountText is looked up just below, and the tick checks it for null before writing.
        startCloseCountdown();

        closeCountText = (TextView) contentView.findViewById(R.id.count_down_tv);
        TextView option1View, option2View, rewardView;
        option1View = (TextView) contentView.findViewById(R.id.live_question_option1);
        option2View = (TextView) contentView.findViewById(R.id.live_question_option2);
        rewardView = (TextView) contentView.findViewById(R.id.popup_reward_tv);
        questionTitleView = (TextView) contentView.findViewById(R.id.live_questions_title);
        // Needs at least two options in the array.
        if (questionTitleView != null && liveQuestion != null) {
            String title = liveQuestion.getTitle();
            questionTitleView.setText(title);
            String[] options = liveQuestion.getOptions();
            String option1 = options[0];
            String option2 = options[1];
            option1View.setText(option1);
            option2View.setText(option2);
            rewardView.setText(liveQuestion.getRewardText());
        }

        //题目回答点击
        option1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveQuestion != null) {
                    String select_option = "";
                    String[] options = liveQuestion.getOptions();
                    String problem_record_id = liveQuestion.getRecordId();
                    int currentItem = 0;
                    switch (currentItem) {
                        case 0:
                            select_option = options[currentItem];
                            break;
                        case 1:
                            select_option = options[currentItem];
                            break;
                    }
                    // A blank option sends nothing, but the popup still closes and the next fetch
                    // still runs.
                    if (StringUtils.isNotBlank(select_option)) {
                        String referer = bizId;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("user_id", UserManager.getInstance().getUserId());//用户ID
                            object.put("select_option", select_option);
                            object.put("problem_record_id", problem_record_id);//问题ID
                            object.put("room_id", roomId);
                            object.put("room_name", roomName);
                            object.put("room_goods_type", roomGoodsType);
                            object.put("rec_trace_id",recTraceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaType type = MediaType.parse("application/json;charset=utf-8");
                        RequestBody body = RequestBody.create(type, object.toString());
                        ApiClient.getInstance().setProductName(productName).api
                                .answerLiveQuestion(String.valueOf(problem_record_id), roomId, referer, select_option)
                                .enqueue(new AnswerCallback(LiveReadUtils.this));
                    }
                }

                //回答完成后继续请求
                fetchLiveQuestions(-1, bizId, pageSource, 5, "回答问题");
                // While the fetch just started is in flight, the dismiss listener's fetch returns
                // at the requesting guard.
                cancelCloseCountdown();
                questionPopup.dismiss();
            }
        });
        // Same flow as option 1 with options[1].
        option2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveQuestion != null) {
                    String select_option = "";
                    int currentItem = 1;
                    String[] options = liveQuestion.getOptions();
                    String problem_record_id = liveQuestion.getRecordId();
                    switch (currentItem) {
                        case 0:
                            select_option = options[currentItem];
                            break;
                        case 1:
                            select_option = options[currentItem];
                            break;
                    }
                    if (StringUtils.isNotBlank(select_option)) {
                        String referer = bizId;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("user_id", UserManager.getInstance().getUserId());//用户ID
                            object.put("select_option", select_option);
                            object.put("problem_record_id", problem_record_id);//问题ID
                            object.put("room_id",roomId);
                            object.put("room_name", roomName);
                            object.put("room_goods_type",roomGoodsType);
                            object.put("rec_trace_id",recTraceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaType type = MediaType.parse("application/json;charset=utf-8");
                        RequestBody body = RequestBody.create(type, object.toString());
                        ApiClient.getInstance().setProductName(productName).api
                                .answerLiveQuestion(String.valueOf(problem_record_id), roomId, referer, select_option)
                                .enqueue(new AnswerCallback(LiveReadUtils.this));
                    }
                }


                //回答完成后继续请求
                fetchLiveQuestions(-1, bizId, pageSource, 5, "回答问题");
                cancelCloseCountdown();
                // Dismissing here also runs the dismiss listener below.
                questionPopup.dismiss();
            }
        });
        // Runs on any dismissal, whether by answer, countdown or code. Clearing the flag stops a
        // stale countdown from fetching.
        questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                autoDismissEnabled = false;
                cancelCloseCountdown();
                fetchLiveQuestions(-1, bizId, pageSource, 4, "关闭弹窗的被动关闭");
            }
        });
    }


    /**
     * WRAP_CONTENT becomes UNSPECIFIED so the content picks its own size; any other value is
     * treated as an exact size.
     */
    private static int toMeasureSpec(int size) {
        int mode;
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    /**
     * E.g. total 10: a count of 4 then 3 shows 4/10 both times; any count of 10 or more shows
     * 10/10.
     */
    synchronized void updateReadCount(int newCount, int totalCount_) {
        if (readCountView != null) {
            if (newCount > maxReadCount) {
                maxReadCount = newCount;
            }
            if (newCount >= totalCount_) {
                readCountView.setText(totalCount_ + "/" + totalCount_);
            } else {
                readCountView.setText(maxReadCount + "/" + totalCount_);

            }
        }
    }


    /**
     * Returns whether the activity is finishing or has been destroyed
     */
    public boolean isActivityGone(Activity activity) {
        // A null activity also counts as gone, which covers an instance after release().
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }


    public void showRewardDialog(String reward, String buttonText) {
        final String rewardAmount = reward;
        // The saved preloaded drawables are put back in finally, whether or not inflation
        // succeeds.
        ResourceRepairer.repairResources(activity);
        Object savedDrawables1 = null;
        XmlResourceParser parser = null;
        try {
            savedDrawables1 = ResourceRepairer.clearPreloadedDrawables(activity.getResources());
            int layoutId = R.layout.dialog_checkin_video;
            parser = activity.getResources().getLayout(layoutId);
            View contentView = LayoutInflater.from(activity).inflate(parser, null);
            // Replaces the shared static popup reference with a full-screen focusable popup.
            rewardPopup =
                    new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            true);
            rewardPopup.setOutsideTouchable(true);
            rewardPopup.setFocusable(true);
            ImageView img_close = (ImageView) contentView.findViewById(R.id.img_close);
            TextView tv_rewardButton = (TextView) contentView.findViewById(R.id.tv_rewardButton);
            TextView tv_rewardTop = (TextView) contentView.findViewById(R.id.tv_rewardTop);
            TextView tv_rewardBottom = (TextView) contentView.findViewById(R.id.tv_rewardBottom);
            TextView tv_time = (TextView) contentView.findViewById(R.id.tv_time);
            tv_rewardTop.setText("恭喜你获得答题红包\n" + "+" + reward + "闪电币");
            // buttonText comes from the answer reply and is rendered as HTML.
            tv_rewardButton.setText(Html.fromHtml(buttonText));
            tv_rewardBottom.setText("继续互动得更多奖励哟~");
            tv_time.setText(String.format("%d秒", 3));
            // Trace from 3: ticks show 3, 2, 1, 0; on the 0 tick the label hides, the close icon
            // shows and the timer cancels, and the final decrement leaves showSeconds at -1.
            showSeconds = 3;
            // Integer.MAX_VALUE ms means this timer stops only through cancel().
            CountDownTimer countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv_time.setText(String.format("%d秒", showSeconds));
                    if (showSeconds == 0) {
                        tv_time.setVisibility(View.GONE);
                        img_close.setVisibility(View.VISIBLE);
                        cancel();
                    }
                    showSeconds--;
                }

                @Override
                public void onFinish() {

                }
            };

            View.OnClickListener close = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reports the reward as taken without a video. Once the countdown has run out
                    // showSeconds is -1, which makes startProgress resume from elapsedTime.
                    rewardPopup.dismiss();
                    ApiClient.getInstance().api.requestWithoutVideo("gyg_live", String.valueOf(rewardAmount))
                            .enqueue(new ResponseCallback() {
                                @Override
                                public void OnSucceed(String result) {
                                    startProgress(showSeconds);
                                }

                                @Override
                                public void OnFailed(int errorCode, String errorText) {
                                    startProgress(showSeconds);
                                }
                            });

                }
            };
            img_close.setOnClickListener(close);
            countDownTimer.start();
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("room_id", roomId);
                    params.put("room_name", roomName);
                    params.put("room_goods_type", roomGoodsType);
                    params.put("product_name", productName);
                    params.put("entrance", "lite_mall_broad_cast");

                    EventTracker.onEvent("u_litemall_reward_ad_show_click", params);
                    // Clearing first keeps repeated taps from stacking loading posts; the
                    // indicator appears only if the ad takes over a second.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingController.getInstance().setLoading(true);
                        }
                    }, 1000);
                    if (activity != null) {
                        // Only onError and onClose resume the ring; onClose also submits the video
                        // reward.
                        AdLoader.getInstance().loadRewardVideoAd2(129L, 1, new AdController.RewardListener() {
                            @Override
                            public void pullupRewardedVideoSuccessed(String ad_unit_id) {

                            }

                            @Override
                            public void onError(String msg) {
                                mainHandler.removeCallbacksAndMessages(null);
                                LoadingController.getInstance().setLoading(false);
                                startProgress(showSeconds);
                            }

                            @Override
                            public void onClose(String rewardPoints, String winRewardPoints) {
                                LoadingController.getInstance().setLoading(false);
                                ApiClient.getInstance().api.submitVideoReward("gyg_live", String.valueOf(rewardAmount), "old").enqueue(new ResponseCallback() {
                                    @Override
                                    public void OnSucceed(String result) {
                                        try {
                                            JSONObject result_jo = new JSONObject(result);
                                            int code = result_jo.optInt("code");
                                            if (code == 1) {
                                                int reward = result_jo.optJSONObject("data").optInt("video_reward");
                                                FlashToast.showRewardToast(AppBoxApplication.getAppContext(), "您获得" + reward + "闪电币");
                                                UserManager.getInstance().setNeedRefresh(true);
                                            }

                                            // The ring resumes whether or not the code is 1.
                                            startProgress(showSeconds);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnFailed(int errorCode, String errorText) {
                                        startProgress(showSeconds);
                                    }
                                });
                            }

                            @Override
                            public void onReward(String rewardPoints) {

                            }


                        }, activity, new JSONObject().toString(), "gyg", false);
                        // The popup closes as soon as the ad is requested; the ring stays stopped
                        // until an ad callback resumes it.
                        rewardPopup.dismiss();
                    }
                }
            };
            tv_rewardButton.setOnClickListener(click);

            // Every dismissal, including the close button and the video button, refreshes the
            // user's info.
            rewardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UserManager.getInstance().refreshUserInfo();
                }
            });
            rewardPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when inflation or setup threw, so the parser is closed and the drawables
            // restored on every path.
            if (parser != null) {
                parser.close();
            }
            if (savedDrawables1 != null) {
                ResourceRepairer.restorePreloadedDrawables(activity.getResources(), savedDrawables1);
            }

        }
    }
}
