package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.homemall.entity.AreaClassify;
import c.l.a.homemall.ui.activity.BusnessAreaActivity;
import c.l.a.homemall.ui.activity.LivePrefectureActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.ArrayList;

/**
 * 商城首页的分类宫格：每格一个专区，点击按 target_type 打开网页或原生专区
 */
public class ClassifyAdapter2 extends RecyclerView.Adapter<ClassifyAdapter2.ItemHolder> {
    private final Context context;
    private final ArrayList<AreaClassify> items;

    public ClassifyAdapter2(Context context, ArrayList<AreaClassify> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.litemall_classify_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final AreaClassify classify = items.get(position);
        holder.name.setText(classify.getName());
        ImageLoader2.loadImage(holder.icon, classify.getIcon_url(), R.drawable.ic_default_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEqual("h5", classify.getTarget_type())) {
                    X5WebViewActivity.startWebViewActivity(context, classify.getTarget());
                } else if (StringUtils.isEqual("native", classify.getTarget_type())) {
                    Intent intent = new Intent(context, StringUtils.isEqual("live_prefecture", classify.getTarget())
                            ? LivePrefectureActivity.class : BusnessAreaActivity.class);
                    intent.putExtra("title", classify.getName());
                    intent.putExtra("product_name", classify.getProduct_name());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
