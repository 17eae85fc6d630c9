/*
 * Shows a two-column hour and minute picker limited to a start and end time that may wrap past
 * midnight. setRange settles the bounds and the initial time, then fills both columns from
 * computeRange and selects the current values. It also installs an hour listener that rebuilds the
 * minute column through refreshMinutes whenever the hour changes. onFinishInflate must run before
 * any other method, because it looks up both column views they use. getValue reads the two
 * selections back into a Calendar on the date of PickerUtils.baseDate.
 */
package com.tencent.mtt.weapp.ui.component.picker;

import IxdaLor.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mtt.weapp.ui.component.picker.base.BasePickerView;
import com.tencent.mtt.weapp.ui.component.picker.base.PickerUtils;
import com.tencent.mtt.weapp.ui.component.picker.base.SinglePicker;

import java.util.Calendar;
import java.util.List;

/**
 * Hour and minute columns. A start later than end means the range runs past midnight.
 */
public class TimePickerView extends BasePickerView<Calendar> {

    /**
     * Hour column, assigned in onFinishInflate and null before that.
     */
    private SinglePicker hourPicker;
    private SinglePicker minutePicker;

    public TimePickerView(Context context) {
        super(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rebuilds the minute column for the hour now selected, keeping the selected minute when it is
     * still in range; setRange's hour listener calls it on every hour change.
     */
    private void refreshMinutes(final Calendar start, final Calendar end) {
        final int futureHour = getSelectedHour();
        final int futureMinute = getSelectedMinute();
        // Only the hour is checked here; the minute is taken as read.
        if (futureHour != -1) {
            // The chosen hour and minute are placed on baseDate so that computeRange can compare
            // this hour with the hours of start and end.
            final Calendar tmp = Calendar.getInstance();
            tmp.setTime(PickerUtils.baseDate);
            tmp.set(Calendar.HOUR_OF_DAY, futureHour);
            tmp.set(Calendar.MINUTE, futureMinute);
            final List<String> intList = PickerUtils.toStringList(computeRange(start, end, Calendar.MINUTE, tmp));
            minutePicker.setData(intList);
            int index = intList.indexOf(String.valueOf(futureMinute));
            // A minute outside the new range falls back to the first entry.
            if(index == -1){
                index = 0;
            }
            minutePicker.setCurrent(index);
        }
    }

    /**
     * Returns two bounds {from, to}, or four {from, 59 or 23, 0, to} for a wrapped range; the
     * array goes to PickerUtils.toStringList, whose strings become the column data. Any field
     * other than hour or minute gives an empty array.
     */
    private int[] computeRange(Calendar start, Calendar end, int field, Calendar future) {
        final int[] array;
        switch (field) {
            case Calendar.HOUR_OF_DAY: {
                final int startHour = start.get(Calendar.HOUR_OF_DAY);
                final int endHour = end.get(Calendar.HOUR_OF_DAY);
                if (start.after(end)) {
                    // A range past midnight is passed as four bounds, startHour to 23 and then 0 to endHour.
                    // Example: 22:00 to 02:00 gives {22, 23, 0, 2}.
                    array = new int[] {startHour, 23, 0, endHour};
                } else {
                    array = new int[] {start.get(Calendar.HOUR_OF_DAY), end.get(Calendar.HOUR_OF_DAY)};
                }
                break;
            }
            // The minute window narrows only at the boundary hours. Example: for 09:15 to 17:40,
            // hour 9 gives {15, 59}, hour 17 gives {0, 40}, and any other hour gives {0, 59}.
            case Calendar.MINUTE: {
                int from = 0, to = 59;
                if (future.get(Calendar.HOUR_OF_DAY) == start.get(Calendar.HOUR_OF_DAY)) {
                    from = start.get(Calendar.MINUTE);
                }
                if (future.get(Calendar.HOUR_OF_DAY) == end.get(Calendar.HOUR_OF_DAY)) {
                    to = end.get(Calendar.MINUTE);
                }
                // This is the wrap case inside one shared hour. Example: 10:50 to 10:10 gives {50,
                // 59, 0, 10}.
                if (from > to) {
                    array = new int[] {from, 59, 0, to};
                } else {
                    array = new int[] {from, to};
                }
                break;
            }
            default:
                array = new int[0];
        }
        return array;
    }

    /**
     * Returns -1 when the hour column's selected value cannot be read as an integer, since the
     * catch swallows every exception; refreshMinutes relies on this -1.
     */
    private int getSelectedHour() {
        int hour = -1;
        try {
            hour = Integer.valueOf(hourPicker.getSelectedValue());
        } catch (Exception e) {
            // ignore
        }
        return hour;
    }

    /**
     * Same as getSelectedHour, for the minute column.
     */
    private int getSelectedMinute() {
        int minute = -1;
        try {
            minute = Integer.valueOf(minutePicker.getSelectedValue());
        } catch (Exception e) {
            // ignore
        }
        return minute;
    }

    /**
     * Steps run in order: settle the bounds, move current into range, wire the hour listener, then
     * fill and select both columns. Example: bounds 08:00 to 18:00 with current 20:00 resets
     * current to 08:00.
     */
    public void setRange(Calendar current, Calendar start, Calendar end){
        // If either bound is null, both are replaced by the whole day, 00:00 to 23:59 on
        // 2000-01-01.
        if(start == null || end == null) {
            start = Calendar.getInstance();
            start.setTime(PickerUtils.baseDate);
            start.set(2000, 0, 1, 0, 0);
            end = Calendar.getInstance();
            end.setTime(PickerUtils.baseDate);
            end.set(2000, 0, 1, 23, 59);
        }
        if (current == null) {
            current = Calendar.getInstance();
            current.setTime(PickerUtils.baseDate);
        }
        // before and after compare whole timestamps, so the date parts of the bounds count as well
        // as the time of day.
        if (start.before(end)) {
            if (current.before(start) || current.after(end)) {
                // A clone keeps current a separate object from start.
                current = (Calendar)start.clone();
            }
        } else {
            // In the wrap case, current is reset only when it falls inside the gap between end and
            // start.
            if (current.before(start) && current.after(end)) {
                current = (Calendar)start.clone();
            }
        }

        // Anonymous classes can capture only effectively final locals, and start and end were
        // reassigned above.
        final Calendar finalStart = start;
        final Calendar finalEnd = end;

        hourPicker.setSinglePickerListener(new SinglePicker.OnIndexChangedListener() {
            @Override
            public void onIndexSelected(int index) {
                refreshMinutes(finalStart, finalEnd);
            }
        });

        // current is passed so that the minute range built next matches current's hour.
        final List<String> hours = PickerUtils.toStringList(computeRange(start, end, Calendar.HOUR_OF_DAY, current));
        hourPicker.setData(hours);
        final List<String> minutes = PickerUtils.toStringList(computeRange(start, end, Calendar.MINUTE, current));
        minutePicker.setData(minutes);
        // Each column is selected by looking up the string form of current's hour and minute in
        // that column's data.
        hourPicker.setSelected(hours.indexOf(String.valueOf(current.get(Calendar.HOUR_OF_DAY))));
        minutePicker.setSelected(minutes.indexOf(String.valueOf(current.get(Calendar.MINUTE))));

    }

    @Override
    public Calendar getValue(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PickerUtils.baseDate);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourPicker.getSelectedValue()));
        calendar.set(Calendar.MINUTE, Integer.valueOf(minutePicker.getSelectedValue()));
        return calendar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourPicker = findViewById(
                ResourceIds.Id.weapp_custom_hour_picker);

        minutePicker = findViewById(
                ResourceIds.Id.weapp_custom_minute_picker);

        hourPicker.setCircular(false);
        minutePicker.setCircular(false);

        // background is held by BasePickerView; when it is set, both columns get it.
        if(background != null) {
            hourPicker.setBackground(background);
            minutePicker.setBackground(background);
        }
    }
}
