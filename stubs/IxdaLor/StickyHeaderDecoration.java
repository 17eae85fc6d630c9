// Stand-in for the header-decor library's StickyHeaderDecoration: draws each group's header above
// its first row, and keeps the current group's header pinned at the top.
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    private final Map<Long, Rect> drawnHeaders = new HashMap<>();
    private final Map<Long, Integer> drawnPositions = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void invalidateHeaders() {
        headerCache.clear();
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headerCache.put(id, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    private boolean isFirstInGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = getHeader(parent, position).itemView.getMeasuredHeight();
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawnHeaders.clear();
        drawnPositions.clear();
        int count = parent.getChildCount();
        long previousId = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id == previousId || (i > 0 && !isFirstInGroup(position))) {
                continue;
            }
            previousId = id;
            View header = getHeader(parent, position).itemView;
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0 && !isFirstInGroup(position)) {
                top = 0;
            }
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
            drawnHeaders.put(id, new Rect(child.getLeft(), top, child.getLeft() + header.getWidth(), top + header.getHeight()));
            drawnPositions.put(id, position);
        }
    }

    /**
     * 返回 (x, y) 处画出的表头所属的行，没有时返回 -1
     */
    public int findHeaderPositionUnder(int x, int y) {
        for (Map.Entry<Long, Rect> entry : drawnHeaders.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                return drawnPositions.get(entry.getKey());
            }
        }
        return -1;
    }

    public View getHeaderView(RecyclerView parent, int position) {
        return getHeader(parent, position).itemView;
    }

    public StickyHeaderAdapter getAdapter() {
        return adapter;
    }
}
