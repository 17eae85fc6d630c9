/*
 * Vertical wheel-style picker built on a ListView: a PickerAdapter supplies fixed-height rows, and
 * the row that straddles the view's vertical midline counts as selected. When scrolling stops,
 * onScrollStateChanged snaps the first visible row to an edge and reports the centered row through
 * onSelectionChanged, which calls the listener only when the position changes. Each row's text is
 * recolored on every draw by its distance from the center. List positions and data indices are
 * kept apart: selectedIndex holds a list position, and the adapter's toPosition and toDataIndex
 * convert between the two at the public entry points.
 */
package com.dralerio.weapp.engine.ui.component.picker.base;

import IxdaLor.DensityUtils2;
import IxdaLor.Logger;
import IxdaLor.PickerAdapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

public class SinglePicker extends ListView implements AbsListView.OnScrollListener {

    public static final String TAG = "SinglePicker";

    private OnSingleSelectListener listener;
    PickerAdapter adapter;

    /**
     * Row height in pixels (50dp), used as the top offset when jumping to a row so that the row
     * lands one row below the top.
     */
    private int itemHeight;

    /**
     * Last reported list position, not a data index; starting at -1 means the first valid position
     * found is reported as a change.
     */
    private int selectedIndex = -1;

    public SinglePicker(Context context) {
        super(context);
        init(context);
    }

    public SinglePicker(Context context, int unused) {
        super(context);
        init(context);
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        itemHeight = DensityUtils2.dipToPx(context, 50.0F);
        adapter = new PickerAdapter(getContext());
        // The adapter gets the same 50dp height, so setSelectionFromTop offsets and snapping match
        // the real row size.
        adapter.setItemHeight(DensityUtils2.dipToPx(getContext(), 50.0F));
        setAdapter(adapter);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setVerticalFadingEdgeEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);

        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setOnScrollListener(this);
        // No dividers or padding, so rows sit back to back and the midline test depends only on
        // row bounds.
        setDividerHeight(0);
        setPadding(0, 0, 0, 0);
    }

    /**
     * 获取选中项 position
     * @return position
     */
    private int getCenteredPosition() {
        // Returns the adapter position of the child whose span covers the midline (top at or
        // above, bottom below); falls back to 0 if no child does, e.g. before layout.
        for (int i = 0; i <= getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view.getTop() <= getHeight() / 2
                    && view.getBottom() > getHeight() / 2) {
                return getPositionForView(view);
            }
        }
        return 0;
    }

    private void onSelectionChanged(int position) {
        if (position != selectedIndex) {
            selectedIndex = position;
            Logger.debug(TAG, "change selected index: " + selectedIndex);
            if (listener != null) {
                listener.onIndexSelected(toDataIndex(selectedIndex));
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof PickerAdapter.PickerItemView) {
            int max = 255;

            // Items farther from the vertical center are drawn lighter
            int offset = child.getTop() + child.getBottom() - getHeight();
            // offset is twice the distance from the child's center to the view's center, so the
            // shade runs from 0 (black) at the center toward 255 at the edges; e.g. view 250px,
            // row 0..50: offset -200, shade 200*255/300 = 170.
            int color = (int) (Math.abs(offset) * (float) max / (getHeight() + child.getHeight()));
            ((PickerAdapter.PickerItemView) child).setTextColor(Color.rgb(color, color, color));
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public String getSelectedValue() {
        // Converts the data index back to a list position before reading the value.
        return adapter.getValue(adapter.toPosition(getSelectedIndex()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                // Snap: if more of the first row is visible (bottom) than hidden (-top), shift by
                // its top, otherwise by its bottom; e.g. top -10, bottom 40 scrolls by -10, and
                // top -30, bottom 20 scrolls by 20; equal halves are left as they are.
                if (firstChild.getBottom() > -firstChild.getTop()) {
                    scrollBy(0, firstChild.getTop());
                } else if (firstChild.getBottom() < -firstChild.getTop()) {
                    scrollBy(0, firstChild.getBottom());
                }
                onSelectionChanged(getCenteredPosition());
            }
        }
    }

    public void setCurrent(int index) {
        // itemHeight * 2 / 2 is one row height, so the target row sits one row from the top;
        // unlike setSelected, the listener is not called.
        setSelectionFromTop(adapter.toPosition(index), itemHeight * 2 / 2);
    }

    public void setData(List<String> values) {
        adapter.setData(values);
        adapter.notifyDataSetChanged();
    }

    public void setSelected(int index) {
        int position = adapter.toPosition(index);
        setSelectionFromTop(position, itemHeight * 2 / 2);
        // The listener fires only if this position differs from the last reported one.
        onSelectionChanged(position);
    }

    /**
     * 设置选中项变化监听器
     * @param listener 事件监听器
     */
    public void setSinglePickerListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 返回所选索引
     * @return 从列表开始计数
     */
    public int getSelectedIndex() {
        // Recomputes from the current layout and stores the position without notifying the
        // listener.
        selectedIndex = getCenteredPosition();
        return adapter.toDataIndex(selectedIndex);
    }

    public int toDataIndex(int position) {
        return adapter.toDataIndex(position);
    }

    /**
     * 设置是否循环显示列表
     * @param enabled
     */
    public void setLoopEnabled(boolean enabled) {
        adapter.setLoopEnabled(enabled);
    }

    /**
     * 选中项事件监听接口
     */
    public interface OnSingleSelectListener {
        void onIndexSelected(int index);
    }

}
