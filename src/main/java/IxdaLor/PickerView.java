package IxdaLor;

import android.content.Context;
import android.view.LayoutInflater;

import com.dralerio.weapp.engine.ui.component.picker.CustomPickerView;
import com.dralerio.weappimpl.R;

import java.util.List;

/**
 * 单列选择器对话框
 */
public class PickerView extends PickerDialog {

    private final CustomPickerView pickerView;

    public PickerView(Context context, final List<String> items, final int current) {
        this(context, (CustomPickerView) LayoutInflater.from(context).inflate(R.layout.weapp_picker_custom, null, false));
        // The wheels take their data once attached, so the first layout starts on the chosen rows.
        pickerView.post(new Runnable() {
            @Override
            public void run() {
                pickerView.setItems(items, current);
            }
        });
    }

    private PickerView(Context context, CustomPickerView view) {
        super(context, view);
        pickerView = view;
    }

    public String getSelectedItem() {
        return pickerView.getValue();
    }
}
