/*
 * A ListView-based wheel picker whose rows come from a PickerAdapter, each 50dp tall. The adapter
 * translates between view positions and data indices, which may differ when it is set circular.
 * When scrolling stops, the list aligns its first visible row to the nearer edge, takes the row
 * covering the vertical middle and reports its data index to the listener. Rows are shaded in
 * drawChild by their distance from the middle. Callers load values with setData, then position the
 * wheel with setCurrent (silent) or setSelected (notifies).
 */
package com.tencent.mtt.weapp.ui.component.picker.base;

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

import com.tencent.mtt.weapp.util.DisplayUtil;
import com.tencent.mtt.weapp.util.Logger;

import java.util.List;

public class SinglePicker extends ListView implements AbsListView.OnScrollListener {

    public static final String TAG = SinglePicker.class.getSimpleName();

    /**
     * Holds a view position, not a data index; starting at -1 lets the first notification fire
     * even when position 0 is chosen.
     */
    private int selectedIndex = -1;

    /**
     * Row height in pixels, the same 50dp given to the adapter; used as the top offset when
     * jumping to a row.
     */
    private int itemHeight;
    private OnIndexChangedListener listener;

    PickerAdapter adapter;

    public SinglePicker(Context context) {
        super(context);
        init(context);
    }


    public SinglePicker(Context context, int defStyle) {
        super(context);
        init(context);
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Hides the scroll bar, overscroll glow, fading edges, selector and dividers, and registers
     * itself as scroll listener so snapping happens when scrolling stops.
     */
    private void init(Context context) {
        itemHeight = DisplayUtil.dipToPx(context, 50.0f);

        adapter = new PickerAdapter(getContext());
        adapter.setItemHeight(DisplayUtil.dipToPx(getContext(), 50.0f));
        setAdapter(adapter);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalFadingEdgeEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setOnScrollListener(this);
        setDividerHeight(0);
        setPadding(0, 0, 0, 0);
    }

    // Position of the child that covers the vertical center of the list
    private int findCenteredPosition() {
        int cur = 0;
        // Runs one past the last child; getChildAt returns null there, which the null check skips.
        // Falls back to position 0 when no child spans the middle.
        for (int c = 0; c <= getChildCount(); c++) {
            View child = getChildAt(c);
            if (child != null && child.getTop() <= getHeight() / 2 && child.getBottom() > getHeight() / 2) {
                cur = this.getPositionForView(child);
                break;
            }
        }
        return cur;
    }

    private void notifySelectionChanged(int selectedIndex) {
        // Fires only on a real change, storing the view position but passing the listener the
        // adapter's data index.
        if (selectedIndex != this.selectedIndex) {
            this.selectedIndex = selectedIndex;
            Logger.log(TAG, "change selected index: " + this.selectedIndex);
            if (listener != null)
                listener.onIndexSelected(this.toDataIndex(this.selectedIndex));
        }
    }

    private void snapToCenter() {
        View view = getChildAt(0);
        if (view != null) {
            // Scrolls by whichever edge of the first child is nearer: top -10 and bottom 40 gives
            // scrollBy(0, -10); top -40 and bottom 10 gives scrollBy(0, 10). Equal distances
            // scroll nothing.
            if (view.getBottom() > -view.getTop())
                scrollBy(0, view.getTop());
            else if (view.getBottom() < -view.getTop())
                scrollBy(0, view.getBottom());
            notifySelectionChanged(findCenteredPosition());
        }
    }

    public int getCurrentIndex() {
        // Updates selectedIndex without notifying, so a later notifySelectionChanged for that same
        // position stays silent.
        selectedIndex = findCenteredPosition();
        return adapter.getDataIndex(selectedIndex);
    }

    public int toDataIndex(int viewIndex) {
        return adapter.getDataIndex(viewIndex);
    }

    public void setCircular(boolean isCircular) {
        adapter.setCircular(isCircular);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof PickerAdapter.PickerItemView) {
            // The sum top+bottom-height is twice the child's offset from the middle. With height
            // 250 and a 50px row at 0..50: |50-250| * 255 / 300 = 170, a light gray. A centered
            // row gives 0, which is black.
            int alpha = (int) (Math.abs(child.getTop() + child.getBottom() - getHeight()) * 255.0f / (getHeight() + child.getHeight()));
            ((PickerAdapter.PickerItemView) child).setTextColor(Color.rgb(alpha, alpha, alpha));
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public String getSelectedValue() {
        // Converts the data index back to a view position before reading the value.
        return adapter.getValue(adapter.getViewPosition(getCurrentIndex()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Snapping only on idle avoids fighting an ongoing fling or drag.
            snapToCenter();
        }
    }

    /**
     * index为0~n，是subcolumn的索引
     */
    public void setCurrent(int index) {
        int position = adapter.getViewPosition(index);
        // itemHeight*2/2 equals itemHeight, so the target row lands one row below the top. No
        // listener call is made here.
        setSelectionFromTop(position, itemHeight * 2 / 2);
    }

    public void setData(List<String> values) {
        adapter.setValues(values);
        adapter.notifyDataSetChanged();
    }

    /**
     * index为0~n，是subcolumn的索引
     */
    public void setSelected(int index) {
        int position = adapter.getViewPosition(index);
        setSelectionFromTop(position, itemHeight * 2 / 2);
        // Passes the view position; notifySelectionChanged converts it to a data index for the
        // listener.
        notifySelectionChanged(position);
    }

    public interface OnIndexChangedListener {
        void onIndexSelected(int index);//data的索引
    }

    public void setSinglePickerListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }
}
