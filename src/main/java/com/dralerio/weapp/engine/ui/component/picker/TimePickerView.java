/*
 * Lets the user pick an hour and minute from two non-looping SinglePickers within a min–max range
 * that may wrap past midnight. setTimeRange, called after inflation, fills both lists from the
 * range and the current time and makes a change of hour rebuild the minute list. getValue puts the
 * two selections onto a Calendar based on PickerUtils.baseDate.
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

public class TimePickerView extends AbstractPickerView<Calendar> {

	private SinglePicker hourPicker, minutePicker;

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
	 * Returns -1 for any selection that does not parse as a number; getSelectedMinute does the
	 * same.
	 */
	private int getSelectedHour() {
		try {
			return Integer.valueOf(hourPicker.getSelectedValue());
		} catch (Exception e) {
			return -1;
		}
	}

	private int getSelectedMinute() {
		try {
			return Integer.valueOf(minutePicker.getSelectedValue());
		} catch (Exception e) {
			return -1;
		}
	}

	//小时改变时重新设置分钟
	private void updateMinutePicker(Calendar min, Calendar max) {
		int selectedHour = getSelectedHour();
		int selectedMinute = getSelectedMinute();
		// Only the hour is checked; the previous minute is kept when the new list contains it, and
		// otherwise index 0 is chosen, not the nearer end.
		if(selectedHour != -1){
			Calendar cal = Calendar.getInstance();
			cal.setTime(PickerUtils.baseDate);
			cal.set(Calendar.HOUR_OF_DAY, selectedHour);
			cal.set(Calendar.MINUTE, selectedMinute);
			List<String> minutes = PickerUtils.toStringList(getRangeValues(min, max, Calendar.MINUTE, cal));
			minutePicker.setData(minutes);
			int minuteIndex = minutes.indexOf(String.valueOf(selectedMinute));
			minutePicker.setCurrent(minuteIndex == -1 ? 0 : minuteIndex);
		}
	}

	private int[] getRangeValues(Calendar min, Calendar max, int calType, Calendar date){
		//首先判断类型
		if(calType == Calendar.HOUR_OF_DAY){
			// min.after compares whole timestamps, date included; when min is later the range
			// wraps past midnight, so min 22:30 and max 02:15 on one date give the four bounds 22,
			// 23, 0, 2.
			int curHour = min.get(Calendar.HOUR_OF_DAY);
			int maxHour = max.get(Calendar.HOUR_OF_DAY);
			if(min.after(max)){
				//跨天设置
				return new int[]{curHour, 23, 0, maxHour};
			}
			else{
				//直接取范围即可
				return new int[]{min.get(Calendar.HOUR_OF_DAY), max.get(Calendar.HOUR_OF_DAY)};
			}
		}
		else if(calType == Calendar.MINUTE){
			//需要和当前的小时进行比较决定分钟范围
			int curMinute = (date.get(Calendar.HOUR_OF_DAY) == min.get(Calendar.HOUR_OF_DAY)) ? min.get(Calendar.MINUTE) : 0;
			// For that range, hour 22 gives minutes 30 to 59, hour 2 gives 0 to 15, and any other
			// hour 0 to 59; if min and max share an hour with min later, such as 10:50 and 10:05,
			// the bounds are 50, 59, 0, 5.
			int maxMinute = (date.get(Calendar.HOUR_OF_DAY) == max.get(Calendar.HOUR_OF_DAY)) ? max.get(Calendar.MINUTE) : 59;
			
			if(curMinute > maxMinute){
				return new int[]{curMinute, 59, 0, maxMinute};
			}
			
			return new int[]{curMinute, maxMinute};
		}
		return new int[0];
	}
	
	@Override
	public Calendar getValue() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(PickerUtils.baseDate);
		// Throws NumberFormatException if either selection is not numeric.
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourPicker.getSelectedValue()));
		cal.set(Calendar.MINUTE, Integer.valueOf(minutePicker.getSelectedValue()));
		return cal;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hourPicker = (SinglePicker) findViewById(R.id.weapp_custom_hour_picker);
		minutePicker = (SinglePicker) findViewById(R.id.weapp_custom_minute_picker);
		hourPicker.setLoopEnabled(false);
		minutePicker.setLoopEnabled(false);
		if(background != null){
			hourPicker.setBackground(background);
			minutePicker.setBackground(background);
		}
	}

	public void setTimeRange(Calendar current, Calendar min, Calendar max) {
		// If either bound is missing, both are replaced by 00:00 and 23:59 on 1 January 2000.
		if(min == null || max == null){
			min = Calendar.getInstance();
			min.setTime(PickerUtils.baseDate);
			min.set(2000, 0, 1, 0, 0);
			max = Calendar.getInstance();
			max.setTime(PickerUtils.baseDate);
			max.set(2000, 0, 1, 23, 59);
		}
		if(current == null){
			current = Calendar.getInstance();
			current.setTime(PickerUtils.baseDate);
		}
		// current falls back to min when it lies outside an ordinary range, or in the gap of a
		// wrapped one: with min 22:00 and max 02:00 on one date, 12:00 is both before min and
		// after max.
		if((min.before(max) && (current.before(min) || current.after(max))) || current.before(min) && current.after(max)){
			current = (Calendar) min.clone();
		}
		
		final Calendar rangMinCalendar = min;
		final Calendar rangMaxCalendar = max;
		hourPicker.setSinglePickerListener(new SinglePicker.OnSingleSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				updateMinutePicker(rangMinCalendar, rangMaxCalendar);
			}
		});
		List<String> items = PickerUtils.toStringList(getRangeValues(min, max, Calendar.HOUR_OF_DAY, current));
		hourPicker.setData(items);
		List<String> minuteItems = PickerUtils.toStringList(getRangeValues(min, max, Calendar.MINUTE, current));
		minutePicker.setData(minuteItems);
		
		hourPicker.setSelected(items.indexOf(current.get(Calendar.HOUR_OF_DAY) + ""));
		minutePicker.setSelected(minuteItems.indexOf(current.get(Calendar.MINUTE) + ""));
	}
}
