/*
 * Lets the user pick a date inside a min–max range from three non-looping SinglePickers for year,
 * month and day, whose lists hold numeric strings with one-based months. setDateRange, called
 * after inflation, clamps the range and current date, fills all three lists and installs
 * listeners. Choosing a year rebuilds the month list and then, posted for later, the day list;
 * choosing a month rebuilds only the day list. getValue assembles the three selections into a
 * Calendar based on PickerUtils.baseDate.
 */
package com.dralerio.weapp.engine.ui.component.picker;

import IxdaLor.AbstractPickerView;
import IxdaLor.PickerUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.dralerio.weapp.engine.ui.component.picker.base.SinglePicker;
import com.dralerio.weappimpl.R;

import java.util.Calendar;
import java.util.List;

public class DatePickerView extends AbstractPickerView<Calendar> {

	private SinglePicker monthPicker, yearPicker;
	SinglePicker dayPicker;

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

	/**
	 * Returns -1 when the selection does not parse, since any exception is caught; the month and
	 * year getters follow the same rule.
	 */
	final int getSelectedDay() {
		try {
			return Integer.valueOf(dayPicker.getSelectedValue());
		} catch (Exception e) {
			return -1;
		}
	}
	
	final int getSelectedMonth() {
		try {
			return Integer.valueOf(monthPicker.getSelectedValue());
		} catch (Exception e) {
			return -1;
		}
	}

	final int getSelectedYear() {
		try {
			return Integer.valueOf(yearPicker.getSelectedValue());
		} catch (Exception e) {
			return -1;
		}
	}

	//年份改变时重新设置月份，随后刷新日份
	private void updateMonthPicker(final Calendar min, final Calendar max) {
		int selectedYear = getSelectedYear();
		int selectedMonth = getSelectedMonth();
		int selectedDay = getSelectedDay();
		if(selectedYear != -1 && selectedMonth != -1 && selectedDay != -1){
			Calendar cal = Calendar.getInstance();
			cal.setTime(PickerUtils.baseDate);
			// Day is fixed at 1 so the set cannot roll over: keeping day 31 while moving to
			// February would land in March.
			cal.set(selectedYear, selectedMonth - 1, 1);
			List<String> months = PickerUtils.toStringList(getRangeValues(min, max, Calendar.MONTH, cal));
			monthPicker.setData(months);
			int curMonth = cal.get(Calendar.MONTH) + 1;
			int monthIndex = months.indexOf(String.valueOf(curMonth));
			// A month missing from the new list snaps to the nearer end: with months 1 to 6 and
			// previous month 9, index 5 (June); with 3 to 12 and previous month 1, index 0
			// (March).
			if(monthIndex == -1){
				//超出范围时取最近的一端
				monthIndex = 0;
				if(curMonth >= Integer.valueOf(months.get(0))){
					monthIndex = months.size() - 1;
				}
			}
			monthPicker.setCurrent(monthIndex);
			// Posted to the view's queue instead of called directly, so the day list is rebuilt
			// after this returns, from the month selection in place by then.
			post(new Runnable() {
				@Override
				public void run() {
					updateDayPicker(min, max);
				}
			});
		}
	}

	//月份改变时重新设置日份
	private void updateDayPicker(Calendar min, Calendar max) {
		int selectedYear = getSelectedYear();
		int selectedMonth = getSelectedMonth();
		int selectedDay = getSelectedDay();
		if(selectedYear != -1 && selectedMonth != -1 && selectedDay != -1){
			Calendar cal = Calendar.getInstance();
			cal.setTime(PickerUtils.baseDate);
			cal.set(selectedYear, selectedMonth - 1, 1);
			// Clamps the old day to the new month's length first: day 31 moving to February 2023
			// becomes 28, so a matching item can still be found.
			cal.set(Calendar.DAY_OF_MONTH, Math.min(cal.getActualMaximum(Calendar.DAY_OF_MONTH), selectedDay));
			List<String> days = PickerUtils.toStringList(getRangeValues(min, max, Calendar.DAY_OF_MONTH, cal));
			dayPicker.setData(days);
			int curDay = cal.get(Calendar.DAY_OF_MONTH);
			int dayIndex = days.indexOf(String.valueOf(curDay));
			if(dayIndex == -1){
				//超出范围时取最近的一端
				dayIndex = 0;
				if(curDay >= Integer.valueOf(days.get(0))){
					dayIndex = days.size() - 1;
				}
			}
			dayPicker.setCurrent(dayIndex);
		}
	}

