/*
 * A picker view yielding a String from one inner SinglePicker, bound by id once the layout is
 * inflated. setDataAndCurrent turns on wrap-around, loads the list and then selects an index;
 * getValue reads the selected entry back.
 */
package com.tencent.mtt.weapp.ui.component.picker;

import IxdaLor.ResourceIds;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mtt.weapp.ui.component.picker.base.BasePickerView;
import com.tencent.mtt.weapp.ui.component.picker.base.SinglePicker;

import java.util.List;

public class CustomPickerView extends BasePickerView<String> {

    private SinglePicker singlePicker = null;

    public CustomPickerView(Context context) {
        super(context);
    }

    public CustomPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Call only after inflation; before it singlePicker is null and this throws
     * NullPointerException. current is an index into data.
     */
    public void setDataAndCurrent(List<String> data, int current){
        singlePicker.setCircular(true);
        singlePicker.setData(data);
        singlePicker.setCurrent(current);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        singlePicker = findViewById(
                ResourceIds.Id.weapp_custom_single_picker);

        // background comes from the base class and is applied only when set.
        if(background != null) {
            singlePicker.setBackground(background);
        }
    }

    @Override
    public String getValue() {
        // Falls back to an empty string, not null, before inflation.
        return singlePicker != null ? singlePicker.getSelectedValue() : "";
    }

}
