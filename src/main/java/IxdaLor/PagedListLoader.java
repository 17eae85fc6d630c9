/*
 * Loads pages from a server call supplied by the subclass, in three modes: first load, pull-down
 * and pull-up. sendRequest cancels any earlier call and asks getResponseBodyCall for the page in
 * currentPage; on the reply it parses the JSON with parseData, notifies iDataResultCall, advances
 * the page, and merges items into mData through onDataLoaded before calling refreshUI.
 * addDataResultCall must be called before any load, since both reply paths call the callback.
 */
package IxdaLor;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 只有下拉刷新和上拉加载的通用型loader
 */
public abstract class PagedListLoader<T> extends BaseListLoader<T> {

    protected abstract List<T> parseData(JSONObject serverData);

    protected abstract Call<ResponseBody> getResponseBodyCall(int currentPage, int count);

    protected abstract void onFailureData(int responseCode, String obj);

    private Call<ResponseBody> responseBodyCall;

    /**
     * Next page to request; starts at 1 and rises by one after each reply that returns at least
     * one item.
     */
    private int currentPage = 1;

    public PagedListLoader(boolean cacheEnable, boolean pullToRefresh) {
        useCache = cacheEnable;
        pullDownIsRefresh = pullToRefresh;
    }

    public PagedListLoader(boolean cacheEnable, boolean pullToRefresh, int count) {
        useCache = cacheEnable;
        pullDownIsRefresh = pullToRefresh;
        this.count = count;
    }

    public PagedListLoader(boolean cacheEnable) {
        this(cacheEnable, true);
    }

    @Override
    public void loadData(Object presenter) {
        sendRequest(type_normal);
    }

    @Override
    public void loadDataPullDown(Object presenter) {
        sendRequest(type_pull_down);
    }

    @Override
    public void loadDataPullUp(Object presenter) {
        sendRequest(type_pull_up);
    }

    @Override
    public void cancel() {
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
    }

    private void sendRequest(final int loadType) {
        setLoadState(LOAD_STATE_LOADING);
        // A first load always restarts at page 1, and so does pull-down in refresh mode; pull-down
        // in load-more mode keeps the current page.
        if ((pullDownIsRefresh && loadType == type_pull_down) || loadType == type_normal) {
            currentPage = 1;
        }
        final int _currentPage = currentPage;

        // Only one call is kept: a load started while another is pending cancels the earlier one.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
        responseBodyCall = getResponseBodyCall(_currentPage, count);

        if (responseBodyCall == null) {
            throw new RuntimeException("responseBodyCall is null");
        }

        responseBodyCall.enqueue(new ResponseCallback() {

            @Override
            public void OnFailed(int code, String msg) {
                // Only a failed first load sets FAILED; a failed pull-down or pull-up returns to
                // NORMAL and leaves mData as it was.
                if (loadType == type_normal) {
                    setLoadState(LOAD_STATE_FAILED);
                    iDataResultCall.loadNormal(false, 0, null);
                } else if (loadType == type_pull_down) {
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullDown(false, 0, null);
                } else if (loadType == type_pull_up) {
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullUp(false, 0, null);
                }
                // Runs after the callback for every failure, including a reply that is not valid
                // JSON, which arrives with code -1.
                onFailureData(code, msg);
            }

            @Override
            public void OnSucceed(String response) {
                setLoadState(LOAD_STATE_NORMAL);
                JSONObject jsonObject = null;
                // If parsing fails, the load is reported as failed.
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    OnFailed(-1, e.getMessage());
                    return;
                }

                List<T> parseDataList = parseData(jsonObject);

                int dataCount = parseDataList == null ? 0 : parseDataList.size();
                if (loadType == type_normal) {
                    iDataResultCall.loadNormal(true, dataCount, null);
                    // The page advances only when items arrived: after a first load of 20 items it
                    // is 2, so the next pull-up asks for page 2, and an empty pull-up leaves it
                    // there.
                    if (dataCount > 0) currentPage++;
                } else if (loadType == type_pull_down) {
                    iDataResultCall.loadPullDown(true, dataCount, null);
                    // In load-more mode a pull-down never changes the page.
                    if (pullDownIsRefresh && dataCount > 0) currentPage++;
                } else if (loadType == type_pull_up) {
                    iDataResultCall.loadPullUp(true, dataCount, null);
                    if (dataCount > 0) currentPage++;
                }

                // The callback above ran before this merge and saw the old mData; refreshUI gets
                // the count of new items and the merged size.
                mData = onDataLoaded(parseDataList, loadType);

                refreshUI(loadType, parseDataList == null ? 0 : parseDataList.size(), mData != null ? mData.size() : 0);
            }
        });

    }

    @Override
    public boolean isEmpty(Object presenter) {
        return mData == null || mData.size() == 0;
    }

    /**
     * An empty or null result leaves mData unchanged. A first load replaces the list, pull-down
     * replaces it in refresh mode and otherwise inserts at the front, and pull-up appends.
     * Replacing stores the parser's own list, not a copy.
     */
    protected List<T> onDataLoaded(List<T> result, int loadType) {
        if (result != null && result.size() != 0) {
            if (loadType == type_normal) {
                mData = result;
            } else if (loadType == type_pull_down) {
                if (pullDownIsRefresh) {
                    mData = result;
                } else {
                    mData.addAll(0, result);
                }
            } else if (loadType == type_pull_up) {
                mData.addAll(result);
            }
        }
        return mData;
    }

    /**
     * Cancels the pending call and restarts paging at 1, but keeps mData and the load state.
     */
    public void reset() {
        cancel();
        currentPage = 1;
    }
}
