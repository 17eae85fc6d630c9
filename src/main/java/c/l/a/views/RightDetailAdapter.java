/*
 * Adapter for a two-level list. Each outer row is one group from SuperApkContainer2's second-level
 * list and shows the group name above a three-column grid of apps. Each bind builds a fresh
 * RightSecondaryAdapter with the outer index (mIndex, fixed at construction) and the row position.
 * Clicking an icon launches the app through PluginLaunchManager with a tag built from those
 * indices. Every inner grid shares one RecycledViewPool.
 */
package c.l.a.views;

import IxdaLor.ImageLoader2;
import IxdaLor.PluginLaunchManager;
import IxdaLor.ToastUtils;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.model.SuperApkContainer2;
import c.l.a.model.secondLevelMinApkContainer;

import java.util.ArrayList;

/**
 * 右边 详情页的适配器
 */

public class RightDetailAdapter extends RecyclerView.Adapter<RightDetailAdapter.DetailHolder> {

    private Context mContext;
    private SuperApkContainer2 mData;
    private ArrayList<secondLevelMinApkContainer> apkList;
    private int mIndex;
    /**
     * Shared by all inner grids so icon views from one row can be reused in another. It is
     * attached when each holder is created.
     */
    private RecyclerView.RecycledViewPool innerViewPool = new RecyclerView.RecycledViewPool();

    public RightDetailAdapter(Context context, SuperApkContainer2 secondLevelList, int pos) {
        mContext = context;
        mData = secondLevelList;
        mIndex = pos;
        if(mData != null){
            // The group list is read here and again in setmData. With null data the adapter shows zero rows.
            apkList = mData.getSecondLevelList();
        }
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.right_detail_navigation_item, parent, false);
        DetailHolder secondaryHolder = new DetailHolder(view);
        // Every inner grid inflates the same item layout, which is what makes one shared pool
        // usable.
        secondaryHolder.discover_fragment_right_detail_gv.setRecycledViewPool(innerViewPool);
        return secondaryHolder;
    }

    public void setmData(SuperApkContainer2 mData) {
        this.mData = mData;
        // Only swaps the list. The caller must notify the adapter for the rows to change.
        apkList = mData == null ? null : mData.getSecondLevelList();
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        if(apkList != null) {
            // Positions run from 0 to apkList.size() - 1 because getItemCount reports that size.
            secondLevelMinApkContainer superSecondLevel = apkList.get(position);
            if(superSecondLevel != null){
                holder.right_navigation_tv.setText(superSecondLevel.getName());
                ArrayList<SuperApk> minApkList = superSecondLevel.getMinApkList();
                // A new inner adapter is made on every bind. The row position becomes its second
                // index.
                RightSecondaryAdapter apkApdater = new RightSecondaryAdapter();
                apkApdater.setData(minApkList, mIndex, position);
                // A new three-column grid manager is set on every bind, replacing whatever the
                // recycled holder had.
                holder.discover_fragment_right_detail_gv.setLayoutManager(new GridLayoutManager(mContext, 3));
                holder.discover_fragment_right_detail_gv.setItemAnimator(new DefaultItemAnimator());
                holder.discover_fragment_right_detail_gv.setAdapter(apkApdater);
                apkApdater.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return apkList == null ? 0 : apkList.size();
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        TextView right_navigation_tv;
        RecyclerView discover_fragment_right_detail_gv;

        public DetailHolder(View itemView) {
            super(itemView);
            right_navigation_tv = (TextView) itemView.findViewById(R.id.right_navigation_tv);
            discover_fragment_right_detail_gv = (RecyclerView) itemView.findViewById(R.id.discover_fragment_right_detail_gv);
        }
    }

    class RightSecondaryAdapter extends RecyclerView.Adapter<RightSecondaryAdapter.SecondaryHolder> {

        ArrayList<SuperApk> mList;
        /**
         * Hides the outer mIndex. setData fills it with the same value the outer adapter passes.
         */
        int mIndex = 0;
        int mSecondIndex = 0;

        public void setData(ArrayList<SuperApk> minApkList, int index, int secondIndex) {
            mList = minApkList;
            mIndex = index;
            mSecondIndex = secondIndex;
        }

        @Override
        public SecondaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.right_secondary_navigation_item, parent, false);
            SecondaryHolder secondaryHolder = new SecondaryHolder(view);
            return secondaryHolder;
        }

        @Override
        public void onBindViewHolder(final SecondaryHolder holder, final int position) {
            if(mList != null) {
                final SuperApk superApk = mList.get(position);
                // The listener captures this bind's position and item, so it is replaced on each
                // rebind. A null item shows an error toast instead of launching.
                holder.iv_secondary_navigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (superApk == null) {
                            ToastUtils.show(AppBoxApplication.getHostContext(), "数据异常,请稍后尝试", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The tag joins the three indices. For example, outer index 2, row 1 and
                        // grid position 4 give "discover_detail_2_1_4".
                        PluginLaunchManager.launchByType(holder.itemView.getContext(), superApk, "discover_detail_" + mIndex + "_" + mSecondIndex + "_" + position, position);
                    }
                });

                // If superApk is null, getAppName throws. The catch only logs the exception,
                // leaving the text and icon as they were.
                try {
                    holder.tv_secondary_navigation.setText(superApk.getAppName());
                    ImageLoader2.load(holder.iv_secondary_navigation, superApk.getIconUrlOrDefault(), R.drawable.default_min_apk_bg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        class SecondaryHolder extends RecyclerView.ViewHolder {
            ImageView iv_secondary_navigation;
            TextView tv_secondary_navigation;

            public SecondaryHolder(View itemView) {
                super(itemView);
                iv_secondary_navigation = (ImageView) itemView.findViewById(R.id.iv_secondary_navigation);
                tv_secondary_navigation = (TextView) itemView.findViewById(R.id.tv_secondary_navigation);
            }
        }
    }
}
