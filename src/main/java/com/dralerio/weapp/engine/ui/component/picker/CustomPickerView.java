/*
 * Presents one looping SinglePicker from the inflated layout as a string picker: items are
 * supplied through setItems, and getValue returns the selected string.
 */
package com.dralerio.weapp.engine.ui.component.picker;

import IxdaLor.AbstractPickerView;

import android.content.Context;
import android.util.AttributeSet;

import com.dralerio.weapp.engine.ui.component.picker.base.SinglePicker;
import com.dralerio.weappimpl.R;

import java.util.List;

public class CustomPickerView extends AbstractPickerView<String> {
	
	private SinglePicker picker = null;

	public CustomPickerView(Context context) {
		super(context);
	}
	
	public CustomPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		picker = (SinglePicker) findViewById(R.id.weapp_custom_single_picker);
		if(background != null){
			picker.setBackground(background);
		}
	}

	/**
	 * Call only after onFinishInflate, because picker is null until then; initIndex is passed
	 * straight to setCurrent.
	 */
	public void setItems(List<String> items, int initIndex){
		picker.setLoopEnabled(true);
		picker.setData(items);
		picker.setCurrent(initIndex);
	}
	
	@Override
	public String getValue(){
		// Before inflation there is no picker, so an empty string is returned.
		return (picker != null) ? picker.getSelectedValue() : "";
	}
}
