/*
 * Shows the top half of the aggregation page as two lists filled from FeedNavigationManager. One
 * is a horizontal strip of "small" navigation items; the other is a two-column grid of "big" ones.
 * refreshData splits the manager's default data by showType into these lists. It runs on view
 * creation, on tab reselection, and when the manager's feed listener reports type 0. While the
 * fragment is resumed, visibility changes and page or tab events also ask the manager to update
 * its config for this page id. A local broadcast receiver, registered with the view and removed in
 * onDestroy, dismisses the fragment's dialog.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.views.FloatWindowFragment;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AggregationTopFragment extends FloatWindowFragment {
    /**
     * Static, so it is shared by every instance. onResume sets it and onPause clears it, and
     * refreshIfResumed reads it.
     */
    public static boolean isResumed = false;
    private View rootView;
    private RecyclerView navigationRecycler;
    private HomeNavAdapter navigationAdapter;
    private List<FeedNavigationManager.NavigationItem> navigationList;
    private RecyclerView aggregationRecycler;
    private HomeNavAdapter aggregationAdapter;
    private List<FeedNavigationManager.NavigationItem> aggregationList;
    private View lineView;

    /**
     * Dismissed by DismissReceiver when the dismiss broadcast arrives.
     */
    private Dialog dialog;
    private DismissReceiver dismissReceiver;
    public boolean isClickBottomBtn = false;
    private boolean isMarketMode;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfResumed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aggregation_top_layout, container, false);
        setFloatWindowShow(true);
        // The second divider is hidden, and the first becomes the header of the strip adapter.
        rootView.findViewById(R.id.line2).setVisibility(View.GONE);
        lineView = rootView.findViewById(R.id.line);
        navigationRecycler = (RecyclerView) rootView.findViewById(R.id.home_small_navigation_recycler);
        // Nested scrolling and focus are disabled, so the recycler does not take scroll or focus
        // from its parent.
        navigationRecycler.setNestedScrollingEnabled(false);
        navigationRecycler.setHasFixedSize(true);
        navigationRecycler.setFocusable(false);
        navigationRecycler.setFocusableInTouchMode(false);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler.setLayoutManager(linearLayoutManager);
        navigationList = new ArrayList<>();
        navigationAdapter = new HomeNavAdapter(navigationList, false);
        navigationRecycler.setAdapter(navigationAdapter);
        navigationAdapter.setHeaderView(lineView);

        aggregationRecycler = (RecyclerView) rootView.findViewById(R.id.home_aggregation_recycler);
        aggregationRecycler.setNestedScrollingEnabled(false);
        aggregationRecycler.setHasFixedSize(true);
        aggregationRecycler.setFocusable(false);
        aggregationRecycler.setFocusableInTouchMode(false);
        // Two columns, spaced with the navigation_item_space dimension.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        aggregationRecycler.setLayoutManager(gridLayoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.navigation_item_space);
        aggregationRecycler.addItemDecoration(new GridSpaceDecoration(2, space, true));
        aggregationList = new ArrayList<>();
        aggregationAdapter = new HomeNavAdapter(aggregationList, true);
        aggregationRecycler.setAdapter(aggregationAdapter);
        refreshData();
        // Type 0 rebuilds both lists. Any other type reads the red config JSON and leaves both
        // lists as they are. A parse failure is swallowed.
        FeedNavigationManager.getInstance().setFeedDataListener(new FeedNavigationManager.FeedDataListener() {
            @Override
            public void dataChange(int type) {
                String logContent = "addListener dataChange type:" + type;
                if (type == 0) {
                    refreshData();
                } else {
                    String red_conct_config = FeedNavigationManager.getInstance().getRedConfig();
                    try {
                        JSONObject jsonObject = new JSONObject(red_conct_config);
                        if (jsonObject.getInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            logContent = "need_count:" + data.optInt("need_count");

                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        try {
            // Unregisters any receiver from an earlier view, so recreating the view does not stack
            // receivers. Registration errors are swallowed.
            if (dismissReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dismissReceiver);
            }
            dismissReceiver = new DismissReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_dismiss_dialog_home");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dismissReceiver, intentFilter);
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public String getPageId() {
        return "p_home_aggregation_ab";
    }

    class DismissReceiver extends BroadcastReceiver {

        private DismissReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the home dismiss action. It does nothing when no dialog has been set.
            if (StringUtils.isEqual("action_dismiss_dialog_home", intent.getAction())) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Loads fresh default data into temporary lists, then swaps the contents of the two shown
     * lists in place. The adapters keep their list references, so they only need to be notified.
     */
    public void refreshData() {

        List<FeedNavigationManager.NavigationItem> tempList = new ArrayList<FeedNavigationManager.NavigationItem>();
        List<FeedNavigationManager.NavigationItem> cafeTempList = new ArrayList<FeedNavigationManager.NavigationItem>();
        FeedNavigationManager.getInstance().loadDefaultData(tempList, cafeTempList);

        List<FeedNavigationManager.NavigationItem> tempSmallDataList = new ArrayList<FeedNavigationManager.NavigationItem>();
        List<FeedNavigationManager.NavigationItem> tempBigDataList = new ArrayList<FeedNavigationManager.NavigationItem>();
        for (int i = 0; i < tempList.size(); i++) {
            // Items whose showType is neither small nor big, ignoring case, appear in neither
            // list.
            if ("small".equalsIgnoreCase(tempList.get(i).showType)) {
                tempSmallDataList.add(tempList.get(i));
            } else if ("big".equalsIgnoreCase(tempList.get(i).showType)) {
                tempBigDataList.add(tempList.get(i));
                int red_count = 0;
                if ("small".equalsIgnoreCase(tempList.get(i).redType)) {
                    red_count = tempList.get(i).needCount;
                } else {
                    red_count = tempList.get(i).needCount;
                }
            }
        }
        navigationList.clear();
        navigationList.addAll(tempSmallDataList);
        if (navigationAdapter != null) {
            navigationAdapter.notifyDataSetChanged();
        }
        aggregationList.clear();
        aggregationList.addAll(tempBigDataList);
        if (aggregationAdapter != null) {
            aggregationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Resuming always requests a config update for this page id.
        FeedNavigationManager.getInstance().updateConfig(getPageId());
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver goes away with the fragment. Errors during removal are ignored.
            if (dismissReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dismissReceiver);
            }

        } catch (Exception e) {

        }
    }

    public void setMarketMode(boolean marketMode) {
        isMarketMode = marketMode;
    }

    /**
     * The guide points at the first big item, and the secondary guide at the first small one.
     */
    public FeedNavigationManager.NavigationItem getGuideItem() {
        return aggregationList == null || aggregationList.isEmpty() ? null : aggregationList.get(0);
    }

    public View getGuideView() {
        // Returns the grid's first laid-out child, which is the first item only while the grid is
        // at its top. The result is null before the view exists.
        return aggregationRecycler == null ? null : aggregationRecycler.getChildAt(0);
    }

    public FeedNavigationManager.NavigationItem getSecondaryGuideItem() {
        return navigationList == null || navigationList.isEmpty() ? null : navigationList.get(0);
    }

    public View getSecondaryGuideView() {
        return navigationRecycler == null ? null : navigationRecycler.getChildAt(0);
    }

    /**
     * Scrolls the grid back to its first item, then requests a config update if resumed.
     */
    public void showFirstPage() {
        if (aggregationRecycler != null) {
            aggregationRecycler.scrollToPosition(0);
        }
        refreshIfResumed();
    }

    public void onTabReselected() {
        refreshData();
        refreshIfResumed();
    }

    public void refreshIfResumed() {
        if (isResumed) {
            FeedNavigationManager.getInstance().updateConfig(getPageId());
        }
    }
}
