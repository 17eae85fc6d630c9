// Stand-in for the HorizontalRefreshLayout library's RefreshCallback.
package IxdaLor;

public interface RefreshCallback {
    void onPullStart();

    void onRefresh();
}
