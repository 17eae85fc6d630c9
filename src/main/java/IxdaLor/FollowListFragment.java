/*
 * A page of the live rooms the user follows, with separate views for the list, loading, empty,
 * network error and logged-out states. setStateVisible switches the list, loading, empty and
 * network error views, and the logged-out view is toggled next to it. loadFollowList posts the
 * page number and user ids, then turns each room_list entry of type broad_cast_room into a list
 * item with view type 1010. Page one replaces the list and later pages append to it. Each reply,
 * success or failure, sends an action_guangyiguang_load_finish local broadcast. A local
 * account-state receiver reloads the list or shows the logged-out view when login changes.
 * Exposure tracking and page enter/leave timing run only while AppConfig.trackingEnabled is set.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.LitemallLive;
import c.l.a.views.AppBoxLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListFragment extends Fragment {

    /**
     * Set to null in onDestroyView, which is why the success callback checks it before notifying.
     */
    private LiveFollowAdapter followAdapter;
    /**
     * Created in onCreate and handed to the adapter, which renders this same list.
     */
    private ArrayList<LiteMallRecyclerViewData2> followList;
    private LinearLayout unloginView;
    private TextView gotoLoginText;
    private RecyclerView recyclerView;
    private View loadingView;
    private ImageView loadingImage;
    private LinearLayout emptyView;
    private View netErrorView;

    private TextView reloadButton;

    /**
     * 页面ID
     */
    private String pageId = "p_follow_list";
    /**
     * 进入页面时间
     */
    private long enterTime = -1;

    private TextView emptyText;
    private AccountStateReceiver accountReceiver;
    private ExposureTracker2 exposureHelper;
    /**
     * 1-based page number of the next or last request. The reload button and resetPage set it back
     * to 1, and nextPage and OnFailed move it up or down.
     */
    int page = 1;
    /**
     * True when the last loadFollowList call returned early because CommonUtils.isFastClick
     * reported a fast repeat.
     */
    private boolean lastLoadDropped;

    public FollowListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view references and the receiver are set up here. Loading starts in
        // onActivityCreated, after the view exists.
        View view = inflater.inflate(R.layout.fragment_my_follow, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyvlerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        followAdapter = new LiveFollowAdapter(getActivity(), followList);
        recyclerView.setAdapter(followAdapter);
        loadingImage = (ImageView) view.findViewById(R.id.litemall_loading_layout_iv);
        reloadButton = (TextView) view.findViewById(R.id.reload_btn);
        // Reload always restarts from page 1.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;

                loadFollowList();
            }
        });
        loadingView = view.findViewById(R.id.loading_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        netErrorView = view.findViewById(R.id.net_error);
        emptyText = (TextView) view.findViewById(R.id.tv);
        emptyText.setText("你还没有关注任何主播");
        unloginView = (LinearLayout) view.findViewById(R.id.unlogin_view);
        gotoLoginText = (TextView) view.findViewById(R.id.goto_login_tv);
        gotoLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), AppBoxLoginActivity.class);
                startActivity(it);
            }
        });
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        accountReceiver = new AccountStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_account_state");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountReceiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is created even when tracking is disabled, but it is only started when
        // AppConfig.trackingEnabled is set.
        if (exposureHelper == null) {
            exposureHelper = new ExposureTracker2(recyclerView, followAdapter);
        }
        if (AppConfig.trackingEnabled) {
            exposureHelper.startTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppConfig.trackingEnabled) {
            if (exposureHelper != null) {
                exposureHelper.trackVisibleItems();
                exposureHelper.stopTracking();
            }
        }
    }

    /**
     * With tracking disabled, visibility changes neither touch the helper nor record page enter
     * and leave.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (AppConfig.trackingEnabled) {
            if (isVisibleToUser) {
                if (exposureHelper != null) {
                    exposureHelper.startTracking();
                }
                onPageEnter();
            } else {
                if (exposureHelper != null) {
                    exposureHelper.stopTracking();
                }
                onPageLeave();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state is shown before any request. A logged-out user then gets every state
        // view hidden and only the login prompt.
        setStateVisible(false, true, false, false);
        if (UserManager.getInstance().isLogin()) {
            loadFollowList();
            unloginView.setVisibility(View.GONE);
        } else {
            setStateVisible(false, false, false, false);
            unloginView.setVisibility(View.VISIBLE);
        }
    }

    public void resetPage() {
        page = 1;
        loadFollowList();
    }

    /**
     * Example: page 2 becomes 3 and a request is sent. If that call was dropped as a fast click,
     * page goes back to 2.
     */
    public void nextPage() {
        // The page number goes up before the request is sent and goes back if the call is dropped.
        page++;
        loadFollowList();
        // The flag is read right after loadFollowList returns, because that call sets it before it
        // does anything else.
        if (lastLoadDropped) {
            page--;
        }
    }

    public void loadFollowList() {
        // A call judged a fast repeat sends nothing and leaves the views unchanged.
        lastLoadDropped = CommonUtils.isFastClick();
        if (lastLoadDropped) {
            return;
        }
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("user_id", UserManager.getInstance().getUserId());
            paramObj.put("yid", UserManager.getInstance().getYid());
            paramObj.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page as it was when the request was sent. page can change before the reply arrives,
        // so the callbacks compare against this copy.
        final int requestPage = page;
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                paramObj.toString());
        ApiClient.getInstance().api.getFollowList(body).enqueue(
                new ResponseCallback() {
                    @Override
                    public void OnSucceed(String data) {
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            // A code other than 1 on the first page shows the network error view;
                            // the finish broadcast below is still sent.
                            if (jsonObj.optInt("code") == 1) {
                                // The list view is shown as soon as the reply code is 1, even if
                                // the empty view replaces it below.
                                setStateVisible(true, false, false, false);
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                String traceId = dataObj.optString("trace_id");

                                JSONArray listArr = dataObj.getJSONArray("room_list");
                                if (listArr != null) {
                                    // This test reads the current page, not requestPage, so only a
                                    // reply handled while page is 1 clears the old entries.
                                    if (page == 1 && followList.size() > 0) {
                                        followList.clear();
                                    }
                                    for (int i = 0; i < listArr.length(); i++) {
                                        JSONObject roomObj = listArr.getJSONObject(i);
                                        // Only entries of type broad_cast_room are kept, and only
                                        // when LitemallLive.fromJSON returns non-null. Other types
                                        // are skipped without an error.
                                        String type = roomObj.getString("type");
                                        if (StringUtils.isEqual("broad_cast_room", type)) {
                                            LitemallLive liveRoom = LitemallLive.fromJSON(roomObj);
                                            if (liveRoom != null) {
                                                LiteMallRecyclerViewData2 data2 = new LiteMallRecyclerViewData2();
                                                data2.setView_type(1010);
                                                data2.setLitemallLive(liveRoom);
                                                data2.trace_id = traceId;
                                                data2.setProduct_name("guangyiguang_live_follow");
                                                followList.add(data2);
                                            }
                                        }
                                    }
                                }
                                // With an empty list, the adapter is not notified here.
                                if (followList.size() > 0 && followAdapter != null) {
                                    followAdapter.notifyDataSetChanged();
                                }
                                if (followList != null) {
                                    // An empty result shows the empty view. An empty array on a
                                    // page after the first keeps the existing items and shows a
                                    // short toast instead.
                                    if (followList.size() == 0) {
                                        setStateVisible(false, false, true, false);
                                    } else if (listArr != null && listArr.length() == 0 && page != 1) {
                                        ToastUtils.show(AppBoxApplication.getAppContext(), "没有更多直播了", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (requestPage == 1) {
                                setStateVisible(false, false, false, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed shows the network error view on any
                            // page.
                            setStateVisible(false, false, false, true);
                        }
                        // Sent after both success and code-not-1 replies, so listeners learn the
                        // load ended regardless of outcome.
                        Intent intent = new Intent();
                        intent.setAction("action_guangyiguang_load_finish");
                        LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(intent);
                    }

                    @Override
                    public void OnFailed(int step, String error) {
                        Intent intent = new Intent();
                        intent.setAction("action_guangyiguang_load_finish");
                        LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(intent);
                        // A failed later page rolls page back only if no other change moved it
                        // since this request. For example, request 3 with page still 3 gives page
                        // 2; a failed page 1 is left as is.
                        if (requestPage > 1 && page == requestPage) {
                            page--;
                        }
                        setStateVisible(false, false, false, true);
                    }
                }
        );
    }

    /**
     * The four flags are applied independently, so callers pass at most one true to show a single
     * state. Each view is skipped if it is null, which lets callbacks arriving after onDestroyView
     * run without touching released views.
     */
    private void setStateVisible(boolean showList,
                                 boolean showLoading,
                                 boolean showEmpty, boolean showNetError) {

        if (recyclerView != null) {
            if (showList) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

        if (loadingView != null && loadingImage != null) {
            if (showLoading) {
                // The loading image's drawable must be an AnimationDrawable. It is started when
                // loading is shown and stopped when it is hidden.
                AnimationDrawable drawable = (AnimationDrawable) loadingImage
                        .getDrawable();
                drawable.start();
                loadingView.setVisibility(View.VISIBLE);
            } else {
                AnimationDrawable drawable1 = (AnimationDrawable) loadingImage
                        .getDrawable();
                drawable1.stop();
                loadingView.setVisibility(View.GONE);
            }
        }
        if (emptyView != null) {
            if (showEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (netErrorView != null) {
            if (showNetError) {
                netErrorView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is ignored.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
        } catch (Exception e) {
        }
        // The adapter is detached before the references are dropped. The follow list itself is
        // kept, since it was created in onCreate.
        recyclerView.setAdapter(null);
        recyclerView = null;
        followAdapter = null;
        reloadButton.setOnClickListener(null);
        reloadButton = null;
        emptyView = null;
        netErrorView = null;
        loadingView = null;
        unloginView = null;
        gotoLoginText = null;
        loadingImage = null;
        if (exposureHelper != null) {
            exposureHelper.release();
            exposureHelper = null;
        }
        emptyText = null;
    }

    /**
     * Records the start time used by onPageLeave to compute the stay duration.
     */
    public void onPageEnter() {
        enterTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        EventTracker.onPageResume(pageId, map);
        map.toString();
    }

    public void onPageLeave() {
        // -1 means no enter was recorded or the leave was already reported, so each enter is
        // reported as a leave at most once.
        if (enterTime == -1) {
            return;
        }
        // Duration in milliseconds from System.currentTimeMillis. For example, entering at 10000
        // and leaving at 13500 reports "3500".
        long useTime = System.currentTimeMillis() - enterTime;
        HashMap<String, String> map = StatParamsBuilder.buildStatParams(null, null, null, null, null);
        map.put("duration", String.valueOf(useTime));
        EventTracker.onPagePause(pageId, map);
        enterTime = -1;
    }

    /**
     * The request from resetPage is asynchronous, so the callback runs right after the request is
     * queued, not after the data arrives.
     */
    public void refreshAndNotify(RefreshNotifier.RefreshCallback callback) {
        resetPage();
        if (callback != null) {
            callback.onRefresh();
        }
    }


    /**
     * Reacts to account state broadcasts by reloading for a logged-in user, or by hiding all state
     * views and showing the login prompt otherwise.
     */
    class AccountStateReceiver extends BroadcastReceiver {
        private AccountStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only action_refresh_account_state is handled. Null checks cover broadcasts that
            // arrive after the view references were cleared.
            if (StringUtils.isEqual("action_refresh_account_state", intent.getAction())) {
                if (UserManager.getInstance().isLogin()) {
                    loadFollowList();
                    if (unloginView != null) {
                        unloginView.setVisibility(View.GONE);
                    }
                } else {
                    setStateVisible(false, false, false, false);
                    if (unloginView != null) {
                        unloginView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
