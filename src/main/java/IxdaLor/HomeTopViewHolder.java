/*
 * Binds the home page's top row, a horizontal RecyclerView of navigation entries taken from
 * FeedNavigationManager's default data. The constructor configures the list and fills it once, and
 * each bind through setUpView or bindItem rebuilds it the same way, ignoring the bound section,
 * position and adapter. Only guide items whose showType is "small" are shown, with the divider
 * line view set as the adapter's header.
 */
package IxdaLor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.R;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HomeTopViewHolder extends BaseViewHolder {
    private HomeNavAdapter smallAdapter;
    private RecyclerView topRecycler;
    private View dividerLine;

    @Override
    public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
        bindItem((HomeSection) item,position,adapter);
    }

    public HomeTopViewHolder(View itemView) {
        super(itemView);

        topRecycler = (RecyclerView) itemView.findViewById(R.id.top_recyclerview);
        dividerLine =  itemView.findViewById(R.id.line1);

        // Nested scrolling and focus are turned off so the inner horizontal list does not take
        // scroll or focus from the outer home feed.
        topRecycler.setNestedScrollingEnabled(false);
        topRecycler.setHasFixedSize(true);
        topRecycler.setFocusable(false);
        topRecycler.setFocusableInTouchMode(false);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topRecycler.setLayoutManager(layoutManager);
        loadSmallItems();
    }

    public void bindItem(HomeSection item, int position,  RecyclerView.Adapter adapter) {
        loadSmallItems();
    }

    public void loadSmallItems() {
        List<FeedNavigationManager.GuideItem> feedItems = new ArrayList<>();
        ArrayList<FeedNavigationManager.GuideItem> guides = new ArrayList<>();
        // loadDefaultData fills the two freshly created lists passed in; only feedItems is used
        // below.
        FeedNavigationManager.getInstance().loadDefaultData(feedItems, guides);

        // 只保留 "small" 类型的入口
        List<FeedNavigationManager.GuideItem> smallItems = new ArrayList<>();
        for (int i = 0; i < feedItems.size(); i++) {
            // The match ignores case, so "SMALL" also passes, and a null showType simply fails.
            if ("small".equalsIgnoreCase(feedItems.get(i).showType))
            smallItems.add(feedItems.get(i));
        }

        // A new adapter is built on every call, so each bind replaces the row's contents entirely.
        smallAdapter = new HomeNavAdapter(smallItems, false);
        smallAdapter.setHeaderView(dividerLine);
        topRecycler.setAdapter(smallAdapter);
    }

}
