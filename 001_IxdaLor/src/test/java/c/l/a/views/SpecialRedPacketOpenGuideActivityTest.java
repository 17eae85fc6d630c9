package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The special red packet's guide shows the step its rank names and closes on the next step.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialRedPacketOpenGuideActivityTest {

    @Test
    public void guideShowsItsRankAndClosesOnNextStep() {
        Intent intent = new Intent().putExtra("key_rank", 1);
        SpecialRedPacketOpenGuideActivity activity = Robolectric.buildActivity(SpecialRedPacketOpenGuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.hot_seat_task_1_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.next_step).performClick();
        assertTrue(activity.isFinishing());
    }
}
