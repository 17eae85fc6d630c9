// Stand-in for the HorizontalRefreshLayout library's RefreshHeader: the view shown beside the
// content while it is pulled sideways.
package IxdaLor;

import android.view.View;
import android.view.ViewGroup;

public interface RefreshHeader {
    View createView(ViewGroup container);

    void onPulling(float headerHeight, float progress, View headerView);

    void onStateChanged(int newState, View headerView);

    void onReleased(View headerView);

    void onRefresh(View headerView);
}
