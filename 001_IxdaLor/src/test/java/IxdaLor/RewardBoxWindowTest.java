package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxWalletBalanceActivity;
import c.l.a.views.AppBoxWithdrawActivityNew1;
import c.l.a.views.ShadowGlobalConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 32: a tap on the full box over an app screen opens it, pays its coins and shows the box's
 * reward dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class RewardBoxWindowTest {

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

    /** Job 14: the box over the withdraw screen leaves its 抽奖 bubble free, so a tap there opens the wheel. */
    @Test
    public void theBoxLeavesTheDrawBubbleFree() throws Exception {
        SignedIn.login("13900004104");
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().visible().get();
        // an earlier test's reward timer went with its looper
        RewardVideoManager2.getInstance().cancelTimer();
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
