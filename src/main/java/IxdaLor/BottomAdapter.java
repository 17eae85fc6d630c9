package IxdaLor;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合页下方列表：标题行（1、5）、应用宫格（2 大图标、3 小图标）和使用次数引导行（6）。
 * 没有每行个数的分区按五列排。
 */
public class BottomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppDataItem> items = new ArrayList<>();

    public void setItems(List<AppDataItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 2 || viewType == 3) {
            RecyclerView grid = new RecyclerView(parent.getContext());
            grid.setNestedScrollingEnabled(false);
            grid.setAdapter(new ClassifyAdapter());
            view = grid;
        } else if (viewType == 6) {
            view = new TextView(parent.getContext());
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aggregation_title, parent, false);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppDataItem item = items.get(position);
        View view = holder.itemView;
        if (item.viewType == 2 || item.viewType == 3) {
            RecyclerView grid = (RecyclerView) view;
            grid.setLayoutManager(new GridLayoutManager(view.getContext(), item.oneLineNum > 0 ? item.oneLineNum : 5));
            ClassifyAdapter adapter = (ClassifyAdapter) grid.getAdapter();
            adapter.setData(item.superApks);
            adapter.notifyDataSetChanged();
        } else if (item.viewType == 6) {
            int useNumber = ReadTimeManager.rewardInfo == null ? 0 : ReadTimeManager.rewardInfo.useNumber;
            ((TextView) view).setText(view.getContext().getString(R.string.app_use_number_guide, useNumber));
        } else {
            ((TextView) view.findViewById(R.id.name)).setText(item.name);
            ((TextView) view.findViewById(R.id.right_text)).setText(item.rightShowText);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
