package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppBoxWalletBalanceActivity;
import c.l.a.views.AppBoxWithdrawActivityNew1;
import c.l.a.views.BottomNavigationView;
import c.l.a.views.ShadowGlobalConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 32: a tap on the full box over an app screen opens it, pays its coins and shows the box's
 * reward dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class RewardBoxWindowTest {

    @After
    public void endTheRewardLoop() {
        // the loop is one per process, so a test's loop would keep the next test's from starting
        RewardVideoManager2.getInstance().cancelTimer();
    }

    @Test
    public void aTapOnTheBoxPaysItsCoinsWithTheDialog() throws Exception {
        SignedIn.login("13900004103");
        AppBoxWalletBalanceActivity screen = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().visible().get();
        RewardVideoManager2.getInstance().startReward(screen);
        for (int i = 0; i < 200 && !RewardVideoManager2.getInstance().hasReward; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        long before = coins();
        View box = ((RewardFloatView) decor.getChildAt(decor.getChildCount() - 1)).findViewById(R.id.iv_reward_float);
        // the box carries its word, and a tap on the word opens it
        TextView word = (TextView) ((ViewGroup) box.getParent()).getChildAt(1);
        assertEquals("宝箱", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(before + 30, coins());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+30闪电币", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
    }

    /** Job 58: after 我的 → 登录 and a login, a tap on the box over the home shows its dialog there. */
    @Test
    public void theBoxOverTheHomeOpensWithItsDialogAfterALogin() throws Exception {
        Backend.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        UserManager.getInstance().logout(true);
        ActivityController<AppBoxHomeActivity> home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomNavigationView tabs = home.get().bottomNavigationView;
        tabs.getChildAt(tabs.getIndexByKey(BottomNavigationView.key_person_center)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.login_action).performClick();
        home.pause();
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.switch_btn).performClick();
        ((TextView) login.findViewById(R.id.account_edit)).setText("13900004858");
        login.findViewById(R.id.btn_get_validate).performClick();
        for (int i = 0; i < 200 && Backend.lastSmsCode("13900004858") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        ((TextView) login.findViewById(R.id.code_validate)).setText(Backend.lastSmsCode("13900004858"));
        login.findViewById(R.id.circular_btn_login).performClick();
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        home.resume();
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        View box = null;
        for (int i = 0; i < 200 && (box == null || !box.isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(25);
            box = decor.findViewById(R.id.iv_reward_float);
        }
        box.performClick();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("恭喜你获得", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals("+30闪电币", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
    }

    /** Job 14: the box over the withdraw screen leaves its 抽奖 bubble free, so a tap there opens the wheel. */
    @Test
    public void theBoxLeavesTheDrawBubbleFree() throws Exception {
        SignedIn.login("13900004104");
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().visible().get();
        RewardVideoManager2.getInstance().startReward(wallet);
        for (int i = 0; i < 200 && !RewardVideoManager2.getInstance().hasReward; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        wallet.findViewById(R.id.action_btn_1).performClick();
        AppBoxWithdrawActivityNew1 withdraw = Robolectric.buildActivity(AppBoxWithdrawActivityNew1.class,
                shadowOf(wallet).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup decor = (ViewGroup) withdraw.getWindow().getDecorView();
        assertEquals(View.VISIBLE, decor.getChildAt(decor.getChildCount() - 1).getVisibility());
        View bubble = withdraw.findViewById(R.id.iv_lucky_icon);
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        float x = at[0] + bubble.getWidth() / 2f, y = at[1] + bubble.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lotteryview));
    }

    private static long coins() throws Exception {
        String body = ApiClient.getInstance().api.getBalance("").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getLong("flash_coin_balance");
    }
}
