package IxdaLor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器的数据：不循环时首尾各留一行空白，使首尾项也能停在中间；循环时数据重复很多遍，从中间一遍开始
 */
public class PickerAdapter extends BaseAdapter {

    private static final int LOOP_COPIES = 1000;

    private final Context context;
    private List<String> data = new ArrayList<>();
    private int itemHeight;
    private boolean loopEnabled;

    public PickerAdapter(Context context) {
        this.context = context;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setData(List<String> values) {
        data = values == null ? new ArrayList<String>() : values;
    }

    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
    }

    @Override
    public int getCount() {
        if (loopEnabled && !data.isEmpty()) {
            return data.size() * LOOP_COPIES;
        }
        return data.size() + 2;
    }

    /**
     * The list position that shows data item index.
     */
    public int toPosition(int index) {
        if (loopEnabled && !data.isEmpty()) {
            return data.size() * (LOOP_COPIES / 2) + index;
        }
        return index + 1;
    }

    /**
     * The data index shown at a list position; padding rows give -1 or data.size().
     */
    public int toDataIndex(int position) {
        if (loopEnabled && !data.isEmpty()) {
            return position % data.size();
        }
        return position - 1;
    }

    /**
     * The text at a list position, empty for padding rows.
     */
    public String getValue(int position) {
        int index = toDataIndex(position);
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }

    @Override
    public Object getItem(int position) {
        return getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickerItemView view = convertView instanceof PickerItemView ? (PickerItemView) convertView : new PickerItemView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        view.setText(getValue(position));
        return view;
    }

    public static class PickerItemView extends TextView {
        public PickerItemView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(18);
        }
    }
}
