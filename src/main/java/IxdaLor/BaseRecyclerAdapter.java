/*
 * Base RecyclerView adapter that reads its items and row count from a BaseListLoader instead of
 * keeping its own list. A position whose loader item is the string "footer" gets a fixed footer
 * view type and an empty holder. Every other position goes to the subclass's cover methods for its
 * view type, holder creation and binding.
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
 * RecyclerView的基类适配器
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public Context mContext;
    protected BaseListLoader mBaseCommonDataLoader;
    /**
     * View types returned by coverGetItemViewType must differ from this value, since
     * onCreateViewHolder checks it first.
     */
    public static final int TYPE_FOOTER_NO_MORE_DATA = 100000;//结尾Type

    public BaseRecyclerAdapter(Context context, BaseListLoader baseCommonDataLoader) {
        this.mContext = context;
        //初始化
        this.mBaseCommonDataLoader = baseCommonDataLoader;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //添加结尾布局
        if (viewType == TYPE_FOOTER_NO_MORE_DATA) {
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_footer_no_more_data,
                    parent, false);
            return new FooterViewHolder(footerView);
        }
        //子类实现
        return coverViewHolder(parent, viewType);
    }

    public void setDataLoader(BaseListLoader baseCommonDataLoader) {
        this.mBaseCommonDataLoader = baseCommonDataLoader;
        // Swapping the loader redraws every row, as both the count and the items come from it.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        coverOnBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Full binds go to the subclass; a bind with payloads calls the holder's setUpView
        // directly with the loader's item and skips coverOnBindViewHolder.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.setUpView(mBaseCommonDataLoader.getItem(position), position, this);
        }
    }


    @Override
    public int getItemCount() {
        // With no loader the list has zero rows.
        return mBaseCommonDataLoader == null ? 0 : mBaseCommonDataLoader.getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        if ("footer".equals(mBaseCommonDataLoader.getItem(position))) {
            return TYPE_FOOTER_NO_MORE_DATA;
        }
        return coverGetItemViewType(position);
    }

    public Object getItem(int position) {
        try {
            // Lookup failures are printed and turned into null instead of being thrown; getData
            // handles failures the same way.
            return mBaseCommonDataLoader.getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<T> getData() {
        try {
            return mBaseCommonDataLoader.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //子类实现
    public abstract int coverGetItemViewType(int position);

    public abstract void coverOnBindViewHolder(BaseViewHolder holder, int position);

    public abstract BaseViewHolder coverViewHolder(ViewGroup parent, int viewType);


    //结尾处理
    class FooterViewHolder extends BaseViewHolder {

        FooterViewHolder(View view) {
            super(view);
        }

        /**
         * The footer has no item data to bind.
         */
        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {

        }
    }
}
