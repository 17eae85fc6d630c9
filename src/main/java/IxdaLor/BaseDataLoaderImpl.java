/*
 * Loads list pages on a background thread, lets AdLoader place ads into the fetched list according
 * to adMode, then applies the result on the main thread. For each load type (1 initial, 2
 * pull-down, 3 pull-up) the worker calls fetchList, and the posted main-thread step merges the
 * list into mData, sets the load state, calls the matching iDataResultCall method, advances upPage
 * when items arrived and ends with refreshUI. loadThread is shared by the worker, the posted step
 * and cancel, so a result that arrives after cancel is thrown away.
 */
package IxdaLor;

import android.os.Handler;
import android.os.Looper;

import c.l.a.AppBoxApplication;

import java.util.List;

public abstract class BaseDataLoaderImpl<T> extends BaseListLoader<T> {

    /**
     * At most one worker runs at a time; a request made while it is alive still sets the loading
     * state but starts no new fetch.
     */
    private Thread loadThread;
    //为0时不加载广告
    public int adMode = 0;

    /**
     * Bound to the main looper so the merge into mData and every result callback run on the UI
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    AdRefreshListener adRefreshListener;

    public BaseDataLoaderImpl(boolean useCache, boolean pullDownIsRefresh) {
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        // createRefreshListener runs inside this constructor, before subclass field initialisers,
        // so its result must not depend on subclass fields.
        adRefreshListener = createRefreshListener();
        if (adRefreshListener == null)
            throw new RuntimeException("insertAdRefreshListener not si null!");
    }

    @Override
    public void loadData(Object param) {
        requestData(1);
    }

    @Override
    public void loadDataPullDown(Object param) {
        requestData(2);
    }

    @Override
    public void loadDataPullUp(Object param) {
        requestData(3);
    }

    // type: 1 初始加载，2 下拉刷新，3 上拉加载更多
    final private void requestData(final int type) {
        setLoadState(LOAD_STATE_LOADING);


        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Captured so the posted step can check that this worker is still the current
                    // one.
                    final Thread self = Thread.currentThread();

                    final List<T> list = fetchList(type);


                    // containFeedTitleData and containHeadAd tell AdLoader whether the top feed
                    // item and the header item are already in the fetched list; each is false when
                    // the item or the list is null.
                    FeedAdItem feedAdItem = FeedTopUtils.getTopFeed();
                    boolean containFeedTitleData = feedAdItem != null && list != null
                            ? list.contains(feedAdItem) : false;
                    feedAdItem = FeedHeaderItem.getHeaderItem();
                    boolean containHeadAd = feedAdItem != null && list != null
                            ? list.contains(feedAdItem) : false;

                    // True when any FeedAdItem in the list has viewType 19; the scan runs only
                    // when a header item exists.
                    boolean containFeedHeadData = false;
                    if (feedAdItem != null && list != null) {
                        for (T item : list) {
                            if (item instanceof FeedAdItem) {
                                FeedAdItem item1 = (FeedAdItem) item;
                                if (item1.viewType == 19)
                                    containFeedHeadData = true;
                            }
                        }
                    }

                    // adMode 0 or any value other than 1, 2 and 3 calls no AdLoader method, so the
                    // list is used as fetched.
                    if (adMode == 1) {
                        AdLoader.getInstance().loadRealtimeFeedAds(list, containFeedTitleData, containHeadAd, containFeedHeadData, adRefreshListener);
                    } else if (adMode == 2) {
                        AdLoader.getInstance().insertFeedAdsSlots106(list);
                    } else if (adMode == 3) {
                        AdLoader.getInstance().loadFeedAdsSlot103(list, adRefreshListener);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the result once cancel has cleared loadThread or a newer
                            // worker has replaced it.
                            if (loadThread != self)
                                return;
                            // A null or empty list leaves mData untouched, so a refresh that
                            // returns nothing keeps the old items.
                            if (null != list && list.size() != 0) {
                                if (type == 1) {
                                    mData = list;
                                } else if (type == 2) {
                                    if (pullDownIsRefresh)
                                        mData = list;
                                    else
                                        mData.addAll(0, list);
                                } else if (type == 3) {
                                    mData.addAll(list);
                                }
                            }
                            setLoadState(LOAD_STATE_NORMAL);
                            // num counts only this fetch, e.g. a pull-up that returns 10 items
                            // gives num 10 whatever the size of mData.
                            int num = (list == null ? 0 : list.size());
                            String ss = type + "  " + num + "  " + NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext());
                            if (type == 1) {
                                if (num == 0 && !NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())) {  //无缓存且网络不可用 时置状态为请求失败
                                    setLoadState(LOAD_STATE_FAILED);
                                    iDataResultCall.loadNormal(false, num, null);
                                } else {
                                    iDataResultCall.loadNormal(true, num, null);
                                }
                                // The page advances only when items arrived; a pull-down advances
                                // it only when it replaces mData, never when it prepends.
                                if (num > 0)
                                    upPage++;

                            } else if (type == 2) {
                                iDataResultCall.loadPullDown(true, num, null);
                                if (pullDownIsRefresh && num > 0)
                                    upPage++;
                            } else if (type == 3) {
                                iDataResultCall.loadPullUp(true, num, null);
                                if (num > 0)
                                    upPage++;
                            }
                            refreshUI(type, num, mData != null ? mData.size() : 0);
                        }
                    });
                }
            });
            loadThread.start();
        }
    }

    public void removeItem(int position) {
        mData.remove(position);
    }

    @Override
    public boolean isEmpty(Object key) {
        return mData == null || mData.size() == 0;
    }

    @Override
    public void cancel() {
        // Interrupting only signals the worker; clearing loadThread and removing the posted
        // callbacks is what keeps its result from being applied.
        try {
            if (null != loadThread)
                loadThread.interrupt();
            loadThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract List<T> fetchList(int requetType);

    public interface AdRefreshListener {
        void onAdRefresh();
    }

    public abstract AdRefreshListener createRefreshListener();

}
