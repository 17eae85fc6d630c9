/*
 * Fills the game cards inside a home section from HomeGamesItem objects. Each item's infoType
 * picks the view type: "red" gives a red-packet header card, "back" a trailing card, and anything
 * else a regular game card. createHolder inflates the layout for that type, GamesViewHolder finds
 * only that layout's views, and bindHolder fills them and sets a click that reports the item and
 * opens a web page through FeedNavigator. Regular cards open the item's url, while the other two
 * types open its platformUrl.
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

import java.text.DecimalFormat;
import java.util.List;

public class HomeTabGamesAdapter extends RecyclerView.Adapter {

    private List<HomeGamesItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GamesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The list may be null, which shows as an empty list.
     */
    public HomeTabGamesAdapter(List<HomeGamesItem> items) {
        this.items = items;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<HomeGamesItem> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    public GamesViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {


        // Type 0 is the game card and 1 the red-packet card. Any other value gets the pull layout,
        // whose holder finds no views.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_games_layout, parent, false);
            return new GamesViewHolder(v, viewType);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_red, parent, false);
            return new GamesViewHolder(v, viewType);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pull_layout, parent, false);
            return new GamesViewHolder(v, viewType);
        }


    }

    /**
     * An out-of-range position or a null list also throws inside the try and is only logged.
     */
    public void bindHolder(@NonNull GamesViewHolder holder, int position) {


        // Every bind error is logged and swallowed, so one bad item does not crash the list.
        try {

            HomeGamesItem item = items.get(position);
            if (item == null) return;


            if (holder.getItemViewType() == 0) {

                ImageLoader2.loadImage(holder.cover, item.cover, holder.itemRadius, R.drawable.games_default_bg);
                holder.name.setText(item.name);

                // Counts under 10000 show as a plain number. Larger ones are divided by 10000 and
                // shown with two decimals plus a ten-thousands suffix; for example, 12345 becomes
                // 1.2345 and shows as "1.23", while 9999 stays "9999".
                if (item.number < 10000) {
                    holder.playerCount.setText(item.number + "人在玩");
                } else {
                    double a = item.number;
                    a = a / 10000.00;
                    DecimalFormat df = new DecimalFormat("0.00");//保留2位

                    String result = df.format(a);


                    holder.playerCount.setText(result + "万人在玩");
                }

                holder.desc.setText(item.desc);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeEventReporter.reportChildClick(position, item, "games");
                        // The click uses the position and item captured at this bind.
                        FeedNavigator.openX5WebView(holder.itemView.getContext(), item.url, item.category, "feed_home_game_card", true, "feed_home");
                    }
                });



            } else if (holder.getItemViewType() == 1) {


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeEventReporter.reportChildClick(position, item, "games,games_first_item");
                        // The red card opens platformUrl, not url.
                        FeedNavigator.openX5WebView(holder.itemView.getContext(), item.platformUrl, item.category, "feed_home_game_card", true, "feed_home");
                    }
                });

                holder.redTitle.setText(item.text);
                // redText is the field HomeTabAdapter.refreshRedPackets fills for a section's
                // first HomeGamesItem.
                holder.redCount.setText(item.redText);
                // The count color and background drawable are fixed for the games red card and
                // differ from those of the buys red card.
                holder.redCount.setTextColor(Color.rgb(255, 229, 21));
                holder.backLayout.setBackgroundResource(R.drawable.home_new_red_game);


            } else if (holder.getItemViewType() == 2) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeEventReporter.reportChildClick(position, item, "games,games_last_item");
                        FeedNavigator.openX5WebView(holder.itemView.getContext(), item.platformUrl, item.category, "feed_home_game_card", true, "feed_home");
                    }
                });
            }

        } catch (Exception e) {

            String test = "HomeTabGamesItemAdapter error:" + e.getMessage();
            Log.e("HomeTabGamesAdapter", test, e);
        }


    }


    @Override
    public int getItemViewType(int position) {

        // An empty list falls back to type 0. getItemCount is 0 then, so this is not normally
        // reached.
        if (items == null || items.size() <= 0){

            return 0;
        }

        // The constant is compared first, so a null infoType gives a regular card.
        if ("red".equals(items.get(position).infoType)){

            return 1;

        }else if ("back".equals(items.get(position).infoType)){

            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only the fields for the holder's own view type are set; the rest stay null, so a type 2
     * holder has only itemRadius.
     */
    public class GamesViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public int itemRadius;


        public TextView name;
        public TextView playerCount;

        public TextView desc;

        public RelativeLayout backLayout; //卡片背景
        public TextView redTitle; //运营描述
        public TextView redCount; //红包数量文字：大红包XN


        public GamesViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                cover = itemView.findViewById(R.id.iv_games_cover);
                name = itemView.findViewById(R.id.tv_games_name);
                playerCount = itemView.findViewById(R.id.tv_games_player_count);
                desc = itemView.findViewById(R.id.tv_games_desc);

            } else if (viewType == 1) {
                redCount = itemView.findViewById(R.id.tv_red_count);
                backLayout = itemView.findViewById(R.id.layout_back);
                redTitle = itemView.findViewById(R.id.tv_title);

            }
            // Read for every type, though only type 0 passes it to the image loader.
            itemRadius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_tab_item_radio);


        }

    }



}
