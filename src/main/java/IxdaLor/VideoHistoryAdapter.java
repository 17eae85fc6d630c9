package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the watch history. Outside edit mode a tap opens the video; in edit mode a tap toggles
 * its selection and the listener gets the whole selection.
 */
public class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.HistoryViewHolder> {

    public interface OnSelectionChangeListener {
        void onSelectionChanged(ArrayList<VideoListBean> selectedVideos);
    }

    private final Context context;
    private final List<VideoListBean> data = new ArrayList<>();
    private final ArrayList<VideoListBean> selected = new ArrayList<>();
    private boolean editMode;
    private String channelType;
    private OnSelectionChangeListener selectionChangeListener;
    public String feedFrom;

    public VideoHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setData(List<VideoListBean> videos) {
        data.clear();
        if (videos != null) {
            data.addAll(videos);
        }
        selected.retainAll(data);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(data);
        notifySelection();
    }

    public void clearSelection() {
        selected.clear();
        notifySelection();
    }

    private void notifySelection() {
        notifyDataSetChanged();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(new ArrayList<>(selected));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.video_history_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final VideoListBean video = data.get(position);
        holder.titleText.setText(video.getTitle());
        holder.episodeText.setText(video.getWatch_episode_num());
        if (video.getMulti_pics() != null && video.getMulti_pics().size() > 0) {
            Glide.with(context).load(video.getMulti_pics().get(0).getImg()).into(holder.coverImage);
        }
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(video));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    if (!selected.remove(video)) {
                        selected.add(video);
                    }
                    notifySelection();
                } else {
                    VideoClickHelper.onVideoClick(context, video, feedFrom, null, channelType);
                }
            }
        });
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView coverImage;
        TextView titleText;
        TextView episodeText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.select_btn);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.title);
            episodeText = itemView.findViewById(R.id.desc);
        }
    }
}
