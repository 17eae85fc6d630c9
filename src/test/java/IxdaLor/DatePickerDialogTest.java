package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date and time picker dialogs that showDatePickerView opens, laid out as shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void datePickerStartsOnCurrentDate() {
        DatePickerDialog dialog = new DatePickerDialog(activity, "2020-02-29", "2019-03-01", "2021-06-30");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals("2020-02-29", DateFormat.format("yyyy-MM-dd", dialog.getSelectedDate()).toString());
    }

    @Test
    public void dateBeforeRangeStartsOnRangeStart() {
        DatePickerDialog dialog = new DatePickerDialog(activity, "2018-01-01", "2019-03-01", "2021-06-30");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2019-03-01", DateFormat.format("yyyy-MM-dd", dialog.getSelectedDate()).toString());
    }

    @Test
    public void timePickerReadsHoursAndMinutes() {
        TimePickerDialog dialog = new TimePickerDialog(activity, "14:05", "08:00", "20:30");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("14:05", DateFormat.format("HH:mm", dialog.getSelectedTime()).toString());
    }
}
