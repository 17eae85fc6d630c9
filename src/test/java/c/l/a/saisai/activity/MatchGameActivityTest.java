package c.l.a.saisai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.ApiClient;
import IxdaLor.ConfirmDialog;
import IxdaLor.GameJsBridge;
import IxdaLor.MatchRankDialog;
import IxdaLor.UserManager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import c.l.a.R;

/** Job 62: a match-game round against the game server: config, start a match, play, then the rank. */
@RunWith(RobolectricTestRunner.class)
public class MatchGameActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static void signIn(String phone) throws Exception {
        new JSONObject(ApiClient.getInstance().api.sendLoginSmsCode(phone).execute().body().string());
        final boolean[] done = new boolean[1];
        UserManager.getInstance().loginWithCode(phone, Backend.lastSmsCode(phone), new UserManager.LoginCallback() {
            @Override
            public void onSucceed(String message) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        await(() -> done[0]);
    }

    @Test
    public void roundGoesFromConfigThroughMatchToRank() throws Exception {
        Backend.install();
        signIn("13812346201");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MatchGameActivity.class).putExtra("GAME_ID", "g1").putExtra("ROOM_TYPE", "simple");
        ActivityController<MatchGameActivity> controller = Robolectric.buildActivity(MatchGameActivity.class, intent).setup();
        MatchGameActivity activity = controller.get();

        TextView gameName = activity.findViewById(R.id.tv_game_name);
        await(() -> "消消乐".equals(gameName.getText().toString()));

        Thread.sleep(900);
        activity.findViewById(R.id.iv_start_match).performClick();
        await(() -> activity.findViewById(R.id.tv_matching).getVisibility() == View.VISIBLE);
        // with no opponents the matching ends and the start-game countdown begins
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_game).getVisibility());

        Thread.sleep(900); // clicks within 800 ms of the last one are dropped (wall clock)
        activity.findViewById(R.id.iv_start_game).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://static.appbox.example/game/match/index.html", game.getStringExtra("GAME_URL"));
        // the game page hands the game its room through GameJsBridge
        PlayGameActivity page = Robolectric.buildActivity(PlayGameActivity.class, game).setup().get();
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        GameJsBridge bridge = (GameJsBridge) shadowOf(webView).getJavascriptInterface("android");
        JSONObject house = new JSONObject(bridge.getHouseInfo());
        assertEquals(UserManager.getInstance().getYid(), house.getString("lq_token_id"));
        assertEquals("quick_match", house.getString("game_type"));
        JSONObject info = new JSONObject(bridge.getSaiSaiInfo());
        assertEquals("消消乐", info.getString("game_name"));
        assertEquals(UserManager.getInstance().getUserId() + "-g1", info.getString("room_id"));
        // the page calls the bridge on its own thread: the modal still shows
        Thread js = new Thread(() -> bridge.showModal("再来一局", "提示"));
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        bridge.backToHouse();
        assertTrue(page.isFinishing());

        // back from the game: the room's rank is shown
        controller.pause().resume();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MATCH_RANK") instanceof MatchRankDialog);
    }

    /** Leaving and coming back during the start-game countdown keeps it at one second a tick. */
    @Test
    public void startGameCountdownKeepsItsPaceAfterPauseAndResume() throws Exception {
        Backend.install();
        signIn("13812346202");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchGameActivity.class).putExtra("GAME_ID", "g1").putExtra("ROOM_TYPE", "simple");
        ActivityController<MatchGameActivity> controller = Robolectric.buildActivity(MatchGameActivity.class, intent).setup();
        MatchGameActivity activity = controller.get();
        await(() -> "消消乐".equals(((TextView) activity.findViewById(R.id.tv_game_name)).getText().toString()));
        Thread.sleep(900);
        activity.findViewById(R.id.iv_start_match).performClick();
        await(() -> activity.findViewById(R.id.tv_matching).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        TextView counter = activity.findViewById(R.id.tv_start_counter);
        int before = Integer.parseInt(counter.getText().toString().replaceAll("\\D", ""));

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(before - 3, Integer.parseInt(counter.getText().toString().replaceAll("\\D", "")));
    }
}
