package c.l.a.views.wakeup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;

import java.util.List;

/**
 * Rows of apprentices to wake up, each with its wake-up button.
 */
public class WakeUpRecyclerViewAdapter extends RecyclerView.Adapter<WakeUpRecyclerViewAdapter.RecallHolder> {
    private final Context context;
    private final List<RecallData> datas;
    private OnItemClickListener onItemClickListener;

    public WakeUpRecyclerViewAdapter(Context context, List<RecallData> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecallHolder(LayoutInflater.from(context).inflate(R.layout.item_wake_up, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecallHolder holder, int position) {
        RecallData data = datas.get(position);
        holder.nameView.setText(TextUtils.isEmpty(data.getWechat_nickname()) ? data.getPhone_number() : data.getWechat_nickname());
        holder.phoneView.setText(data.getPhone_number());
        holder.wakeUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class RecallHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView phoneView;
        final TextView wakeUpBtn;

        RecallHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_recall_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_recall_phone);
            wakeUpBtn = (TextView) itemView.findViewById(R.id.btn_recall_wake_up);
        }
    }
}
