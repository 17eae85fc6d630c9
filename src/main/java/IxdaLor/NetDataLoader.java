/*
 * Loads list pages through a Retrofit Call built by the subclass, parses each response body as a
 * JSON object and merges the parsed items into mData. A request resets or keeps the page counter,
 * cancels the previous call and enqueues a new one; on success it reports to iDataResultCall, lets
 * AdLoader handle the list, advances the page and calls refreshUI, and on failure it reports a
 * failed load and calls onError. responseCall is shared with cancel.
 */
package IxdaLor;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * Paged loader over Call. The page starts at 1 and advances only after a request that returns
 * items.
 */
public abstract class NetDataLoader<T> extends BaseListLoader {

    public NetDataLoader(boolean useCache) {
        this(useCache, true);
    }
    public NetDataLoader(boolean useCache, boolean pullDownIsRefresh) {
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        // Called before subclass field initialisers run, so the subclass must not rely on its own
        // fields here.
        adRefreshListener = createRefreshListener();
        if (adRefreshListener == null)
            throw new RuntimeException("insertAdRefreshListener not si null!");
    }

    @Override
    public void loadData(Object param) {
        requestData(type_normal);
    }

    @Override
    public void loadDataPullDown(Object param) {
        requestData(type_pull_down);
    }

    @Override
    public void loadDataPullUp(Object param) {
        requestData(type_pull_up);
    }

    @Override
    public void cancel() {
        if (null != responseCall) {
            responseCall.cancel();
        }
    }

    private Call<ResponseBody> responseCall;
    private int page = 1;

    // type: 1 初始加载，2 下拉刷新，3 上拉加载更多
    private void requestData(final int type) {
        setLoadState(LOAD_STATE_LOADING);
        // && binds tighter than ||, so the page resets for an initial load and for a pull-down
        // that replaces the list; a prepending pull-down or a pull-up keeps the current page.
        if (pullDownIsRefresh && type == type_pull_down || type == type_normal) {
            page = 1;
        }
        int curNum = page;
        // Only the newest call is held in responseCall, so cancel can reach only that one.
        if (null != responseCall)
            responseCall.cancel();
        // count comes from the base loader; e.g. after a first load that returned items the page
        // is 2, so the next pull-up asks for page 2.
        responseCall = createCall(curNum, count);
        if (null == responseCall) {
            throw new RuntimeException("responseBodyCall is null");
        }
        responseCall.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                // State 1 is set before parsing. Invalid JSON is reported as a failed load.
                setLoadState(LOAD_STATE_NORMAL);
                JSONObject jstr = null;
                try {
                    jstr = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure moves only the initial load to the failed state; pull-down
                    // and pull-up stay in the normal state.
                    if (type == type_normal) {
                        setLoadState(LOAD_STATE_FAILED);
                        iDataResultCall.loadNormal(false, 0, null);
                    } else if (type == type_pull_down) {
                        iDataResultCall.loadPullDown(false, 0, null);
                    } else if (type == type_pull_up) {
                        iDataResultCall.loadPullUp(false, 0, null);
                    }
                    return;
                }
                List<T> list = parseList(jstr);
                int num = (list == null ? 0 : list.size());
                AdLoader.getInstance().loadFeedAdsSlot103(list, adRefreshListener);
                // The result callback runs before mergeData, so mData still holds the old items
                // while the callback runs.
                if (type == type_normal) {
                    iDataResultCall.loadNormal(true, num, null);
                    if (num > 0)
                        page++;
                } else if (type == type_pull_down) {
                    iDataResultCall.loadPullDown(true, num, null);
                    if (pullDownIsRefresh && num > 0)
                        page++;
                } else if (type == type_pull_up) {
                    iDataResultCall.loadPullUp(true, num, null);
                    if (num > 0)
                        page++;
                }

                mData = mergeData(list, type);
                refreshUI(type, list == null ? 0 : list.size(), mData != null ? mData.size() : 0);
            }

            @Override
            public void OnFailed(int errorCode, String result) {
                if (type == type_normal) {
                    setLoadState(LOAD_STATE_FAILED);
                    iDataResultCall.loadNormal(false, 0, null);
                } else if (type == type_pull_down) {
                    // Pull-down and pull-up failures return to the normal state, which the
                    // fragment requires before it starts another pull-up.
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullDown(false, 0, null);
                } else if (type == type_pull_up) {
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullUp(false, 0, null);
                }
                onError(errorCode, result);
            }
        });
    }


    @Override
    public boolean isEmpty(Object key) {
        return mData == null || mData.size() == 0;
    }


    protected abstract void onError(int errorCode, String error);

    protected abstract Call<ResponseBody> createCall(int num, int count);


    /**
     * 返回的是当前解析出来的数据列表
     */
    protected abstract List<T> parseList(JSONObject object);


    /**
     * Compares against the literals 1, 2 and 3: 1 replaces mData, 2 replaces or prepends depending
     * on pullDownIsRefresh, 3 appends, and a null or empty list returns mData unchanged.
     */
    protected List<T> mergeData(List<T> list, int requestType) {
        if (null != list && list.size() != 0) {
            if (requestType == 1) {
                mData = list;
            } else if (requestType == 2) {
                if (pullDownIsRefresh)
                    mData = list;
                else
                    mData.addAll(0, list);
            } else if (requestType == 3) {
                mData.addAll(list);
            }
        }
        return mData;
    }

    /**
     * Set once in the constructor and handed to AdLoader on each successful, parsable response.
     */
    BaseDataLoaderImpl.AdRefreshListener adRefreshListener;

    public abstract BaseDataLoaderImpl.AdRefreshListener createRefreshListener();

}
