/*
 * Supplies the view for a pull-to-refresh header by inflating view_pull_go_layout and keeping
 * references to its label and arrow. The pull, state, release and refresh callbacks are empty, so
 * the header's content never changes as the user pulls.
 */
package IxdaLor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

public class PullGoHeader implements RefreshHeader {

    private final Context context;
    private TextView loadTagView;
    private ImageView arrowView;
    String loadingText="";

    public PullGoHeader(Context context) {
        this.context = context;
    }

    @Override
    public View createView(ViewGroup container) {
        // Inflating with attachToRoot false returns the layout root itself, with container used
        // only for its layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_pull_go_layout, container, false);
        loadTagView = (TextView) inflate.findViewById(R.id.tv_load_tag);
        arrowView = (ImageView) inflate.findViewById(R.id.img_arrow);
        return inflate;
    }

    @Override
    public void onPulling(float headerHeight, float progress, View headerView) {

    }

    @Override
    public void onStateChanged(int newState, View headerView) {

    }

    @Override
    public void onReleased(View headerView) {

    }

    @Override
    public void onRefresh(View headerView) {

    }

}
