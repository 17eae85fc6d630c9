/*
 * Base for list loaders that keep loaded items in mData and track one load state. Subclasses
 * implement the three load entry points, each tagged by a type_ constant, and report results to
 * the registered DataResultCallback and to refreshUI. The state sits in an AtomicInteger, so the
 * network callback thread and the UI thread see each other's writes.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseListLoader<T> {

    public abstract void loadData(Object view);

    public abstract void loadDataPullDown(Object view);

    public abstract void loadDataPullUp(Object view);

    /**
     * Subclasses may assign a new list here, so a reference taken from getData can stop reflecting
     * later loads.
     */
    protected List<T> mData = new ArrayList<>();

    public static final int type_normal = 1;

    public static final int type_pull_down = 2;

    public static final int type_pull_up = 3;

    public static final int LOAD_STATE_NORMAL = 1;// 加载之后就是正常状态

    public static final int LOAD_STATE_FAILED = 2;// 只有初次加载才会更改

    public static final int LOAD_STATE_LOADING = 3;

    public static final int LOAD_STATE_FINISHED = 4;

    public int downPage = 1;// 下拉加载页 从1开始

    public int upPage = 1;// 上拉加载页 从1开始

    public int count = 20;// 数目问题

    public boolean useCache = false;// 是否使用缓存

    private final AtomicInteger loadFlag = new AtomicInteger(LOAD_STATE_NORMAL);

    /**
     * Package-private, so only subclasses in this package can extend the loader.
     */
    BaseListLoader() {
        setLoadState(LOAD_STATE_NORMAL);
    }

    public final void setLoadState(int loadState) {
        loadFlag.getAndSet(loadState);
    }

    public int getLoadState() {
        return loadFlag.get();
    }

    /**
     * Holds a single callback; addDataResultCall replaces any earlier one.
     */
    public DataResultCallback iDataResultCall;

    public void addDataResultCall(DataResultCallback iDataResultCall) {
        this.iDataResultCall = iDataResultCall;
    }

    public abstract void refreshUI(int loadType, int addCount, int curCount);

    public abstract boolean isEmpty(Object view);

    public abstract void cancel();

    public int getDataCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public boolean pullDownIsRefresh = true;// 默认下拉加载是刷新，否则是加载更多
}
