/*
 * Shows a two-column staggered feed fetched from the mixing-flow API, requested with the user id
 * when logged in and an empty id otherwise. Every request goes through loadData with a load type:
 * 1 on view creation, 2 when a LoadCallback is set (this replaces the list), 3 when scrolling
 * stops on the last item (this appends). parseResponse turns the data array of a successful
 * response into MixFlowItem entries, updates the adapter, clears both loading flags and notifies
 * the callback. A failed request shows a toast, clears the flags and notifies the callback as
 * well.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.FloatWindowFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixingFlowFragment extends FloatWindowFragment {

    private RecyclerView recyclerView;
    private MixFlowAdapter adapter;
    private LoadCallback loadCallback;
    /**
     * Backing list handed to the adapter when the view is created.
     */
    private List<MixFlowItem> items = new ArrayList<>();
    /**
     * loading guards the replace load started by setLoadCallback, and loadingMore guards the page
     * load started by scrolling; success and failure both clear the two flags.
     */
    private boolean loading = false;
    private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mixing_flow_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_mixing_flow);
        recyclerView.setNestedScrollingEnabled(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MixFlowAdapter(items);
        recyclerView.setAdapter(adapter);
        loadData(1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Gets the last attached child, not the last adapter item; it is null when the
                // manager has no children.
                View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChildView == null) {
                    return;
                }
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                // Load the next page once scrolling stops on the last item
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    loadData(3);
                    // Set after the request is queued; the response callbacks clear it again.
                    loadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }
    /**
     * Results come back through ResponseCallback: success goes to parseResponse with the same
     * loadType, and failure shows a toast and notifies the callback.
     */
    private void loadData(final int loadType) {
        (UserManager.getInstance().isLoggedIn() ? ApiClient.getInstance().api.getMixingFlowList(UserManager.getInstance().getUserId()) : ApiClient.getInstance().api.getMixingFlowList("")).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                List<MixFlowItem> allInfos = new ArrayList<>();
                parseResponse(allInfos, result, loadType);
            }

            @Override
            public void OnFailed(int code, String msg) {
                ToastUtils.show(AppBoxApplication.getHostContext(),"\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5" , Toast.LENGTH_LONG);
                loading = false;
                loadingMore = false;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
        });
    }

    public void parseResponse(List<MixFlowItem> allInfos, String result, int loadType) {
        // An empty, unparsable or non-"success" result leaves allInfos empty, but the steps below
        // still run, so a type 2 load then clears the adapter and leaves it empty.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String code = obj.optString("code");
                if ("success".equals(code)) {
                    JSONArray array = obj.optJSONArray("data");
                    List<MixFlowItem> pageList = MixFlowItem.parseList(array);
                    if (pageList != null) {
                        allInfos.addAll(pageList);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Only a type 2 load replaces the current items; types 1 and 3 append to them.
        if (loadType == 2 && adapter != null) {
            adapter.clearItems();
        }
        if (adapter != null) {
            adapter.addItems(allInfos);
            adapter.notifyDataSetChanged();
        }
        loading = false;
        loadingMore = false;
        if (loadCallback != null) {
            loadCallback.onLoaded();
        }
    }

    /**
     * Stores the callback and starts a replace load unless one is already in progress; a call made
     * during that load only swaps the callback.
     */
    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
        if (loading) {
            return;
        } else {
            loading = true;
            loadData(2);
        }
    }

    /**
     * Scrolls back to the first item and has no effect before the view exists.
     */
    public void onLoaded() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public String getPageId() {
        return "p_new_home_mixing";
    }

    public interface LoadCallback {
        void onLoaded();
    }
}
