/*
 * Wraps RecyclerView.Adapter so that rows come from a BaseListLoader and a footer row is built in,
 * while subclasses supply the other rows through the cover* methods. The loader is the shared data
 * source: getItemViewType and the payload bind both fetch the item by position from it. A view
 * type is chosen first, then onCreateViewHolder builds either the footer holder or a subclass
 * holder for that type, and binding is then handed to the subclass or to the holder itself.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

import java.util.List;

/**
 *配合BaseListLoader使用的adapter基类
 */
public abstract class BaseCommonAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Row data source: an item equal to the string "footer" marks the footer row, and any other
     * item is passed to subclass code.
     */
    protected BaseListLoader mBaseCommonDataLoader;
    //自定义的类型不能与TYPE_FOOTER相同
    public static final int TYPE_FOOTER = 100000;

    private Context mContext;

    public BaseCommonAdapter(Context mContext,
                                BaseListLoader baseCommonDataLoader){
        this.mContext = mContext;
        mBaseCommonDataLoader = baseCommonDataLoader;
    }

    public int getItemCount(){
        return 0;
    };

    /**
     * The footer test uses "footer".equals(o), so a null item is not a footer and goes to
     * coverGetItemViewType. For example, if the loader returns "footer" at position 9, that row
     * gets type 100000.
     */
    public int getItemViewType(int position) {
        Object o = mBaseCommonDataLoader.getItem(position);
        if ("footer".equals(o)) {
            return TYPE_FOOTER;
        } else {
            return coverGetItemViewType(position);
        }
    }

    public abstract int coverGetItemViewType(int position);

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        coverOnBindViewHolder(holder, position);
    }

    public abstract void coverOnBindViewHolder(BaseViewHolder holder, int position);

    /**
     * With no payloads this does a full bind through coverOnBindViewHolder. With any payload it
     * skips the subclass and lets the holder redraw itself from the loader item.
     */
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.setUpView(mBaseCommonDataLoader.getItem(position), position, this);
        }
    }

    /**
     * The footer is inflated against parent with attachToRoot false, so RecyclerView can attach it
     * itself while the parent's layout params still apply.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_footer_default,  parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            viewHolder = coverViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    public abstract BaseViewHolder coverViewHolder(ViewGroup parent, int viewType);

    /**
     * Footer rows show fixed layout content, so setUpView leaves the view unchanged.
     */
    class FooterViewHolder extends BaseViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setUpView(Object object, int position, RecyclerView.Adapter adapter) {

        }
    }
}
