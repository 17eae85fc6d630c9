/*
 * Base RecyclerView adapter that keeps a context and a list of LiteMallRecyclerViewData2 items,
 * and looks items up by position without throwing.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import c.l.a.homemall.entity.LiteMallRecyclerViewData2;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected ArrayList<LiteMallRecyclerViewData2> dataList;
    private Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Object getItem(int position) {
        try {
            // Any exception, such as a list that is still null or a position out of range, is
            // printed and returned as null.
            return dataList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
