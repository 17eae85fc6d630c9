/*
 * Base RecyclerView holder that caches child views by id and offers setters that ignore null
 * views; subclasses fill the row in setUpView.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected View mView;
    private SparseArray<View> mArray;
    public String mFrom;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        mArray = new SparseArray<View>();

        ViewUtils.setBackgroundResourceSafe(mView, R.drawable.ripple_bg);
    }

    public View getView(int id) {
        //缓存view控件
        View view = mArray.get(id);
        // Only found views are served from the cache: an id with no match stores null, so the next
        // call searches the item view again.
        if (view == null) {
            view = mView.findViewById(id);
            mArray.put(id, view);
        }
        return view;
    }

    //设置view的可见性
    public void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public abstract void setUpView(T item, int position, RecyclerView.Adapter adapter);

}
