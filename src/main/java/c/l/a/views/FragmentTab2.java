/*
 * Shows one of two red-packet lists in a swipe-refreshable RecyclerView, and falls back to an
 * empty view with a reload button when that list has no items. The page number from the arguments
 * picks the list: page 0 reads ChannelManager's task list and may put a banner row first, while
 * any other page reads the second task list. refreshUI rebuilds the adapter from ChannelManager
 * and runs on a broadcast, on the banner callback, on visibility changes and on later resumes.
 * Pull-to-refresh asks ChannelManager to load tasks and, on page 0, asks BannerManager to load
 * banners, while onDestroyView releases the receiver and banner callback that onCreateView set up.
 */
package c.l.a.views;

import IxdaLor.SharedPrefs;
import IxdaLor.BannerManager;
import IxdaLor.ChannelManager;
import IxdaLor.NotificationHelper;
import IxdaLor.RedPacketAdapter;
import IxdaLor.RedPacketItem;
import IxdaLor.StringUtils;
import android.support.v4.app.Fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;

import java.util.ArrayList;

public class FragmentTab2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key for the page number, written by newInstances and read by getPage.
     */
    public static String key_page = "key_page";
    private int mPage = 0;
    private boolean isFirstResume = true;
    private RecyclerView red_packet_list;
    private RedPacketAdapter redPacketsAdapter;
    private MsgReceiver msgReceiver;
    private View empty_tag;
    private TextView empty_tag_text;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Copies the page from the arguments into mPage, using 1 when the key is absent; with no
     * arguments mPage keeps its field value 0 while 1 is returned.
     */
    private int getPage() {
        if (getArguments() != null) {
            mPage = getArguments().getInt(key_page, 1);
            return mPage;
        } else {
            return 1;
        }
    }

    public static FragmentTab2 newInstances(int page) {
        FragmentTab2 fragmentTab2 = new FragmentTab2();
        Bundle bundle = new Bundle();
        bundle.putInt(key_page, page);
        fragmentTab2.setArguments(bundle);
        return fragmentTab2;
    }

    /**
     * Returns without doing anything until onCreateView has built the adapter, because
     * setUserVisibleHint can call this before the views exist.
     */
    private void refreshUI() {
        if (redPacketsAdapter != null) {
            ArrayList<RedPacketItem> dataList;
            if (mPage == 0) {
                dataList = ChannelManager.getInstance().getTaskList();
            } else {
                dataList = ChannelManager.getInstance().getSecondTaskList();
            }
            // The banner row is a made-up item of type redpacket_active inserted at index 0 of the
            // list ChannelManager returned, so 3 tasks plus loaded banners give 4 rows.
            if (mPage == 0) {
                if (BannerManager.getApps().size() > 0) {
                    RedPacketItem activeItem = new RedPacketItem();
                    activeItem.setType("redpacket_active");
                    if (dataList != null) {
                        dataList.add(0, activeItem);
                    }
                }
            }
            redPacketsAdapter.setItems(dataList);
            redPacketsAdapter.notifyDataSetChanged();
            // A list that holds only the banner row still counts as non-empty and shows the list
            // instead of the empty view.
            if (dataList != null && dataList.size() > 0) {
                empty_tag.setVisibility(View.GONE);
                red_packet_list.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                red_packet_list.setVisibility(View.GONE);
                empty_tag.setVisibility(View.VISIBLE);
                // Page 1 shows one empty message and every other page shows the other.
                empty_tag_text.setText(mPage == 1 ? "当前没有生效中红包" : "当前没有可用红包，明天再来看看吧");
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getPage();
        View root = inflater.inflate(R.layout.fragment_tab2, container, false);
        red_packet_list = (RecyclerView) root.findViewById(R.id.red_packet_list);
        red_packet_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        redPacketsAdapter = new RedPacketAdapter(getActivity(), R.layout.view_red_packet_list_item);
        red_packet_list.setAdapter(redPacketsAdapter);
        empty_tag = root.findViewById(R.id.empty_tag);
        empty_tag_text = (TextView) root.findViewById(R.id.empty_tag_text);
        View reload_btn = root.findViewById(R.id.reload_btn);
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks ChannelManager to refresh; no view of this fragment is updated
                // directly here.
                ChannelManager.getInstance().refresh();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);

        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_red_packet_list");
        // Registered on each view creation and matched by the unregister in onDestroyView, so each
        // inflated view holds one receiver.
        getActivity().registerReceiver(msgReceiver, intentFilter);
        refreshUI();
        if (mPage == 0) {
            // Only page 0 installs the banner callback, and onDestroyView clears it so it stops
            // calling refreshUI on this fragment's discarded views.
            BannerManager.setCallback(new BannerManager.BannerCallback() {
                @Override
                public void onBannerCallBack() {
                    refreshUI();
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
        }
        // Uses the same page check as the registration, so only the page that set the callback
        // clears it.
        if (mPage == 0) {
            BannerManager.setCallback(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the tab becomes visible, shown notifications are cleared; any exception, such as
        // having no activity yet, is only logged so the refresh below still runs.
        if (isVisibleToUser) {
            try {
                NotificationHelper.clearNotifications(getActivity());
                NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(1048577);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshUI();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume because onCreateView has already called refreshUI.
        if (!isFirstResume) {
            refreshUI();
        }
        isFirstResume = false;

        SharedPrefs.getLong2("file_user_red_packets_data", "key_user_last_update_red_packets_list_time", 0L);

    }

    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the reason extra must match; broadcasts with any other reason
            // are ignored.
            if (StringUtils.isEqual("action_refresh_red_packet_list", intent.getAction()) &&
                    StringUtils.isEqual("reason_refresh_red_packet_list", intent.getStringExtra("reason"))) {
                refreshUI();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is shown here and turned off in the callback whether or not loading
        // succeeded.
        mSwipeRefreshLayout.setRefreshing(true);
        ChannelManager.getInstance().loadTasks(new ChannelManager.RefreshCallback() {
            @Override
            public void call(boolean success) {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Banners reload only on page 0, the only page that shows the banner row.
        if (mPage == 0) {
            BannerManager.loadBanners("red_envelope_page");
        }
    }
}
