/*
 * Hosts the home tab list. onCreateView builds a vertical RecyclerView with HomeTabAdapter, fills
 * it from HomeTabConfigManager, asks that manager to update its config for this page, and listens
 * for local account-state broadcasts that repeat the update. Red-packet counts are requested from
 * FeedNavigationManager only while a fragment is resumed. When that manager reports a navigation
 * change, its red config JSON is parsed, each section gets the need_count of its matching channel,
 * and the adapter rewrites its red-packet labels. A navigation refresh from HomeTabConfigManager
 * reloads the sections and broadcasts "action_refresh_success".
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.baseclass.ui.RecyclerViewForHome;
import c.l.a.gson.DialogEntity;
import c.l.a.views.FloatWindowFragment;
import c.l.a.views.customviews.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页内容列表
 */
public class HomeTabFragment extends FloatWindowFragment {

    private View rootView;
    RecyclerViewForHome recyclerView;
    HomeTabAdapter adapter;

    /**
     * Static, so every instance of this fragment shares it. onResume sets it, onPause clears it,
     * and refreshRedPacket checks it.
     */
    public static boolean isResumed = false;
    private AccountRefreshReceiver accountReceiver;
    private boolean isMarketMode;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible triggers a request only when the fragment is also resumed. onResume
        // covers the case where the hint arrives first.
        if (isVisibleToUser) {
            refreshRedPacket();

        }

    }

    private void refreshRedPacket() {

        if (isResumed){

            FeedNavigationManager.getInstance().requestRedEnvelopes();

        }

    }

    public HomeTabFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFloatWindowShow(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_home_tab_layout2, container, false);

        recyclerView = rootView.findViewById(R.id.home_tab_recycler_view);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new HomeTabAdapter(getContext());
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The list is filled from the current config first; then the config is updated for this
        // page id.
        refreshAggregateList();

        reloadOnAccountChange();

        // A receiver left over from an earlier onCreateView is unregistered first, so repeated
        // view creation does not register a second one. Any exception here is swallowed.
        try {
            if (accountReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
            }
            accountReceiver = new AccountRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            // Both actions are delivered, but AccountRefreshReceiver acts only on the
            // account-state one.
            filter.addAction("action_dismiss_dialog_home");
            filter.addAction("action_refresh_account_state");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountReceiver, filter);
        } catch (Exception e) {

        }

        HomeTabConfigManager.getInstance().setNavigationRefreshListener(new HomeTabConfigManager.NavigationRefreshListener() {
            @Override
            public void onNavigationRefreshed() {
                refreshAggregateList();
            }
        });

        FeedNavigationManager.getInstance().setNavigationListener(new FeedNavigationManager.NavigationListener() {
            @Override
            public void onNavigationChanged(int type) {
                // The red config is applied only when its "code" is 1. Unparsable JSON or a
                // missing "data" object throws, and the catch leaves the current list in place.
                String dialogJson = FeedNavigationManager.getInstance().getRedConfig();
                try {
                    JSONObject dataObj = new JSONObject(dialogJson);
                    if (dataObj.getInt("code") == 1) {
                        JSONObject subObj = dataObj.optJSONObject("data");
                        int needCount = subObj.optInt("need_count");
                        applyDialogData(subObj);

                    }
                }catch (Exception e){

                }




                // Labels are refreshed even when parsing failed; in that case they are rebuilt
                // from the sections' existing needCount.
                if (recyclerView != null) {


                    adapter.refreshRedPackets();
                }
            }
        });
        return rootView;
    }


    /**
     * Rebuilds the section list from HomeTabConfigManager and sets each section's needCount from
     * the DialogEntity entry with the matching channel: news from "feed", games from
     * "game_module", videos from "small_video" and buys from "buys", all compared ignoring case.
     * When several entries match, the last one wins; a section with no match keeps the value
     * loadNavigation gave it. For example, a "games" section with game_module entries of
     * need_count 2 and then 5 ends with 5.
     */
    private void applyDialogData(JSONObject subObj) {

        DialogEntity dialogEntity = JsonUtils.fromJson(subObj.toString(), DialogEntity.class);
        List<HomeSection> dataItems = new ArrayList<>();
        HomeTabConfigManager.getInstance().loadNavigation(dataItems);
        for (int i = 0; i < dataItems.size(); i++) {

            if ("news".equalsIgnoreCase(dataItems.get(i).type)) {
                for (int j = 0; j < dialogEntity.getData().size(); j++) {
                    if ("feed".equalsIgnoreCase(dialogEntity.getData().get(j).getChannel_type())) {
                        dataItems.get(i).needCount = dialogEntity.getData().get(j).getNeed_count();
                    }

                }
            }

            if ("games".equalsIgnoreCase(dataItems.get(i).type)) {

                for (int j = 0; j < dialogEntity.getData().size(); j++) {
                    if ("game_module".equalsIgnoreCase(dialogEntity.getData().get(j).getChannel_type())) {
                        dataItems.get(i).needCount = dialogEntity.getData().get(j).getNeed_count();
                    }
                }
            }
            if ("videos".equalsIgnoreCase(dataItems.get(i).type)) {

                for (int j = 0; j < dialogEntity.getData().size(); j++) {
                    if ("small_video".equalsIgnoreCase(dialogEntity.getData().get(j).getChannel_type())) {
                        dataItems.get(i).needCount = dialogEntity.getData().get(j).getNeed_count();
                    }
                }
            }


            if ("buys".equalsIgnoreCase(dataItems.get(i).type)) {

                for (int j = 0; j < dialogEntity.getData().size(); j++) {
                    if ("buys".equalsIgnoreCase(dialogEntity.getData().get(j).getChannel_type())) {
                        dataItems.get(i).needCount = dialogEntity.getData().get(j).getNeed_count();
                    }
                }
            }
        }
        // The new list reaches the adapter only while the view exists. The navigation listener
        // then calls refreshRedPackets, which turns these counts into labels.
        if (recyclerView != null) {
            List<HomeSection> itemData = new ArrayList<>();
            itemData.addAll(dataItems);

            if (adapter != null) {


                adapter.setItems(dataItems);
            }
        }
    }

    /**
     * 更新首页list
     */
    final void refreshAggregateList() {

        ArrayList<HomeSection> items = new ArrayList<>();
        HomeTabConfigManager.getInstance().loadNavigation(items);
        List<HomeSection> itemData = new ArrayList<>();
        itemData.addAll(items);

        if (adapter != null) {


            adapter.setItems(items);
        }

        // The broadcast is sent only while attached to a context, so a refresh before attach or
        // after detach sends nothing.
        if (getContext() != null) {

            //发送本地广播通知刷新成功
            Intent intent = new Intent("action_refresh_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is set before refreshRedPacket, which would otherwise skip the request.
        isResumed = true;
        refreshRedPacket();
    }


    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * 账号状态改变时更新配置
     */
    public void reloadOnAccountChange() {
        //换账号更新配置
        HomeTabConfigManager.getInstance().updateConfig(getPageId());


        // Once the config update for this page id has been requested, red packets are requested
        // again if the fragment is resumed.
        refreshRedPacket();
    }

    public void refreshRedPacketView() {


        refreshRedPacket();
    }

    class AccountRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the account-state action triggers a reload; the dismiss-dialog action
            // registered alongside it does nothing here.
            if (StringUtils.isEqual("action_refresh_account_state", intent.getAction())) {
                reloadOnAccountChange();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // The receiver is unregistered in onDestroy rather than when the view is torn down;
            // exceptions are swallowed.
            if (accountReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
            }
        } catch (Exception e) {

        }

    }


    /**
     * 跳转到指定位置
     *
     * @param position 位置
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void setMarketMode(boolean marketMode) {
        isMarketMode = marketMode;
    }

    /**
     * A back press on a scrolled list goes back to its top first.
     */
    public boolean handleBackPress() {
        // canScrollVertically(-1) is true while the list is not at its top. The press is then
        // consumed by jumping to position 0 and returning true; at the top it returns false so the
        // caller handles the press.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            scrollToPosition(0);
            return true;
        }
        return false;
    }

    public void showHomeTab() {
        scrollToPosition(0);
        refreshRedPacket();
    }

    public void reportHomeTabExposure() {
        if (recyclerView != null) {


            // Uses the page id "p_home_tab" rather than getPageId's value, and only once the view
            // has been created.
            HomeTabConfigManager.getInstance().updateConfig("p_home_tab");

        }
    }

    @Override
    public String getPageId() {
        // This page id is passed to updateConfig on every account change.
        return "p_new_home_home_2";
    }



}
