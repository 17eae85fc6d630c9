/*
 * Shows the home tab as a list of HomeSection rows. getItemViewType turns each section's type
 * string into a view type, HomeTabHolderFactory builds the matching holder, and bindHolder hands
 * the section and this adapter to the holder's setUpView. setItems replaces the whole list and
 * redraws it. refreshRedPackets rewrites the red-packet label on the first child item of every
 * section from that section's needCount, then redraws this list and, through the last bound
 * holder, its nested adapters.
 */
package IxdaLor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import c.l.a.video.smallvideo.bean.SmallVideoEntity;

import java.util.List;

public class HomeTabAdapter extends RecyclerView.Adapter {
    private List<HomeSection> items;

    /**
     * The holder bound most recently. refreshRedPackets uses it to refresh nested adapters, so it
     * only ever reaches one row.
     */
    private BaseViewHolder currentHolder;
    private Context context;
    private HomeTabHolderFactory holderFactory;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HomeTabAdapter(Context context) {
        this.context = context;
        this.holderFactory = new HomeTabHolderFactory();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<HomeSection> items) {
        this.items = items;

        String test = "itemData.size="+this.items.size();

        notifyDataSetChanged();
    }

    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return holderFactory.createHolder(parent, viewType);
    }

    public void bindHolder(@NonNull BaseViewHolder holder, int position) {
        // items is not null-checked here. While items is null, getItemCount reports 0, so
        // RecyclerView does not bind in that state.
        HomeSection item = items.get(position);
        if (item == null) return;
        currentHolder = holder;
        holder.setUpView(item, position, this);

    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {


        // With no items, getItemCount is 0, so this -1 is not normally requested.
        if (items==null || items.size()==0){

            return -1;
        }

        String section = items.get(position).type;
        int sectionType = -1;

        // Maps "news" to 0, "videos" to 1, "games" to 2, "buys" to 3 and "head" to 4. A type that
        // matches none leaves sectionType at -1, which the second switch sends to its default, so
        // that row gets view type 0 like a news section.
        switch (section){
            case "news":
                sectionType = 0;
                break;
            case "videos":
                sectionType = 1;
                break;
            case "head":
                sectionType = 4;
                break;
            case "games":
                sectionType = 2;
                break;
            case "buys":
                sectionType = 3;
                break;
        }


        int viewType = 0;
        switch (sectionType) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 4:

                viewType = 4;


                break;
            case 2:

                viewType = 2;


                break;
            case 3:
                viewType = 3;
                break;

            default:
                break;
        }
        return viewType;

    }


    public void refreshRedPackets() {

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                HomeSection section = items.get(i);
                // Only the first child of each section gets a label; for example, needCount 3
                // makes the label end in " X 3". Children of any other class are left unchanged.
                if (section.items != null && section.items.size() > 0) {
                    Object item = section.items.get(0);
                    if (item instanceof HomeNewsItem) {
                        ((HomeNewsItem) item).redText = "超级红包 X " + section.needCount;
                    } else if (item instanceof SmallVideoEntity) {
                        ((SmallVideoEntity) item).setRed_text("大红包 X " + section.needCount);
                    } else if (item instanceof HomeGamesItem) {
                        ((HomeGamesItem) item).redText = "大红包 X " + section.needCount;
                    } else if (item instanceof HomeGuangItem) {
                        ((HomeGuangItem) item).redText = "大红包 X " + section.needCount;
                    }
                }
            }

            // Nested lists are refreshed only through the last bound holder, and only when it is a
            // HomeSectionViewHolder. Otherwise no redraw happens at all.
            if (currentHolder != null && currentHolder instanceof HomeSectionViewHolder) {
                notifyDataSetChanged();
                ((HomeSectionViewHolder) currentHolder).refreshAdapters();

            }
        }


    }
}
