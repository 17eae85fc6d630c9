package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.model.SuperApk;
import c.l.a.views.customviews.CommApkItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页里一个分类的应用宫格，点击打开应用
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ItemHolder> {
    private final List<SuperApk> data = new ArrayList<>();

    public void setData(List<SuperApk> superApks) {
        data.clear();
        if (superApks != null) {
            data.addAll(superApks);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommApkItemView itemView = new CommApkItemView(parent.getContext());
        itemView.setFrom("page_classify");
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final SuperApk superApk = data.get(position);
        final CommApkItemView itemView = (CommApkItemView) holder.itemView;
        itemView.setPosition(position);
        itemView.refreshData(superApk);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.onItemClick(superApk, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
