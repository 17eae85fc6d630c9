package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxWalletBalanceActivity;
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

    private static long coins() throws Exception {
        String body = ApiClient.getInstance().api.getBalance("").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getLong("flash_coin_balance");
    }
}