	/**
	 * Returns the start and end bounds of one field's list, later turned into items by
	 * PickerUtils.toStringList; month bounds are one-based, and any other field type gives an
	 * empty array.
	 */
	final int[] getRangeValues(Calendar min, Calendar max, int calType, Calendar date){
		//首先判断类型
		if(calType == Calendar.YEAR){
			//直接取年份范围即可
			return new int[]{min.get(Calendar.YEAR), max.get(Calendar.YEAR)};
		}
		else if(calType == Calendar.MONTH){
			//需要和当前的年进行比较决定从哪个月开始
			int curYear = date.get(Calendar.YEAR);
			// Example: min 2020-03-15 and max 2021-02-10 give months 3 to 12 for 2020, 1 to 2 for
			// 2021, and 1 to 12 for any year between.
			int startMonth = (curYear == min.get(Calendar.YEAR)) ? min.get(Calendar.MONTH) + 1 : 1;
			int endMonth = (curYear == max.get(Calendar.YEAR)) ? max.get(Calendar.MONTH) + 1 : 12;
			
			return new int[]{startMonth, endMonth};
		}
		else if(calType == Calendar.DAY_OF_MONTH){
			//需要和当前的年和月进行比较才能决定从哪天开始
			int maxDay = date.getActualMaximum(Calendar.DAY_OF_MONTH);
			int startDay = 1, endDay = maxDay;
			// With those bounds, March 2020 gives days 15 to 31 and February 2021 gives 1 to 10;
			// the nested max check covers min and max in the same year.
			if(date.get(Calendar.YEAR) == min.get(Calendar.YEAR)){
				if(date.get(Calendar.MONTH) == min.get(Calendar.MONTH)){
					startDay = min.get(Calendar.DAY_OF_MONTH);
				}
				if(date.get(Calendar.YEAR) == max.get(Calendar.YEAR) && date.get(Calendar.MONTH) == max.get(Calendar.MONTH)){
					endDay = max.get(Calendar.DAY_OF_MONTH);
				}
			}
			else if(date.get(Calendar.YEAR) == max.get(Calendar.YEAR)){
				if(date.get(Calendar.MONTH) == max.get(Calendar.MONTH)){
					endDay = max.get(Calendar.DAY_OF_MONTH);
				}
			}
			
			return new int[]{startDay, endDay};
		}
		return new int[0];
	}
	
	@Override
	public Calendar getValue() {
		// Unlike the getters above, a non-numeric selection here lets Integer.valueOf throw
		// NumberFormatException.
		Calendar cal = Calendar.getInstance();
		cal.setTime(PickerUtils.baseDate);
		cal.set(Integer.valueOf(yearPicker.getSelectedValue()), Integer.valueOf(monthPicker.getSelectedValue()) - 1,
				Integer.valueOf(dayPicker.getSelectedValue()));
		return cal;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		yearPicker = (SinglePicker) findViewById(R.id.weapp_custom_year_picker);
		yearPicker.setLoopEnabled(false);
		monthPicker = (SinglePicker) findViewById(R.id.weapp_custom_month_picker);
		monthPicker.setLoopEnabled(false);
		dayPicker = (SinglePicker) findViewById(R.id.weapp_custom_day_picker);
		dayPicker.setLoopEnabled(false);
		
		if(background != null){
			yearPicker.setBackground(background);
			monthPicker.setBackground(background);
			dayPicker.setBackground(background);
		}
	}

	public void setDateRange(Calendar current, Calendar min, Calendar max) {
		// A missing min becomes baseDate and a missing max becomes 31 December 3000 at baseDate's
		// time of day; a max before min collapses to min.
		if(min == null){
			min = Calendar.getInstance();
			min.setTime(PickerUtils.baseDate);
		}
		if(max == null){
			max = Calendar.getInstance();
			max.setTime(PickerUtils.baseDate);
			max.set(3000, Calendar.DECEMBER, 31);
		}
		if(max.before(min)){
			max = (Calendar) min.clone();
		}
		if(current == null){
			current = Calendar.getInstance();
			current.setTime(PickerUtils.baseDate);
		}
		// current is clamped into the range, so each indexOf below finds its item.
		if(current.before(min)){
			current = (Calendar) min.clone();
		}
		if(current.after(max)){
			current = (Calendar) max.clone();
		}
		
		final Calendar rangMinCalendar = min;
		final Calendar rangMaxCalendar = max;
		// Listeners are replaced on every call and capture this call's range, which the update
		// methods reuse on later selections.
		yearPicker.setSinglePickerListener(new SinglePicker.OnSingleSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				updateMonthPicker(rangMinCalendar, rangMaxCalendar);
			}
		});
		monthPicker.setSinglePickerListener(new SinglePicker.OnSingleSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				updateDayPicker(rangMinCalendar, rangMaxCalendar);
			}
		});
		
		List<String> items = PickerUtils.toStringList(getRangeValues(min, max, Calendar.YEAR, current));
		yearPicker.setData(items);
		List<String> monthItems = PickerUtils.toStringList(getRangeValues(min, max, Calendar.MONTH, current));
		monthPicker.setData(monthItems);
		List<String> dayItems = PickerUtils.toStringList(getRangeValues(min, max, Calendar.DAY_OF_MONTH, current));
		dayPicker.setData(dayItems);
		
		yearPicker.setCurrent(items.indexOf(current.get(Calendar.YEAR) + ""));
		monthPicker.setCurrent(monthItems.indexOf((current.get(Calendar.MONTH) + 1) + ""));
		dayPicker.setCurrent(dayItems.indexOf(current.get(Calendar.DAY_OF_MONTH) + ""));
	}
}
