/*
 * Reserves space after each RecyclerView item and paints a divider into it, choosing per item
 * between two drawables. The choice comes from the tag on the child's app_info view: a tag that
 * reads as 0 selects divider, and anything else, including no tag, selects dividerAlt.
 * getItemOffsets adds the chosen drawable's height for vertical lists or its width for horizontal
 * ones, and onDraw fills that gap. Only LinearLayoutManager is supported.
 */
package IxdaLor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The theme's listDivider attribute supplies the default divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Starts unset and gets a value only through setDividerAlt, yet every item without a 0 tag
     * draws and measures it.
     */
    private Drawable dividerAlt;

    public DividerItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Any layout manager other than LinearLayoutManager is turned into an IllegalStateException.
     */
    private int getOrientation(RecyclerView parent) {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } catch (ClassCastException e) {
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final View tView = child.findViewById(R.id.app_info);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin but never above the top
            // padding; for example child bottom 300 with bottomMargin 8 gives top_ 308.
            int top_ = Math.max(top, child.getBottom() + params.bottomMargin);
            // A tag whose text is not an integer throws NumberFormatException here.
            if (tView.getTag() == null || Integer.valueOf(tView.getTag().toString()) != 0) {
                // Clipped to the bottom padding edge; this drawable spans the full parent width,
                // ignoring horizontal padding. Example: top_ 308 and intrinsic height 2 give
                // bounds 0..width by 308..310.
                int bottom_ = Math.min(bottom, top_ + dividerAlt.getIntrinsicHeight());
                dividerAlt.setBounds(0, top_, parent.getWidth(), bottom_);
                dividerAlt.draw(c);
            } else {
                int bottom_ = Math.min(bottom, top_ + divider.getIntrinsicHeight());
                divider.setBounds(left, top_, right, bottom_);
                divider.draw(c);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final View tView = child.findViewById(R.id.app_info);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case, placing the divider right of the child's right margin but
            // never left of the left padding.
            int left_ = Math.max(left, child.getRight() + params.rightMargin);
            if (tView.getTag() == null || Integer.valueOf(tView.getTag().toString()) != 0) {
                int right_ = Math.min(right, left_ + dividerAlt.getIntrinsicWidth());
                // Spans the full parent height, ignoring vertical padding, whereas the 0-tag
                // divider below stays inside it.
                dividerAlt.setBounds(left_, 0, right_, parent.getHeight());
                dividerAlt.draw(c);
            } else {
                int right_ = Math.min(right, left_ + divider.getIntrinsicWidth());
                divider.setBounds(left_, top, right_, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        View tView = view.findViewById(R.id.app_info);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Uses the same tag test as the drawing code, so the gap reserved for each item equals
            // the size of the drawable painted there.
            if (tView.getTag() != null && Integer.valueOf(tView.getTag().toString()) == 0) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, dividerAlt.getIntrinsicHeight());
            }
        } else {
            if (tView.getTag() != null && Integer.valueOf(tView.getTag().toString()) == 0) {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, dividerAlt.getIntrinsicWidth(), 0);
            }
        }
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setDividerAlt(Drawable dividerAlt) {
        this.dividerAlt = dividerAlt;
    }

}
