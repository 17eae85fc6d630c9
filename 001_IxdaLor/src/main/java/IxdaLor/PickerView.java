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

    public PickerView(Context context, List<String> items, int current) {
        this(context, (CustomPickerView) LayoutInflater.from(context).inflate(R.layout.weapp_picker_custom, null, false));
        pickerView.setItems(items, current);
    }

    private PickerView(Context context, CustomPickerView view) {
        super(context, view);
        pickerView = view;
    }

    public String getSelectedItem() {
        return pickerView.getValue();
    }
}
