package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Paint paint;

    public GridSpacingDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Assumes every item takes exactly one span; span size lookups are not consulted.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        int totalItemCount = parent.getAdapter().getItemCount();
        boolean isLastLine = false;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int lineCount = totalItemCount % spanCount == 0 ? totalItemCount/spanCount : totalItemCount/spanCount + 1;
            int currentLine = position / spanCount + 1;
            isLastLine = lineCount == currentLine;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) lm).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                isLastLine = position >= (totalItemCount-(totalItemCount%spanCount == 0 ? spanCount : totalItemCount%spanCount));
            } else {
                // In a horizontal grid this marks the last item of each column, e.g. positions 2
                // and 5 with 3 spans.
                isLastLine = (position+1) % spanCount == 0;
            }
        }
        // 每个item分得的横向偏移总量，以及相邻列之间左偏移的差值
        int eachWidth = (spanCount - 1) * spacing / spanCount;
        // With 3 spans and spacing 30, eachWidth is 20 and leftStep is 10. Columns get left/right
        // of 0/20, 10/10 and 20/0, so each gap between columns adds up to 30.
        int leftStep = spacing - eachWidth;
        outRect.left = position % spanCount * leftStep;
        outRect.right = eachWidth - outRect.left;
        outRect.bottom = isLastLine ? 0 : spacing;
        outRect.top = 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Paints the spacing color in the strip below each child and the strip to its right. The
        // right strip runs spacing past the bottom to fill the corner. It is drawn beneath the
        // items, so it shows only in the gaps.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

            top = child.getTop();
            bottom = child.getBottom() + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
