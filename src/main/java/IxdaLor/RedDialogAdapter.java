/*
 * Shows rows for a dialog of items and handles taps on them. Each row has a name, an icon loaded
 * by URL, and a line that highlights the item's need count in red when it is above zero. A tap
 * first broadcasts a dismiss action locally and then branches on the item's type. "buys" and
 * "feed" either broadcast a home-page selection with a reason key or open an activity directly,
 * depending on TabConfig flags. Every other type is copied into a GuideItem and handed to
 * BannerClickHandler.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.ui.activity.ApppBoxLiteMallActivity;
import c.l.a.views.FeedNewsActivity;

import java.util.List;

public class RedDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RedDialogInfo.ItemData> items;

    /**
     * Holds the row's views, looked up once per inflated row rather than on every bind.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView typeNameView;
        ImageView typeIconView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
            this.titleView = (TextView) itemView.findViewById(R.id.text);
            this.typeNameView = (TextView) itemView.findViewById(R.id.red_type_name);
            this.typeIconView = (ImageView) itemView.findViewById(R.id.red_icon_type);
        }
    }

    public RedDialogAdapter(Context context, List<RedDialogInfo.ItemData> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RedDialogInfo.ItemData item = items.get(position);
        // The cast holds because onCreateViewHolder only ever returns ItemHolder.
        final ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.titleView.setText(item.getName());
        ImageLoader2.display(itemHolder.iconView, item.getIconUrl(), R.drawable.app_default_icon);
        if (item.getNeedCount() > 0) {
            // The count is wrapped in a red font tag before being formatted into the string
            // resource, and Html.fromHtml turns the tag into styling; a count of 3 is inserted as
            // a red "3".
            itemHolder.typeNameView.setText(Html.fromHtml(String.format(AppBoxApplication.getAppContext().getResources().getString(R.string.red_dialog_can_get),
                    "<font color=\"#ff0000\">" + item.getNeedCount() + "</font>")));
        } else {
            itemHolder.typeNameView.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.red_dialog_no_get));
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent before any branch on type, so the dialog is told to dismiss on every tap.
                Intent dismissIntent = new Intent("action_dismiss_dialog_home");
                LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(dismissIntent);
                Intent selectIntent;
                if ("buys".equalsIgnoreCase(item.getType())) {
                    // Because reason is fixed to key_litemall here, only the litemall check below
                    // can match; when it does, the mall activity opens and no selection broadcast
                    // is sent.
                    String reason = "key_litemall";
                    if (TabConfig.hasKeyFirstPageNew()) {
                        if (!TabConfig.hasKeyLitemall() && "key_litemall".equalsIgnoreCase(reason)) {
                            ApppBoxLiteMallActivity.enterApppBoxLiteMallActivity(view.getContext());
                            return;
                        }

                        if (!TabConfig.hasKeyFeedFlowHome() && "key_feed_flow_home".equalsIgnoreCase(reason)) {
                            FeedNewsActivity.enterNewsFeedListActivity(view.getContext());
                            return;
                        }
                    }

                    selectIntent = new Intent("action_novice_home_select_page");
                    selectIntent.putExtra("reason", reason);
                    LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(selectIntent);
                } else if ("feed".equalsIgnoreCase(item.getType())) {
                    // Only with the feed-flow tab flag set does the tap broadcast a selection;
                    // without it the news feed activity is opened directly.
                    if (TabConfig.hasKeyFeedFlowHome()) {
                        String reason = "key_feed_flow_home";
                        if (TabConfig.hasKeyFirstPageNew()) {
                            if (!TabConfig.hasKeyLitemall() && "key_litemall".equalsIgnoreCase(reason)) {
                                ApppBoxLiteMallActivity.enterApppBoxLiteMallActivity(view.getContext());
                                return;
                            }

                            if (!TabConfig.hasKeyFeedFlowHome() && "key_feed_flow_home".equalsIgnoreCase(reason)) {
                                FeedNewsActivity.enterNewsFeedListActivity(view.getContext());
                                return;
                            }
                        }

                        selectIntent = new Intent("action_novice_home_select_page");
                        selectIntent.putExtra("reason", reason);
                        LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(selectIntent);
                    } else {
                        FeedNewsActivity.enterNewsFeedListActivity(view.getContext());
                    }
                } else {
                    // Other types are copied field by field into a GuideItem so the shared banner
                    // click path can handle them.
                    FeedNavigationManager.GuideItem guideItem = new FeedNavigationManager.GuideItem();
                    guideItem.type = item.getType();
                    guideItem.name = item.getName();
                    guideItem.needCount = item.getNeedCount();
                    guideItem.imgUrl = item.getIconUrl();
                    guideItem.url = item.getUrl();
                    // getAdapterPosition is read at click time, since the position bound earlier
                    // may be stale after the list changes.
                    BannerClickHandler.handleClick(guideItem, view.getContext(), itemHolder.getAdapterPosition(), "home_red_dialog_item");
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without attaching to the parent, since the RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.red_dialog_navigation_item, parent, false);
        return new ItemHolder(itemView);
    }
}
