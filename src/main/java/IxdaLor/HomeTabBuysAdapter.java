/*
 * Fills the list of shopping cards inside a home section from HomeGuangItem objects. Each item's
 * kind picks one of three view types: "red" gives a red-packet header card, "back" gives a
 * trailing card, and anything else gives a regular live-stream card. createHolder inflates the
 * layout for the type, and BuysViewHolder looks up only that layout's views, so bindHolder must
 * touch only the fields belonging to the holder's type. Every click reports the item through
 * HomeEventReporter before FeedNavigator opens a page.
 */
package IxdaLor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.customviews.CircleImageView;

import java.util.List;

public class HomeTabBuysAdapter extends RecyclerView.Adapter {

    private List<HomeGuangItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BuysViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The given list is kept as is. A null list is allowed and shows as an empty list.
     */
    public HomeTabBuysAdapter(List<HomeGuangItem> items) {

        this.items = items;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<HomeGuangItem> items){

        this.items = items;


        notifyDataSetChanged();

    }

    public BuysViewHolder createHolder(@NonNull ViewGroup parent, int viewType){

        // View type 0 is the regular card and 1 is the red-packet card. Every other value, in
        // practice 2, gets the pull layout, whose holder has no view fields.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_buys_layout, parent, false);
            return new BuysViewHolder(v,viewType);
        } else if (viewType==1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_red, parent, false);
            return new BuysViewHolder(v,viewType);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pull_layout, parent, false);
            return new BuysViewHolder(v,viewType);
        }

    }
    /**
     * The click listeners capture position and item at bind time, so a click reports the position
     * the row had when it was last bound.
     */
    public void bindHolder(@NonNull BuysViewHolder holder, int position){



        // Every bind error is logged and swallowed. For example, an error midway leaves the card
        // partly filled instead of crashing the list.
        try {

            HomeGuangItem item = items.get(position);
            if (item == null) return;

            // getItemViewType chose the layout, so branching on it here matches the fields the
            // holder looked up.
            if (holder.getItemViewType() == 0) {
                ImageLoader2.loadImage(holder.cover, item.coverImage, holder.itemRadius, R.drawable.buys_item_bg );
                holder.title.setText(item.name);
                // Without an owner, the name and avatar are cleared so a recycled holder does not
                // keep showing the previous item's owner.
                if (item.ownerInfo != null) {
                    holder.name.setText(item.ownerInfo.nickName);
                    ImageLoader2.loadImage(holder.headImage, item.ownerInfo.avatarImage);
                } else {
                    holder.name.setText("");
                    holder.headImage.setImageDrawable(null);
                }
                holder.awardDesc.setText(item.awardDesc);
                // For example, flashAmount 50 shows as "+50".
                holder.awardFlashAmount.setText("+" + item.flashAmount);
                holder.livingStatus.setText(item.statusDesc);
                holder.readCount.setText(item.onlineCount + "观看");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        HomeEventReporter.reportChildClick(position, item, "buys");
                        FeedNavigator.openLivePage(holder.itemView.getContext(),item.id,item.broadcastUrl, item.type, item.infoType, item.name, item.productName, true);

                    }
                });
            }  else if (holder.getItemViewType() == 1) {


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        HomeEventReporter.reportChildClick(position, item, "buys,buys_first_item");
                        FeedNavigator.openLitemallHome(holder.itemView.getContext());
                    }
                });

                // redText is the field HomeTabAdapter.refreshRedPackets fills for a section's
                // first HomeGuangItem.
                holder.redTitle.setText(item.text);
                holder.redCount.setText(item.redText);
                holder.redCount.setTextColor(Color.rgb(227, 0, 0));
                holder.backLayout.setBackgroundResource(R.drawable.home_new_red_buys);




            } else if (holder.getItemViewType() == 2) {


                // The trailing card binds no content; it only opens the mall home on click.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeEventReporter.reportChildClick(position, item, "buys,buys_last_item");
                        FeedNavigator.openLitemallHome(holder.itemView.getContext());
                    }
                });
            }

        }catch (Exception e){

            String test = "HomeTabBuysItemAdapter error:"+e.getMessage();
            Log.e("HomeTabBuysAdapter", test, e);
        }



    }

    @Override
    public int getItemViewType(int position) {

        // An empty or missing list falls back to type 0. getItemCount is 0 then, so this case is
        // not normally reached.
        if (items==null || items.size()<=0) return 0;

        // The constant is compared first, so a null kind counts as a regular card.
        if ("red".equals(items.get(position).kind)){

            return 1;

        }else if ("back".equals(items.get(position).kind)){

            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Fields for other view types stay null. For example, a type 2 holder has every view field
     * null and only itemRadius set.
     */
    public class BuysViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public int itemRadius;

        public CircleImageView headImage;

        public TextView title;

        public TextView livingStatus; //直播状态,待播

        public TextView readCount; //观看人数
        public TextView awardFlashAmount; //闪购币
        public TextView awardDesc; // 闪购币描述

        public TextView name;
        public RelativeLayout backLayout; //卡片背景
        public TextView redTitle; //运营描述
        public TextView redCount; //红包数量文字：大红包XN

        public BuysViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                cover = itemView.findViewById(R.id.iv_buys_cover);
                headImage = itemView.findViewById(R.id.iv_buys_head);
                title = itemView.findViewById(R.id.tv_buys_title);
                name = itemView.findViewById(R.id.tv_buys_name);
                readCount = itemView.findViewById(R.id.tv_buys_readcount);
                awardDesc = itemView.findViewById(R.id.tv_award_desc); // 闪购豆
                livingStatus = itemView.findViewById(R.id.tv_living_status); // 待播
                awardFlashAmount = itemView.findViewById(R.id.tv_award_flash_amount); // 闪购豆
            } else if (viewType == 1) {
                redCount = itemView.findViewById(R.id.tv_red_count);
                backLayout = itemView.findViewById(R.id.layout_back);
                redTitle = itemView.findViewById(R.id.tv_title);

            }
            // The corner radius is read for every view type, though only type 0 passes it to the
            // image loader.
            itemRadius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_tab_item_radio);

        }
    }


}
