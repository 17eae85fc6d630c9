package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import IxdaLor.RedPacketManager;
import IxdaLor.SignedIn;

import c.l.a.R;
import c.l.a.model.RedPacket;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The special red packet's guide shows the step its rank names and closes on the next step; the
 * hot-seat packet it guides to is finished once the guide reports the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialRedPacketOpenGuideActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static String hotSeatStatus() throws Exception {
        final Boolean[] loaded = {null};
        RedPacketManager.getInstance().loadTasksWithRect(-1, -1, true, success -> loaded[0] = success);
        await(() -> loaded[0] != null);
        for (RedPacket packet : RedPacketManager.getInstance().getPacketList()) {
            if ("hot_seat_icon_task".equals(packet.getType())) {
                return packet.getStatus();
            }
        }
        return null;
    }

    @Test
    public void guideShowsItsRankAndClosesOnNextStep() {
        Intent intent = new Intent().putExtra("key_rank", 1);
        SpecialRedPacketOpenGuideActivity activity = Robolectric.buildActivity(SpecialRedPacketOpenGuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.hot_seat_task_1_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.next_step).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedGuideKeepsOneStepAndItsTitle() {
        Intent intent = new Intent().putExtra("key_rank", 1);
        ActivityController<SpecialRedPacketOpenGuideActivity> controller = Robolectric.buildActivity(SpecialRedPacketOpenGuideActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SpecialRedPacketOpenGuideActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals(activity.getString(R.string.hot_seat_task_1_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /** Job 28: the hot-seat packet is listed; after its guide the home's check shows it reached. */
    @Test
    public void guideFinishesTheHotSeatPacket() throws Exception {
        SignedIn.login("13900002828");
        assertEquals("initial", hotSeatStatus());
        SpecialRedPacketOpenGuideActivity guide = Robolectric.buildActivity(SpecialRedPacketOpenGuideActivity.class).setup().get();
        await(() -> "finished".equals(hotSeatStatus()));
        RedPacketManager.getInstance().showCheckResultDialog(guide);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btn_bottom) != null);
    }
}
