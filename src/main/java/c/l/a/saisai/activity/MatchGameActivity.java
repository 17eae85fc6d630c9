/*
 * Runs a paid game-match screen. On creation it asks the server for the match config, then shows
 * the rank rewards and the user's own avatar. A start-match tap checks the coin balance, posts
 * startMatch and stores the room and opponents from the reply. timerHandler then reveals those
 * opponents in random batches and opens a 30-second window to start the game. After the game,
 * onResume fetches the rank and shows it in MatchRankDialog. roomId, matchStarted, gameLaunched
 * and the two countdowns are the shared state that links these steps.
 */
package c.l.a.saisai.activity;

import IxdaLor.ApiClient;
import IxdaLor.AdLoader;
import IxdaLor.AppConfig2;
import IxdaLor.CommonUtils;
import IxdaLor.ConfirmExitDialog;
import IxdaLor.DensityUtils;
import IxdaLor.JsonUtils;
import IxdaLor.MatchRankDialog;
import IxdaLor.NetworkUtils;
import IxdaLor.NoviceGuideManager;
import IxdaLor.NumberFormatter;
import IxdaLor.PlayersAdapter;
import IxdaLor.RankRewardAdapter;
import IxdaLor.ResponseCallback;
import IxdaLor.AdController;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.saisai.entry.MatchGameConfigInfo;
import c.l.a.saisai.entry.MatchRankInfo;
import c.l.a.saisai.entry.PayMatchGameInfo;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class MatchGameActivity extends AppBoxBaseActivity implements ConfirmExitDialog.ConfirmExitListener, MatchRankDialog.RewardDialogListener, View.OnClickListener {
    /**
     * Starts as the launch extra, then is replaced by the config reply's game_id and by
     * onActivityResult; every request sends the current value.
     */
    String gameId;
    /**
     * Set from the start-match reply. onResume treats a non-empty value as a match in progress,
     * and handleRankResult clears it once the rank has been handled.
     */
    String roomId;
    /**
     * The three extras are read back in onCreate and loadPlayers under the same keys, so the keys
     * must stay in step with those reads.
     */
    public static void launch(Context context, String gameId, String roomType, String page) {
        context.startActivity(new Intent(context, MatchGameActivity.class)
                .putExtra("GAME_ID", gameId)
                .putExtra("ROOM_TYPE", roomType)
                .putExtra("local_click_from", page));
    }

    /**
     * Decremented once a second by message 0 and reset to 10 on each start-match tap.
     */
    private int matchCountdown = 10;
    /**
     * Decremented once a second by message 2. When it reaches 0 the activity finishes; a
     * start-match tap resets it to 30.
     */
    private int gameCountdown = 30;
    private LinearLayout rootView;
    private RecyclerView rewardRecycler, playersRecycler;
    private View matchLayout, startGameLayout;
    private PlayersAdapter playersAdapter;
    private TextView counterText, matchingText, gameNameText, matchTipsText;
    private View startMatchButton, changeGameButton;
    View startGameButton;
    String roomType = "simple";
    private ConfirmExitDialog exitDialog;
    private TextView watchVideoText;
    /**
     * Only the value 1 matters: handleRankResult passes coinAdditionVideo == 1 to the rank dialog.
     */
    private int coinAdditionVideo;
    /**
     * A value of 1 shows the video reward container; any other value hides it.
     */
    private int scoreAdditionVideo;
    private String headImg;
    private String nickName;
    /**
     * True from a start-match tap until the rank is fetched or the start reply fails to parse.
     * While it is true, back and the back key open the confirm-exit dialog instead of finishing.
     */
    private boolean matchStarted = false;
    private String coinAdditionVideoText;
    /**
     * From the config reply. "vertical" makes the reward ad request orientation 1; any other
     * value, including null, gives 0.
     */
    String screen;
    private double deductCoins;
    private PayMatchGameInfo.PayMatchGame payMatchGame;
    /**
     * Opponents not yet shown; the handler takes them from the head of the list. onResume sets it
     * to null once a game has been played.
     */
    private List<PayMatchGameInfo.Players> players;
    private String clickFrom;
    /**
     * "-1" means no coin check; any other value is parsed as an int in onClick.
     */
    private String needCoin = "-1";

    // 0：匹配倒计时；2：开始游戏倒计时
    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case 0:
                    // Decrementing before the check means the first tick after a start shows 9.
                    matchCountdown--;
                    // Ticks continue while the value is 0 or more. Starting from 10, the ticks
                    // show 9 down to 0, and the tick that reaches -1 takes the else branch.
                    if (matchCountdown >= 0) {
                        sendEmptyMessageDelayed(0, 1000);

                        // While the count is above 5, hasPlayers stays true and only the text
                        // changes.
                        boolean hasPlayers = true;
                        if (players != null) {
                            // Math.random() * 10 truncated gives 0 to 9 opponents for this tick.
                            int randomPlayers = (int) (Math.random() * 10);

                            // From 5 seconds down, each tick moves a batch of opponents into the
                            // adapter. A batch of 0 leaves hasPlayers false, so matching ends at
                            // once and every remaining opponent is added. hasPlayers also ends
                            // false when the list empties before the loop finishes.
                            if (matchCountdown <= 5) {
                                hasPlayers = false;
                                for (int i = 0; i < randomPlayers; i++) {
                                    if (players.size() > 0) {
                                        hasPlayers = true;
                                        PayMatchGameInfo.Players moved = players.remove(0);
                                        // Each revealed opponent is marked "unstart" before the
                                        // adapter gets it.
                                        moved.setStatus("unstart");
                                        playersAdapter.addPlayer(moved);
                                    } else {
                                        hasPlayers = false;
                                    }
                                }
                                playersAdapter.notifyDataSetChanged();
                            }
                        } else {
                            hasPlayers = false;
                        }
                        if (hasPlayers) {
                            matchingText.setText("匹配中…(" + matchCountdown + "秒)");
                        } else {
                            // The match countdown is cleared before message 2 is sent, so the two
                            // countdowns never tick together here. The remaining opponents are
                            // shown with the start-game layout.
                            timerHandler.removeCallbacksAndMessages(null);
                            playersAdapter.addPlayers(players);
                            startGameLayout.setVisibility(View.VISIBLE);
                            matchingText.setVisibility(View.GONE);
                            timerHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // The count has gone below 0, so this does the same switch-over as the
                        // early end above.
                        timerHandler.removeCallbacksAndMessages(null);
                        playersAdapter.addPlayers(players);
                        startGameLayout.setVisibility(View.VISIBLE);
                        matchingText.setVisibility(View.GONE);
                        timerHandler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    // Decrementing first means the first tick shows 29.
                    gameCountdown--;
                    if (gameCountdown > 0) {
                        SpannableString spannableString = new SpannableString("请在" + gameCountdown + "秒内开始游戏，否则自动退出比赛");
                        // The span starts after the two-character prefix and covers only the
                        // digits. For 29 it colors characters 2 to 4, end exclusive.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F25353")), 2, String.valueOf(gameCountdown).length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        counterText.setText(spannableString);
                        sendEmptyMessageDelayed(2, 1000);

                        // Gives 0 to 8. A 0 skips the state update for this tick.
                        int randomPlayers = (int)(Math.random() * 9);
                        if (randomPlayers > 0) {
                            playersAdapter.updatePlayerStates(randomPlayers);
                        }
                    }
                    else {
                        // Reached about 30 seconds after the start-game layout appears, unless the
                        // start-game tap has already removed the messages.
                        finish();
                    }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so gameId is already set for any getParams_2 call made while
        // the base class is created.
        gameId = getIntent().getStringExtra("GAME_ID");
        roomType = getIntent().getStringExtra("ROOM_TYPE");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saisai_activity_match_game);
        ((TextView) findViewById(R.id.title)).setText("准备开始");
        mFrom = getIntent().getStringExtra("key_from");
        clickFrom = getIntent().getStringExtra("local_click_from");
        counterText = findViewById(R.id.tv_start_counter);
        rootView = findViewById(R.id.rootview);
        matchLayout = findViewById(R.id.ll_start_match);
        playersRecycler = findViewById(R.id.rv_users);
        changeGameButton = findViewById(R.id.tv_change_game);
        changeGameButton.setOnClickListener(this);
        // Five columns with scrolling off both ways, so the grid lays out all its items within the
        // page instead of scrolling.
        playersRecycler.setLayoutManager(new GridLayoutManager(this, 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        playersRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtils.dp2px(MatchGameActivity.this, 12.0);
                // The first item of each row of five gets no left gap, and the others get 6dp;
                // every item gets a 12dp bottom gap.
                if (parent.getChildLayoutPosition(view) % 5 == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left = DensityUtils.dp2px(MatchGameActivity.this, 6.0);
                }
            }
        });
        rewardRecycler = findViewById(R.id.rv_reward);
        rewardRecycler.setLayoutManager(new GridLayoutManager(this, 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        rewardRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtils.dp2px(MatchGameActivity.this, 5.0);

                // The same five-column rule as the players grid, with 5dp gaps on the left and
                // bottom.
                if (parent.getChildLayoutPosition(view) % 5 == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left = DensityUtils.dp2px(MatchGameActivity.this, 5.0);
                }
            }
        });
        watchVideoText = findViewById(R.id.watch_video);
        findViewById(R.id.video_reward_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both countdowns stop while the ad plays, so the start window cannot expire or
                // finish the activity mid-video.
                timerHandler.removeCallbacksAndMessages(null);

                int requestedOrientation = "vertical".equals(screen) ? 1 : 0;
                // Passed to the ad loader as a string; rewardName and rewardAmount are fixed empty
                // and zero.
                final JSONObject testExtraInfo = new JSONObject();
                try {
                    testExtraInfo.put("rewardName", "");
                    testExtraInfo.put("rewardAmount", 0);
                    testExtraInfo.put("userId", UserManager.getInstance().getUserId());
                    testExtraInfo.put("game_id", gameId);
                    testExtraInfo.put("ad_type", "extra_score");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Defaults to 123. The game's own numeric id is used only when
                // AdController.getSlotPriority returns 123 for it. A gameId that is not numeric
                // throws NumberFormatException, which is caught and keeps 123.
                int rewardSlotId = 123;
                try {
                    int gameIntId = Integer.valueOf(gameId);
                    if (AdController.getSlotPriority(gameIntId) == 123) {
                        rewardSlotId = gameIntId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdLoader.getInstance().loadRewardVideoAd2((rewardSlotId), requestedOrientation, new AdController.RewardListener() {
                    @Override
                    public void onError(String message) {
                        // The countdown is not restarted here; onResume restarts message 2 if time
                        // is left and none is pending.
                        ToastUtils.show(MatchGameActivity.this, "获取视频失败，请重试", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onClose(String message1, String message2) {
                        // Closing the ad goes through onClick for the start-game button, so it
                        // gets the same fast-click check and launch steps as a tap.
                        startGameButton.performClick();
                    }

                    @Override
                    public void onReward(String uid) {
                        // Posts the score addition for this room once the reward is granted; the
                        // reply is ignored.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("game_id", gameId);
                            params.put("room_id", roomId);
                            params.put("yid", UserManager.getInstance().getYid());
                            params.put("app_version", GlobalConfig.getInstance().getAppVersion());
                            params.put("platform_name", "Android");
                            params.put("game_level", roomType);
                        } catch (Exception e) {
                        }
                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
                        ApiClient.getInstance().api.matchScoreAddition(body)
                                .enqueue(new ResponseCallback() {
                                    @Override
                                    public void OnSucceed(String result) {
                                    }

                                    @Override
                                    public void OnFailed(int code, String message) {
                                    }
                                });
                    }

                    @Override
                    public void pullupRewardedVideoSuccessed(String s) {
                    }
                }, MatchGameActivity.this, testExtraInfo.toString(), "game", false);
            }
        });
        // Created before loadPlayers, which fills it with the user's own avatar.
        playersAdapter = new PlayersAdapter(this);
        playersRecycler.setAdapter(playersAdapter);

        matchingText = findViewById(R.id.tv_matching);
        gameNameText = findViewById(R.id.tv_game_name);
        startGameLayout = findViewById(R.id.ll_start_game);
        startGameButton = findViewById(R.id.iv_start_game);
        matchTipsText = findViewById(R.id.tv_match_tips);
        startGameButton.setOnClickListener(this);
        startMatchButton = findViewById(R.id.iv_start_match);
        startMatchButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        if (AppConfig2.isGuideEnabled()) {
            NoviceGuideManager.getInstance().scheduleNextGuide();
        }
        // Shows the avatar from UserManager at once; the config reply later replaces it with the
        // server's headimg and nick name.
        loadPlayers();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接", Toast.LENGTH_SHORT);
        }
    }

    protected void loadPlayers() {
        // Rereads the launch extras, so this uses the launch values rather than any gameId set
        // since.
        gameId = getIntent().getStringExtra("GAME_ID");
        roomType = getIntent().getStringExtra("ROOM_TYPE");
        fetchMatchConfig(gameId, roomType);
        List<PayMatchGameInfo.Players> myself = new ArrayList<>();
        myself.add(new PayMatchGameInfo.Players(UserManager.getInstance().getHeadImg(), UserManager.getInstance().getNickName(), 0));
        playersAdapter.setPlayers(myself);
    }

    /**
     * Ignored once the activity is finishing. roomId is cleared whether or not the dialog is
     * shown, so a later onResume will not fetch the rank again.
     */
    public void handleRankResult(MatchRankInfo jsonResult) {
        if (this.isFinishing()) {
            return;
        }
        if (jsonResult.getCode() == 1) {
            MatchRankDialog.newInstance(
                    jsonResult.getData(),
                    coinAdditionVideoText,
                    screen,
                    roomId,
                    gameId,
                    roomType,
                    coinAdditionVideo == 1).show(getSupportFragmentManager(), "MATCH_RANK");
        } else {
            ToastUtils.show(this, jsonResult.getMessage(), Toast.LENGTH_SHORT);
        }
        roomId = null;
    }

    public void handleStartMatchResult(PayMatchGameInfo jsonResult) {
        if (this.isFinishing()) {
            return;
        }
        // Needs a success code and a players list, and the activity must not be destroyed.
        if (jsonResult.getCode() == 1 && jsonResult.getData().getPlayers() != null && !isDestroyed()) {
            payMatchGame = jsonResult.getData();
            players = payMatchGame.getPlayers();
            // The first entry is the user, who is already shown. On an empty list remove(0) throws
            // before any view changes; the exception is caught in requestStartMatch's callback,
            // which resets matchStarted and shows a toast.
            players.remove(0);//剔除自己的数据

            playersRecycler.setVisibility(View.VISIBLE);
            matchLayout.setVisibility(View.GONE);
            matchingText.setVisibility(View.VISIBLE);
            // Sent with no delay, so the first tick comes right away and shows 9.
            timerHandler.sendEmptyMessage(0);
            gameNameText.setText(jsonResult.getData().getGame_name());
            // Must be set before the game is launched, because onResume keys off it on return.
            this.roomId = payMatchGame.getRoom_id();

            if (deductCoins > 0) {
                View deductCoinView = getLayoutInflater().inflate(R.layout.saisai_match_coin_toast, null);
                TextView deductCoinText = deductCoinView.findViewById(R.id.tv_coin);
                // The span covers the formatted amount after the two-character prefix, and the
                // same formatted text is measured for its end.
                SpannableString spannableString = new SpannableString("扣除" + NumberFormatter.formatDecimal(deductCoins) + "金币");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 2, NumberFormatter.formatDecimal(deductCoins).length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                deductCoinText.setText(spannableString);
                Toast toast = new Toast(getApplicationContext());
                // Centered, then shifted by 12 and 20 pixels.
                toast.setGravity(Gravity.CENTER, 12, 20);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(deductCoinView);
                toast.show();
            }
        } else {
            ToastUtils.show(this, jsonResult.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Ignored once the activity is finishing. On success it replaces the reward grid adapter,
     * gameId, the video flags, the profile fields and needCoin with values from the reply.
     */
    public void handleConfigResult(MatchGameConfigInfo jsonResult) {
        if (this.isFinishing()) {
            return;
        }
        if (jsonResult.getCode() == 1 && !isDestroyed()) {
            RankRewardAdapter rewardAdapter = new RankRewardAdapter(this, jsonResult.getData().getRank_reward(), 1);
            rewardRecycler.setAdapter(rewardAdapter);

            gameNameText.setText(jsonResult.getData().getGame_name());
            gameId = jsonResult.getData().getGame_id();
            scoreAdditionVideo = jsonResult.getData().getScore_addition_video();
            coinAdditionVideo = jsonResult.getData().getCoin_addition_video();
            headImg = jsonResult.getData().getHeadimg();
            nickName = jsonResult.getData().getNick_name();
            screen = jsonResult.getData().getScreen();
            if (watchVideoText != null) {
                // The texts are rendered as HTML, so the server can style parts of them.
                watchVideoText.setText(Html.fromHtml(jsonResult.getData().getScore_addition_video_text()));
            }
            coinAdditionVideoText = jsonResult.getData().getCoin_addition_video_text();
            View rewardVideoView = findViewById(R.id.video_reward_container);
            if (rewardVideoView != null) {
                rewardVideoView.setVisibility(scoreAdditionVideo == 1 ? View.VISIBLE : View.GONE);
            }
            // Read by the start-match tap; "-1" there skips the balance check.
            needCoin = jsonResult.getData().getNeed_coin();
            if (!TextUtils.isEmpty(jsonResult.getData().getStart_match_tips())) {
                matchTipsText.setText(Html.fromHtml(jsonResult.getData().getStart_match_tips()));
            }
            // Resets the adapter to the user alone, dropping any opponents shown.
            List<PayMatchGameInfo.Players> myself = new ArrayList<>();
            myself.add(new PayMatchGameInfo.Players(jsonResult.getData().getHeadimg(), jsonResult.getData().getNick_name(), 0));
            playersAdapter.setPlayers(myself); //只添加自己的头像
        } else {
            ToastUtils.show(this, jsonResult.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Set by the start-game tap. onResume uses it to tell a return from the game apart from an
     * ordinary resume.
     */
    private boolean gameLaunched = false;

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing when no room is held.
        if (!TextUtils.isEmpty(roomId)) {
            // Coming back from the game: the screen is rebuilt as it was before matching, and the
            // rank is fetched for the held room.
            if (gameLaunched) {
                players = null;
                timerHandler.removeCallbacksAndMessages(null);
                matchLayout.setVisibility(View.VISIBLE);
                rewardRecycler.setVisibility(View.VISIBLE);
                startGameLayout.setVisibility(View.GONE);
                matchingText.setVisibility(View.GONE);
                // A new adapter replaces the old one, so the opponents from the last match are
                // dropped along with it.
                playersAdapter = new PlayersAdapter(MatchGameActivity.this);
                List<PayMatchGameInfo.Players> myself = new ArrayList<>();
                myself.add(new PayMatchGameInfo.Players(headImg, nickName, 0));
                playersAdapter.setPlayers(myself);
                playersRecycler.setAdapter(playersAdapter);
                fetchMatchRank(roomId, roomType);
                matchStarted = false;
                gameLaunched = false;
            } else if (gameCountdown > 0 && !timerHandler.hasMessages(2)) {
                timerHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Supplies game_id to the base class's parameter map.
     */
    @Override
    public HashMap<String, String> getParams_2() {
        HashMap<String, String> info = new HashMap<>();
        info.put("game_id", gameId);

        return info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            // Without this, the pending ticks would keep reposting and touch views of the
            // destroyed activity.
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the last one are ignored.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                // Once a match has started, leaving needs confirmation, and onConfirmExit finishes
                // the activity.
                if (matchStarted) {
                    exitDialog = ConfirmExitDialog.newInstance();
                    exitDialog.show(getSupportFragmentManager(), " ConfirmExitPayMatch");
                    exitDialog.setListener(this);
                } else {
                    finish();
                }
                break;

            case R.id.iv_start_game:
                // Set before launching the game so onResume takes the rank branch on return.
                // Clearing the messages keeps the 30-second countdown from finishing the activity
                // during play.
                gameLaunched = true;
                timerHandler.removeCallbacksAndMessages(null);
                PlayGameActivity.start(MatchGameActivity.this, payMatchGame.getGame_url(), payMatchGame.getLq_token_id(), payMatchGame.getGame_cover(),
                        payMatchGame.getGame_name(), payMatchGame.getType(), gameId, payMatchGame.getRoom_id(), clickFrom);
                UserManager.getInstance().setGameOver(false);
                break;

            case R.id.iv_start_match:
                // Example: a needCoin of "50" with a balance of 30 shows the toast and returns
                // without a request.
                if (!"-1".equals(needCoin)) {
                    int needCoinCount = Integer.valueOf(needCoin);
                    if (UserManager.getInstance().getCoinBalance() < needCoinCount) {
                        ToastUtils.show(MatchGameActivity.this, "闪电币余额不足，请到提现页面兑换", Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Resetting both counters gives each new match a full 10-second matching phase and
                // a full 30-second start window.
                matchCountdown = 10;
                gameCountdown = 30;
                matchStarted = true;
                requestStartMatch(gameId, roomType);
                break;

            case R.id.tv_change_game:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1 carries a new GAME_ID, and only the
        // config is fetched again for it.
        if (resultCode == RESULT_OK && requestCode == 1) {

            gameId = data.getStringExtra("GAME_ID");
            fetchMatchConfig(gameId, roomType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false while a match is running skips the default back handling, so the dialog
        // decides whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (matchStarted) {
                exitDialog = ConfirmExitDialog.newInstance();
                exitDialog.show(getSupportFragmentManager(), " ConfirmExitPayMatch");
                exitDialog.setListener(this);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfirmExit() {
        finish();
    }

    /**
     * Non-null while a start-match request is in flight. Both callbacks set it back to null.
     */
    private Call<ResponseBody> startMatchCall = null;

    /**
     * Posts the room's rank request. A failed request and a reply that fails to parse are both
     * dropped silently.
     */
    public void fetchMatchRank(String roomId, String roomType) {
        JSONObject params = new JSONObject();
        try {
            params.put("room_id", roomId);
            params.put("yid", UserManager.getInstance().getYid());
            params.put("app_version", GlobalConfig.getInstance().getAppVersion());
            params.put("platform_name", "Android");
            params.put("game_level", roomType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
        ApiClient.getInstance().api.getMatchRankList(body)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        try {
                            MatchRankInfo payMatchRank = JsonUtils.fromJson(result, MatchRankInfo.class);

                            if (payMatchRank != null) {
                                handleRankResult(payMatchRank);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnFailed(int code, String message) {
                    }
                });
    }

    public void requestStartMatch(String gameId, String roomType) {
        // Taps that come while a request is pending are ignored, so only one match request is in
        // flight at a time.
        if (startMatchCall != null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("game_id", gameId);
            params.put("yid", UserManager.getInstance().getYid());
            params.put("app_version", GlobalConfig.getInstance().getAppVersion());
            params.put("platform_name", "Android");
            params.put("game_level", roomType);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
        startMatchCall = ApiClient.getInstance().api.startMatch(body);
        startMatchCall.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    PayMatchGameInfo payMatchGameInfo = JsonUtils.fromJson(result, PayMatchGameInfo.class);
                    if (payMatchGameInfo != null) {
                        handleStartMatchResult(payMatchGameInfo);
                    }
                } catch (Exception e) {
                    // Covers both a parse failure and an exception thrown while handling the
                    // reply, such as the remove(0) in handleStartMatchResult.
                    matchStarted = false;
                    ToastUtils.show(MatchGameActivity.this, "匹配失败，请重试", Toast.LENGTH_SHORT);
                }
                // Cleared after handling, so a new start tap is accepted once this reply has been
                // dealt with.
                startMatchCall = null;
            }

            @Override
            public void OnFailed(int code, String message) {
                startMatchCall = null;
            }
        });
    }

    /**
     * Posts the config request. A reply that fails to parse shows a retry toast, and a failed
     * request is ignored.
     */
    public void fetchMatchConfig(String gameId, String roomType) {
        JSONObject params = new JSONObject();
        try {
            params.put("game_id", gameId);
            params.put("yid", UserManager.getInstance().getYid());
            params.put("app_version", GlobalConfig.getInstance().getAppVersion());
            params.put("platform_name", "Android");
            params.put("game_level", roomType);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
        ApiClient.getInstance().api.getMatchConfig(body)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String result) {
                        try {
                            MatchGameConfigInfo gameConfig = JsonUtils.fromJson(result, MatchGameConfigInfo.class);
                            if (gameConfig != null) {
                                handleConfigResult(gameConfig);
                            }
                        } catch (Exception e) {
                            ToastUtils.show(MatchGameActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void OnFailed(int code, String message) {
                    }
                });

    }

    @Override
    public void putExtraInfo(boolean includeLocalClick, HashMap<String, String> info) {
        // Only when info is non-null and clickFrom is non-empty; for example, a clickFrom of home
        // becomes "home,p_match_game".
        if (null != info && !TextUtils.isEmpty(clickFrom)) {
            info.put("local_click_from", clickFrom + "," + getPageId());
        }
    }

    @Override
    public String getPageId() {
        // Also appended to local_click_from by putExtraInfo.
        return "p_match_game";
    }
}
