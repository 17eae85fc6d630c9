package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import IxdaLor.SearchInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * One row of filter options. The first option starts selected and is reported as a pick would be;
 * tapping another selects it and reports {"filter": name} to the listener.
 */
public class FilterView extends HorizontalScrollView {

    public interface OnFilterChangedListener {
        void onFilterChanged(String filterJson);
    }

    private final LinearLayout container;
    private OnFilterChangedListener listener;
    private int selected;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.listener = listener;
    }

    public void bindData(final List<SearchInfo> list) {
        container.removeAllViews();
        selected = 0;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            TextView option = new TextView(getContext());
            option.setText(list.get(i).name);
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding / 2, padding, padding / 2);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == selected) {
                        return;
                    }
                    selected = index;
                    updateSelection();
                    report(list.get(index).name);
                }
            });
            container.addView(option);
        }
        updateSelection();
        if (!list.isEmpty()) {
            // posted, so a listener bound before its list is set up hears it once the view is attached
            post(new Runnable() {
                @Override
                public void run() {
                    report(list.get(0).name);
                }
            });
        }
    }

    private void report(String name) {
        if (listener != null) {
            try {
                JSONObject filter = new JSONObject();
                filter.put("filter", name);
                listener.onFilterChanged(filter.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateSelection() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView option = (TextView) container.getChildAt(i);
            option.setSelected(i == selected);
            option.setTextColor(i == selected ? Color.parseColor("#ff6000") : Color.parseColor("#333333"));
        }
    }
}
