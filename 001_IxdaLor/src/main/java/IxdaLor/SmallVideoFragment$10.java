package IxdaLor;

import android.support.v7.widget.RecyclerView;

class SmallVideoFragment$10 extends RecyclerView.OnScrollListener {
   final  SmallVideoFragment fragment;

    SmallVideoFragment$10(SmallVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            // When the list settles, the snapped item plays, then more items are fetched once the
            // last visible item is within 5 of the end. With 20 items, index 15 or higher
            // triggers. loadingMore is set before the call and cleared by setRefreshingState.
            case RecyclerView.SCROLL_STATE_IDLE:
                fragment.handlePlay();
                int lastVisibleItem = fragment.layoutManager.findLastVisibleItemPosition();
                int totalItemCount = fragment.layoutManager.getItemCount();
                boolean isLoadMore = lastVisibleItem >= totalItemCount - 5;
                String message = "isLoadMore: " + isLoadMore+ "isLoadingMore:" + fragment.loadingMore;
                if (isLoadMore && !fragment.loadingMore) {
                    fragment.loadingMore = true;
                    fragment.loadVideoList(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }
}
