// Stand-in for the FlowLayout library's TagAdapter: holds the tags, makes each tag's view with
// getView, and notifyDataChanged tells the layout showing it that the tags changed.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    public interface OnDataChangedListener {
        void onChanged();
    }

    protected final List<T> datas;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
