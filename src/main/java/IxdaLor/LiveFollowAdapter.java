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
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.LitemallLive;
import c.l.a.netease.activity.AudienceActivity;

import java.util.ArrayList;

/**
 * The followed live rooms (view type 1010), shown as live cards; a click opens the room.
 */
public class LiveFollowAdapter extends BaseListAdapter<LiteMallRecyclerViewData2> {

    private final Context context;

    /**
     * The list is kept by reference, so the owner fills it and notifies.
     */
    public LiveFollowAdapter(Context context, ArrayList<LiteMallRecyclerViewData2> dataList) {
        super(context);
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveViewHolder(LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_type2, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setUpView(dataList.get(position), position, this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class LiveViewHolder extends BaseViewHolder<LiteMallRecyclerViewData2> {

        LiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setUpView(LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            final LitemallLive live = data.getLitemallLive();
            ImageLoader2.loadImage((ImageView) getView(R.id.live_cover), live.getCover_image(), R.drawable.ic_default_image);
            ImageLoader2.loadImage((ImageView) getView(R.id.master_head), live.getAvatar_image(), R.drawable.is_login);
            setText((TextView) getView(R.id.master_username), live.getNick_name());
            setText((TextView) getView(R.id.chatroom_name), live.getName());
            setText((TextView) getView(R.id.chatroom_status), live.getStatus_desc());
            setText((TextView) getView(R.id.chatroom_online), live.getOnline_count());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LiveMallLauncher.isLiveMallAvailable()) {
                        LiveMallLauncher.launchLiveRoom(context, live.getBroad_cast_room_id(), live.getBroad_cast_url());
                        return;
                    }
                    Intent intent = new Intent(context, AudienceActivity.class);
                    intent.putExtra("_id", String.valueOf(live.getBroad_cast_room_id()));
                    intent.putExtra("pullUrl", live.getBroad_cast_url());
                    intent.putExtra("type", live.getType());
                    intent.putExtra("name", live.getName());
                    intent.putExtra("product_name", data.getProduct_name());
                    context.startActivity(intent);
                }
            });
        }
    }
}
