/*
 * Maps a section view type to its holder: types 0 through 3 all inflate home_tab_item_layout into
 * a HomeSectionViewHolder, type 4 inflates the top layout into a HomeTopViewHolder, and any other
 * type returns null, which callers must handle.
 */
package IxdaLor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

public class HomeTabHolderFactory {

    public BaseViewHolder createHolder(ViewGroup parent, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_layout, parent, false);
                HomeSectionViewHolder holder = new HomeSectionViewHolder(root);
                return holder;
            case 4:
                View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_top_layout, parent, false);
                HomeTopViewHolder topViewHolder = new HomeTopViewHolder(topView);
                return topViewHolder;
            default:
                return null;
        }

    }

}
