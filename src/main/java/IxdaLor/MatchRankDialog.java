/*
 * Dialog fragment showing a match leaderboard with the player's rank, score and coin reward, plus
 * an optional button to watch a rewarded video for a bonus. newInstance packs all inputs into the
 * arguments, and onCreate unpacks the rank data and ad settings. onCreateDialog, which the
 * fragment framework calls after onCreate, builds the view from those values. The watch-video path
 * dismisses the dialog and loads a rewarded ad. When the reward is granted, it posts the game,
 * room and level ids, read from the arguments at that moment, to the match-coin endpoint. onStart
 * sizes the window, and onDetach clears the listener and the dialog-showing flag.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.saisai.entry.MatchRankInfo;
import c.l.a.utils.GlobalConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MatchRankDialog extends BaseDialogFragment {

    private TextView highRankText;
    private TextView highScoreText;
    private RecyclerView ranksView;
    /**
     * Unpacked in onCreate from the "MatchRankInfo" argument. onCreateDialog reads it without a
     * null check, so it must be present.
     */
    private MatchRankInfo.Data rankData;
    private TextView rewardCoinText;
    /**
     * Set only when the hosting context implements RewardDialogListener, which declares no
     * methods; cleared in onDetach.
     */
    private RewardDialogListener listener;
    /**
     * HTML text for the watch-video button, read from the arguments in onCreate.
     */
    private String watchVideoDesc;
    /**
     * Ad orientation string, read from the arguments in onCreate.
     */
    private String adScreen;

    public interface RewardDialogListener {
    }

    private TextView watchVideoText;

    @Override
    protected String getPageName() {
        return "p_receive_diamond_dialog";
    }

    /**
     * params becomes the watch-video HTML description. room_id, game_id and game_level are not
     * unpacked in onCreate. They are read from the arguments only when the ad or reward runs, so
     * they must be set here.
     */
    public static MatchRankDialog newInstance(MatchRankInfo.Data data,String params, String adScreen, String room_id, String game_id, String game_level, boolean show_watch_video_btn) {
        MatchRankDialog fragment = new MatchRankDialog();
        Bundle args = new Bundle();
        args.putSerializable("MatchRankInfo", data);
        args.putString("watch_video_desc", params);
        args.putString("ad_screen", adScreen);
        args.putString("room_id", room_id);
        args.putString("game_id", game_id);
        args.putString("game_level", game_level);
        args.putBoolean("show_watch_video_btn", show_watch_video_btn);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Clears the default window background before the content view is created; onStart sets it
        // again on the live window.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 80% of the screen width; a 1080 px wide display gives (int)(0.8 × 1080) = 864
        // px. Height is the full screen height, with the window centred.
        lp.width = (int) (0.8 * metrics.widthPixels);
        lp.height = metrics.heightPixels;
        window.setAttributes(lp);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankData = (MatchRankInfo.Data) getArguments().getSerializable("MatchRankInfo");
        watchVideoDesc = getArguments().getString("watch_video_desc");
        adScreen = getArguments().getString("ad_screen");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RewardDialogListener) {
            listener = (RewardDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Marks the dialog as no longer showing through UserManager, whatever way the fragment was
        // detached.
        UserManager.getInstance().setDialogShowing(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.saisai_dialog_match_rank, null);
        builder.setView(view);
        ranksView = view.findViewById(R.id.rv_ranks);
        ranksView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list adapter gets the rank entries straight from rankData.
        RankListAdapter adapter = new RankListAdapter(getActivity(), rankData.getRanks());
        ranksView.setAdapter(adapter);
        highRankText = view.findViewById(R.id.tv_high_rank);
        highRankText.setText("我的排名:" + rankData.getPlayer_rank());
        highScoreText = view.findViewById(R.id.tv_high_score);
        highScoreText.setText("我的分数:" + rankData.getPlayer_score());

        // Defaults to false when the argument is missing; the watch-video container is then
        // hidden.
        Boolean showWatchVideoBtn = getArguments().getBoolean("show_watch_video_btn", false);
        watchVideoText = (TextView) view.findViewById(R.id.watch_video);
        View watchContainer = view.findViewById(R.id.watch_video_container);
        if (showWatchVideoBtn) {
            watchContainer.setVisibility(View.VISIBLE);
            // watchVideoDesc is parsed as HTML, so markup in the supplied text renders as styled
            // text.
            watchVideoText.setText(Html.fromHtml(watchVideoDesc));
            watchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the ad loads. The callbacks below still read this
                    // fragment's arguments afterwards.
                    dismiss();
                    // Orientation is 1 when adScreen is "vertical" and 0 for anything else,
                    // including null.
                    boolean isPortrait = "vertical".equals(adScreen);
                    int orientation = isPortrait ? 1 : 0;
                    JSONObject params = new JSONObject();
                    try {
                        params.put("rewardName", "");
                        params.put("rewardAmount", 0);
                        params.put("userId", UserManager.getInstance().getUserId());
                        params.put("ad_type", "double_reward");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String gameId = "";
                    // slotId starts at 123 and becomes the numeric game id only when
                    // getSlotPriority returns 123 for that id. A null or non-numeric game_id
                    // throws, which keeps slotId at 123 and leaves game_id out of params.
                    int slotId = 123;
                    try {
                        gameId = getArguments().getString("game_id");
                        int gameIdValue = Integer.valueOf(gameId);
                        if (AdController.getSlotPriority(gameIdValue) == 123) {
                            slotId = gameIdValue;
                        }
                        params.put("game_id", gameId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Loads and shows the rewarded video with the chosen slot and orientation;
                    // params goes along as a JSON string tagged "game".
                    AdLoader.getInstance().loadRewardVideoAd2(slotId, orientation, new AdController.RewardListener() {
                        @Override
                        public void pullupRewardedVideoSuccessed(String s) {

                        }

                        @Override
                        public void onReward(String s) {
                            // A new body for the claim request. A JSON error keeps the fields
                            // added so far, and the request is still sent.
                            final JSONObject params = new JSONObject();
                            try {
                                final String gameId = getArguments().getString("game_id");
                                final String roomId = getArguments().getString("room_id");
                                final String gameLevel = getArguments().getString("game_level");
                                params.put("game_id", gameId);
                                params.put("room_id", roomId);
                                params.put("yid", UserManager.getInstance().getYid());
                                params.put("app_version", GlobalConfig.getInstance().getAppVersion());
                                params.put("platform_name", "Android");
                                params.put("game_level", gameLevel);
                            } catch (Exception e) {
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
                            ApiClient.getInstance().api.postMatchCoin(body).enqueue(new ResponseCallback() {
                                @Override
                                public void OnSucceed(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // A toast appears only for code 1 with a non-empty
                                        // message; other codes are silent.
                                        if (jsonObject.optInt("code") == 1) {
                                            String message = jsonObject.optString("message");
                                            if (!TextUtils.isEmpty(message)) {
                                                ToastUtils.show(AppBoxApplication.getHostContext(), message, Toast.LENGTH_LONG);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnFailed(int code, String msg) {
                                    // Shows the server's message, or a default failure text when
                                    // the message is empty.
                                    ToastUtils.show(AppBoxApplication.getHostContext(), TextUtils.isEmpty(msg) ? "领取奖励失败" : msg, Toast.LENGTH_LONG);
                                }
                            });
                        }

                        @Override
                        public void onClose(String s, String s1) {
                        }

                        @Override
                        public void onError(String s) {
                            // Ad errors only show a retry toast; no reward is requested.
                            ToastUtils.show(AppBoxApplication.getHostContext(), "获取视频失败，请重试", Toast.LENGTH_LONG);
                        }
                    }, getActivity(), params.toString(), "game", false);
                }
            });
        } else {
            watchContainer.setVisibility(View.GONE);
        }

        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_match_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The win toast appears only for a positive reward; either way the dialog closes.
                if (rankData.getPlayer_reward() > 0) {
                    ToastUtils.show(getActivity(), "恭喜你，赢得" + rankData.getPlayer_reward() + "闪电币奖励", Toast.LENGTH_LONG);
                }
                dismiss();
            }
        });
        rewardCoinText = view.findViewById(R.id.tv_reward_coin);

        // The span starts at index 4 because the prefix "赢取奖励" has four characters. For a reward
        // of 50, the coin text "50闪电币" has length 5, so characters 4 to 9 get the highlight
        // colour.
        String rewardCoinStr = rankData.getPlayer_reward() + "闪电币";
        SpannableString spannableString = new SpannableString("赢取奖励" + rewardCoinStr);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F34A4D"));
        spannableString.setSpan(span, 4, 4 + rewardCoinStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rewardCoinText.setText(spannableString);
        // The fragment shows the returned dialog, and onStart then applies the sizing.
        return builder.create();
    }
}
