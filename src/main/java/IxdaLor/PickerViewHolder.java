package IxdaLor;

import com.dralerio.weapp.engine.ui.component.picker.base.SinglePicker;

import java.util.List;

/**
 * 多列选择器的各列，页面以 R.id.multi_picker_dialog 为 tag 保存它，供更新某一列
 */
public class PickerViewHolder {

    private final List<SinglePicker> columns;

    public PickerViewHolder(List<SinglePicker> columns) {
        this.columns = columns;
    }

    public void update(int column, List<String> items, int current) {
        SinglePicker picker = columns.get(column);
        picker.setData(items);
        picker.setCurrent(current);
    }
}
