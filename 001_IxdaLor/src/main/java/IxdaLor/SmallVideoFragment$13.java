package IxdaLor;

import android.support.v4.widget.SwipeRefreshLayout;

class SmallVideoFragment$13 implements SwipeRefreshLayout.OnRefreshListener {
    final SmallVideoFragment fragment;

    SmallVideoFragment$13(SmallVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Set before the load so that handleDataList hands it to the adapter and then clears it.
        fragment.needRefresh = true;
        fragment.loadVideoList(false);
    }
}
