package IxdaLor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the rows of a list that stayed on screen for at least 500 ms while tracking runs; each
 * position counts once until the count is reset.
 */
public class ExposureTracker<A extends RecyclerView.Adapter, T> implements RecyclerView.OnChildAttachStateChangeListener {
    private static final long MIN_EXPOSURE_TIME = 500;

    private final RecyclerView recyclerView;
    private final A adapter;
    private final HashMap<Integer, Long> attachTimes = new HashMap<>();
    private final Set<Integer> exposed = new HashSet<>();
    private boolean tracking;
    private String productName;
    public int exposureCount = 0;

    public ExposureTracker(RecyclerView recyclerView, A adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void register() {
        if (!tracking) {
            tracking = true;
            recyclerView.addOnChildAttachStateChangeListener(this);
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                onChildViewAttachedToWindow(recyclerView.getChildAt(i));
            }
        }
    }

    public void unregister() {
        tracking = false;
        recyclerView.removeOnChildAttachStateChangeListener(this);
        attachTimes.clear();
    }

    public void start() {
        register();
    }

    public void startTracking() {
        register();
    }

    public void pause() {
        reportVisibleExposure();
        unregister();
    }

    public void stop() {
        unregister();
    }

    public void stopTracking() {
        unregister();
    }

    public void trackVisibleItems() {
        reportVisibleExposure();
    }

    public void reportExposure() {
        reportVisibleExposure();
    }

    /**
     * Stops tracking; the rows counted so far stay in exposureCount.
     */
    public void commit() {
        unregister();
    }

    /**
     * Called once exposureCount has been sent: the next report counts from zero.
     */
    public void report() {
        resetExposureCount();
    }

    public void resetExposureCount() {
        exposureCount = 0;
        exposed.clear();
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (tracking && position != RecyclerView.NO_POSITION) {
            attachTimes.put(position, System.currentTimeMillis());
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        exposureEnd(recyclerView.getChildAdapterPosition(view));
    }

    /**
     * Ends the exposure of the rows now on screen without waiting for them to leave.
     */
    public void reportVisibleExposure() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            for (int i = first; i >= 0 && i <= last; i++) {
                exposureEnd(i);
            }
        }
    }

    private void exposureEnd(int position) {
        Long start = attachTimes.remove(position);
        if (!tracking || start == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        if (System.currentTimeMillis() - start >= MIN_EXPOSURE_TIME && exposed.add(position)) {
            exposureCount++;
            HashMap<String, String> params = new HashMap<>();
            params.put("position", String.valueOf(position));
            if (productName != null) {
                params.put("product_name", productName);
            }
            EventTracker.onEvent("u_item_exposure", params);
        }
    }
}
