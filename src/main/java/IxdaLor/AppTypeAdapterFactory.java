/*
 * Maps a row view type to a holder and its layout. Types 1 and 4 give title holders, 5 gives a
 * second title, 2 and 3 give grids, and 6 gives the reward row. Any other type returns null.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

public class AppTypeAdapterFactory {

    /**
     * Pool that this factory passes to every GridHolder it creates. It is null until
     * setRecycledViewPool is called, and only holders created after that call receive it.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_type_title, parent, false);
            return new TitleHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_type_title_2, parent, false);
            return new SecondTitleHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_type_gridview, parent, false);
            // Type 2 gets an explicit 4 per row. Type 3 uses GridHolder's default.
            return new GridHolder(view, 4, recycledViewPool);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_type_gridview, parent, false);
            return new GridHolder(view, recycledViewPool);
        } else if (viewType == 4) {
            //分类导航
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_type_classcication_guide, parent, false);
            return new TitleHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_app_use_reward, parent, false);
            return new RewardHolder(view);
        }
        return null;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        recycledViewPool = pool;
    }

}
