package IxdaLor;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import IxdaLor.HotSearchManager.HotSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的热词宫格
 */
public class HotSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<HotSearchEntity> data = new ArrayList<>();

    public HotSearchAdapter(List<HotSearchEntity> data, Context context) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void updateData(List<HotSearchEntity> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = DensityUtils.dip2px(context, 8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(data.get(position).getKeyword());
        return textView;
    }
}
