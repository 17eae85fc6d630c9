package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad networks fill nothing, so the app's own ad flow takes its fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    /** A splash slot with no fill moves the screen on before the slot's wait time is up. */
    @Test
    public void splashAdJumpsOnNoFillWithinWaitTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        long start = android.os.SystemClock.uptimeMillis();
        AdController.showAd(activity, new RelativeLayout(activity), new FrameLayout(activity), 1041, new AdController.AdViewListener() {
            int state;

            @Override
            public void onShow(View adView) {
                events.add("show");
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onJump() {
                events.add("jump");
            }

            @Override
            public int getState() {
                return state;
            }

            @Override
            public void setState(int state) {
                this.state = state;
            }
        }, "0");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[jump]", events.toString());
        assertTrue(android.os.SystemClock.uptimeMillis() - start < AdController.getSlotWaitTime(1041));
    }

    /** A reward video that is not filled reports an error for its request and grants nothing. */
    @Test
    public void rewardVideoWithoutFillReportsErrorAndNoReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        AdLoader.getInstance().loadRewardVideoAd2(147L, 1, new AdController.RewardListener() {
            @Override
            public void pullupRewardedVideoSuccessed(String adType) {
                events.add("shown");
            }

            @Override
            public void onError(String adType) {
                events.add("error " + adType);
            }

            @Override
            public void onReward(String adType) {
                events.add("reward");
            }

            @Override
            public void onClose(String adType, String data) {
                events.add("close");
            }
        }, activity, "box_excite_video", "", false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[error box_excite_video]", events.toString());
    }
}
