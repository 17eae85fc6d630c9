/*
 * A three-column year, month and day picker returning a Calendar held within a start-to-end range.
 * setRange clamps the current date into the range, fills each column from computeRange and
 * installs listeners: a year change rebuilds the month list and then posts a rebuild of the days,
 * and a month change rebuilds the days directly. Each rebuild reads the columns' current
 * selections, and a selection outside the new bounds snaps to the nearest end of the list.
 * setRange must follow inflation, since onFinishInflate binds the three columns.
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

public class DatePickerView extends BasePickerView<Calendar> {

    private SinglePicker yearPicker;
    private SinglePicker monthPicker;
    private SinglePicker dayPicker;


    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //年份变动时对月份重新设置
    private void refreshMonths(final Calendar start, final Calendar end) {
        // If any column can't be parsed its getter returns -1 and the refresh is skipped entirely.
        final int futureYear = getSelectedYear();
        final int futureMonth = getSelectedMonth();
        final int futureDay = getSelectedDay();
        if (futureYear != -1 && futureMonth != -1 && futureDay != -1) {
            final Calendar tmp = Calendar.getInstance();
            tmp.setTime(PickerUtils.baseDate);
            // Day 1 is used so that a selected day like 31 can't roll a shorter month over into
            // the next one before the month list is computed.
            tmp.set(futureYear, futureMonth - 1, 1); // month is zero-based
            final List<String> intList = PickerUtils.toStringList(computeRange(start, end, Calendar.MONTH, tmp));
            monthPicker.setData(intList);
            // A month outside the new list snaps to an end: with months 1..6 (end in June) and 11
            // selected, index becomes 5, the last entry.
            final int month = tmp.get(Calendar.MONTH) + 1;
            int index = intList.indexOf(String.valueOf(month));
            if (index == -1) {
                if (month < Integer.valueOf(intList.get(0))) {
                    index = 0;
                } else {
                    index = intList.size() - 1;
                }
            }
            monthPicker.setCurrent(index);

            // The day rebuild runs as a posted task after this call returns, and reads whatever
            // month the month column reports at that time.
            post(new Runnable() {
                @Override
                public void run() {
                    refreshDays(start, end);
                }
            });
        }
    }

    //计算日期边界
    private int[] computeRange(Calendar start, Calendar end, int field, Calendar future) {
        // Returns an inclusive {from, to} pair of label numbers for the given field; an unhandled
        // field gives an empty array.
        final int[] array;
        switch (field) {
            case Calendar.YEAR:
                array = new int[] {
                        start.get(Calendar.YEAR),
                        end.get(Calendar.YEAR)
                };
                break;
            case Calendar.MONTH:
                // Months are 1-based: start 2020-03-15 and end 2022-06-01 give {3, 12} for a 2020
                // future, {1, 12} for 2021 and {1, 6} for 2022.
                array = new int[] {
                        future.get(Calendar.YEAR) == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1,
                        future.get(Calendar.YEAR) == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12
                };
                break;
            case Calendar.DATE:
                // Days default to 1 through the month's actual length (28 to 31) and narrow only
                // in start's or end's month, e.g. start 2020-03-15 with future in March 2020 gives
                // {15, 31}.
                int fromDate = 1, toDate = future.getActualMaximum(Calendar.DATE);
                if (future.get(Calendar.YEAR) == start.get(Calendar.YEAR)) {
                    if (future.get(Calendar.MONTH) == start.get(Calendar.MONTH)) {
                        fromDate = start.get(Calendar.DATE);
                    }
                    // Checked inside the start-year branch too, so a range opening and closing in
                    // one month gets both bounds, e.g. 2020-03-15 to 2020-03-20 gives {15, 20}.
                    if (future.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                            && future.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
                        toDate = end.get(Calendar.DATE);

                    }
                } else if (future.get(Calendar.YEAR) == end.get(Calendar.YEAR)
                        && future.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
                    // Reached only when future's year differs from start's, so just the upper
                    // bound is clipped to end's day.
                    fromDate = 1;
                    toDate = end.get(Calendar.DATE);
                }
                array = new int[] {fromDate, toDate};
                break;
            default:
                array = new int[0];
        }
        return array;
    }

    //月份变动后对日期重新设置
    private void refreshDays(final Calendar start, final Calendar end) {
        final int futureYear = getSelectedYear();
        final int futureMonth = getSelectedMonth();
        final int futureDay = getSelectedDay();
        if (futureYear != -1 && futureMonth != -1 && futureDay != -1) {
            final Calendar tmp = Calendar.getInstance();
            tmp.setTime(PickerUtils.baseDate);
            tmp.set(futureYear, futureMonth - 1, 1); // month is zero-based
            // The old day is capped at the new month's length, e.g. day 31 moving to April becomes
            // 30.
            tmp.set(Calendar.DATE, Math.min(tmp.getActualMaximum(Calendar.DATE), futureDay));

            final List<String> intList = PickerUtils.toStringList(computeRange(start, end, Calendar.DATE, tmp));
            dayPicker.setData(intList);
            final int date = tmp.get(Calendar.DATE);
            // A capped day outside the range snaps to an end: with days 15..31 and day 3, index
            // becomes 0.
            int index = intList.indexOf(String.valueOf(date));
            if (index == -1) {
                if (date < Integer.valueOf(intList.get(0))) {
                    index = 0;
                } else {
                    index = intList.size() - 1;
                }
            }
            dayPicker.setCurrent(index);
        }
    }

    //获取当前picker日期
    private int getSelectedDay() {
        // Any failure to parse the column's label, including a null label, is swallowed and -1
        // returned; the month and year getters below follow the same rule.
        int day = -1;
        try {
            day = Integer.valueOf(dayPicker.getSelectedValue());
        } catch (Exception e) {
            // ignore
        }
        return day;
    }

    private int getSelectedMonth() {
        int month = -1;
        try {
            month = Integer.valueOf(monthPicker.getSelectedValue());
        } catch (Exception e) {
            // ignore
        }
        return month;
    }

    private int getSelectedYear() {
        int year = -1;
        try {
            year = Integer.valueOf(yearPicker.getSelectedValue());
        } catch (Exception e) {
            // ignore
        }
        return year;
    }

    public void setRange(Calendar current, Calendar start, Calendar end){
        // A missing start defaults to a Calendar set from PickerUtils.baseDate.
        if (start == null) {
            start = Calendar.getInstance();
            start.setTime(PickerUtils.baseDate);
        }
        if (end == null) {
            end = Calendar.getInstance();
            end.setTime(PickerUtils.baseDate);
            // A missing end defaults to 31 December 3000, other fields taken from baseDate.
            end.set(3000, 11, 31); // month is zero-based
        }

        // An end before start collapses the range to start; current is then clamped into it, using
        // clones rather than the caller's bound objects.
        if (end.before(start)) {
            end = (Calendar)start.clone();
        }
        if (current == null) {
            current = Calendar.getInstance();
            current.setTime(PickerUtils.baseDate);
        }
        if (current.before(start)) {
            current = (Calendar)start.clone();
        }
        if (current.after(end)) {
            current = (Calendar)end.clone();
        }

        // Final copies are needed because start and end may be reassigned above while the
        // anonymous listeners must capture fixed values.
        final Calendar finalStart = start;
        final Calendar finalEnd = end;
        yearPicker.setSinglePickerListener(new SinglePicker.OnIndexChangedListener() {
            @Override
            public void onIndexSelected(int index) {
                refreshMonths(finalStart, finalEnd);
            }
        });

        monthPicker.setSinglePickerListener(new SinglePicker.OnIndexChangedListener() {
            @Override
            public void onIndexSelected(int index) {
                refreshDays(finalStart, finalEnd);
            }
        });

        // All three lists are computed from current, so months and days open limited to current's
        // year and month.
        final List<String> years = PickerUtils.toStringList(computeRange(start, end, Calendar.YEAR, current));
        yearPicker.setData(years);

        final List<String> months = PickerUtils.toStringList(computeRange(start, end, Calendar.MONTH, current));
        monthPicker.setData(months);

        final List<String> days = PickerUtils.toStringList(computeRange(start, end, Calendar.DATE, current));
        dayPicker.setData(days);

        yearPicker.setCurrent(years.indexOf(String.valueOf(current.get(Calendar.YEAR))));
        // Calendar.MONTH is zero-based, so one is added to match the 1-based month labels.
        monthPicker.setCurrent(months.indexOf(String.valueOf(current.get(Calendar.MONTH) + 1)));
        dayPicker.setCurrent(days.indexOf(String.valueOf(current.get(Calendar.DATE))));

    }

    @Override
    public Calendar getValue(){
        // Unlike the -1 helpers, an unparsable label here throws NumberFormatException instead of
        // falling back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PickerUtils.baseDate);
        calendar.set(Integer.valueOf(yearPicker.getSelectedValue()),
                Integer.valueOf(monthPicker.getSelectedValue()) - 1, // month is zero-based
                Integer.valueOf(dayPicker.getSelectedValue()));
        return calendar;
    }

    @Override
    protected void onFinishInflate() {
        // All three columns are non-circular, and the base class's background is applied to each
        // only when it is set.
        super.onFinishInflate();
        yearPicker = findViewById(
                ResourceIds.Id.weapp_custom_year_picker);
        yearPicker.setCircular(false);

        monthPicker = findViewById(
                ResourceIds.Id.weapp_custom_month_picker);
        monthPicker.setCircular(false);

        dayPicker = findViewById(
                ResourceIds.Id.weapp_custom_day_picker);
        dayPicker.setCircular(false);

        if(background != null) {
            yearPicker.setBackground(background);
            monthPicker.setBackground(background);
            dayPicker.setBackground(background);
        }
    }

}
