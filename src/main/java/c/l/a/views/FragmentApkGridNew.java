/*
 * Shows one category page of apps as a four-column grid of at most 16 tiles and keeps each tile in
 * step with download and install events. bindData supplies the category name and list, builds a
 * package-name-to-index map, and picks out the package at position 15 when the list is longer than
 * 16 so that tile shows "more" and ignores events. The adapter draws icons and status labels from
 * each AppItem. AppInstallTracker callbacks, registered in onResume and removed in onPause and
 * onDestroy, update the item status and, for a laid-out child, its label and CoverView progress. A
 * debounced tap reaches onItemClick, which launches, installs, downloads, cancels or resumes, or
 * opens the full category, depending on the item's status and fields.
 */
package c.l.a.views;

import android.animation.Animator;
import IxdaLor.AppFilter;
import IxdaLor.AppInstallTracker;
import IxdaLor.AppItem;
import android.support.v4.app.Fragment;
import IxdaLor.AppListManager;
import IxdaLor.ImageLoader2;
import IxdaLor.NetworkUtils;
import IxdaLor.PluginManager;
import android.animation.ObjectAnimator;
import IxdaLor.StatisticsReporter;
import IxdaLor.StatsReporter;
import IxdaLor.StringUtils;
import IxdaLor.ViewHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.CoverView;
import c.l.a.views.customviews.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentApkGridNew extends Fragment implements AppInstallTracker.DownloadStateListener {
    /**
     * Where the first icon of the grid sits on screen, for the guide drawn over it.
     */
    public static float iconX;
    /**
     * Like iconX, set only from the position-0 tile after layout. They stay 0 until a first tile
     * has been bound and laid out. Being static, they hold whichever fragment bound its first tile
     * last.
     */
    public static float iconY;
    public static int iconWidth;
    public static int iconHeight;

    private View contentView;
    /**
     * Saved in onSaveInstanceState and used to refetch this page's data after recreation. It also
     * tags statistics and downloads as "page_N".
     */
    private int pageIndex = 0;
    /**
     * bindData stores the caller's list reference rather than a copy, so the adapter reads the
     * same AppItem objects whose status the callbacks change.
     */
    private List<AppItem> apks = new ArrayList<>();
    /**
     * Maps package name to list position and is used by every tracker callback to find the item.
     * If a package name appears twice, the later index wins. Null items are skipped but still take
     * up their position.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
    /**
     * Passed to ApkClassifyActivity when the "more" tile is tapped.
     */
    private String classify_name = "";

    /**
     * A quarter of the screen width after subtracting the margin on both sides.
     */
    private int gridItemWidth;
    private RecyclerView gridView;
    private RecyclerViewAdapter cardGirdAdapter;

    /**
     * Tile height: width plus 15 px. It sets each tile's item_content height and, times four, the
     * grid height.
     */
    private int getGridItemHHeight;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * An empty name or a null list is ignored, and the previous name, list and map stay in place.
     */
    public void bindData(String classify_name, List<AppItem> apks) {
        if (!TextUtils.isEmpty(classify_name) && apks != null) {

            this.apks = apks;
            this.classify_name = classify_name;
            indexMap = new HashMap<>();
            for (int i = 0; i < this.apks.size(); i++) {

                AppItem appItem = this.apks.get(i);

                if (appItem == null) continue;
                indexMap.put(appItem.getPackageName(), i);
            }

            // Reset to the sentinel first so that a list of 16 or fewer items excludes no real
            // package from updates. This relies on no package having that name.
            not_progress_apk = "more_position";

            // Snapshot of the list size, which the adapter checks when it decides whether tile 15
            // is the "more" tile.
            realSize = this.apks.size();

            // 超过16个时第16个位置显示为“更多”
            if (realSize > 16) {
                // Index 15 is the sixteenth item. For example, with 20 apps, tiles 0 to 14 show
                // apps and tile 15 shows "more", so the app at index 15 has no tile and its events
                // are skipped.
                not_progress_apk = this.apks.get(15).getPackageName();
            }
        }
    }

    /**
     * Events raised while paused are not seen here. onResume rebinds every tile from the AppItem
     * state.
     */
    public void onPause() {
        super.onPause();
        AppInstallTracker.getInstance().removeListener(this);

    }


    public void onResume() {
        super.onResume();

        AppInstallTracker.getInstance().addListener(this);
        // The rebind is skipped on the first resume because onCreateView has just attached a fresh
        // adapter.
        if (cardGirdAdapter != null && !isFristResume) {
            cardGirdAdapter.notifyDataSetChanged();
        }
        isFristResume = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_home_card_new, container, false);
        // After recreation, bindData has not been called on the new instance. The page index is
        // read back and the data is refetched from AppListManager. Any exception, such as an index
        // past the category count, is swallowed and leaves the list empty.
        if (savedInstanceState != null) {
            try {
                int pageIndex = savedInstanceState.getInt("pageIndex", -1);
                if (pageIndex != -1) {
                    setPageIndex(pageIndex);
                    bindData(AppListManager.getInstance().getCategoryNames().get(pageIndex), AppListManager.getInstance().getCategoryApps(pageIndex));
                }
            } catch (Exception e) {

            }

        }
        gridView = (RecyclerView) contentView.findViewById(R.id.card_gird);
        // Four columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        cardGirdAdapter = new RecyclerViewAdapter();
        gridView.setAdapter(cardGirdAdapter);

        // Example: a 1080 px screen with a 24 px margin gives (1080 - 48) / 4 = 258 px per tile
        // and a height of 273 px. The grid is fixed at 1032 x 1092 px, exactly four rows, which
        // holds the 16-tile cap.
        gridItemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.home_grid_top_margin) * 2) / 4;
        getGridItemHHeight = gridItemWidth + 15;


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridItemWidth * 4, getGridItemHHeight * 4);

        gridView.setLayoutParams(params);
        return contentView;
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // Caps the count at 16: a list of 20 yields 16 tiles, and a list of 5 yields 5.
            return apks.size() < 16 ? apks.size() : 16;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.apk_grid_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            int itemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.home_grid_top_margin) * 2) / 4;
            // Holders are never reused, so CoverView progress, paused loading or translation left
            // on one tile cannot show up at another position.
            holder.setIsRecyclable(false);
            // 如果是最后一个...先显示more
            if (realSize > 16 && position == 15) {
                holder.apk_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_more));
                holder.apk_name.setText("更多");
                holder.apk_icon.setVisibility(View.VISIBLE);
                holder.gif_anim.setVisibility(View.GONE);
            } else {
                AppItem appItem = apks.get(position);
                // With no icon URL, the AppItem's local drawable is used. Otherwise the URL is
                // loaded, with the default icon as placeholder.
                if (StringUtils.isEmpty(appItem.getIconUrl())) {
                    holder.apk_icon.setImageDrawable(appItem.getIcon());
                } else {
                    ImageLoader2.loadUrlImage(holder.apk_icon, appItem.getIconUrl(), R.drawable.app_default_icon);
                }

                Resources resources = getActivity().getResources();
                String sName = "";
                // Only NONE shows the app name. The other listed statuses show a status label and
                // set the cover state. A status not listed here leaves the label empty.
                switch (appItem.getStatus()) {
                    case DOWNLOADING:
                        sName = resources.getString(R.string.downloading);
                        holder.apk_icon.resumeLoading();
                        break;
                    case NONE:
                        sName = appItem.getAppName();
                        break;
                    case DOWNLOADING_PAUSE:
                        sName = resources.getString(R.string.pause);
                        holder.apk_icon.pauseLoading();
                        break;
                    case WAITING:
                        sName = resources.getString(R.string.waiting);
                        holder.apk_icon.setProgress(0);
                        break;
                    case INSTALLING:
                        sName = resources.getString(R.string.installing);
                        holder.apk_icon.setProgress(0);
                        break;
                }

                holder.apk_name.setText(sName);
                holder.apk_icon.setVisibility(View.VISIBLE);
                holder.gif_anim.setVisibility(View.GONE);
            }

            // Every tile gets the fixed height computed in onCreateView, so four rows fill the
            // grid exactly.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, getGridItemHHeight);
            holder.item_content.setLayoutParams(params);

            // The location is read in a posted Runnable because before layout getLocationOnScreen
            // and getWidth still return 0.
            if (position == 0) {
                holder.apk_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        holder.apk_icon.getLocationOnScreen(location);
                        iconX = location[0];
                        iconY = location[1];
                        iconWidth = holder.apk_icon.getWidth();
                        iconHeight = holder.apk_icon.getHeight();
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts only if none was accepted before (-1) or at least 1200 ms have
                    // passed since the last one, across all tiles of this fragment. Taps at 0 ms
                    // and 800 ms produce one click; a third at 1300 ms is accepted.
                    if (lastClickTime == -1 || (System.currentTimeMillis() - lastClickTime) >= 1200) {
                        lastClickTime = System.currentTimeMillis();
                        onItemClick(holder, position);
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one apk_grid_item tile. CoverView draws the progress cover, and gif_anim
     * is shown only during the launch animation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_content;
        CoverView apk_icon;
        TextView apk_name;
        View icon_content;
        ImageView gif_anim;

        public ViewHolder(View itemView) {
            super(itemView);

            apk_icon = (CoverView) itemView.findViewById(R.id.apk_icon);
            apk_name = (TextView) itemView.findViewById(R.id.apk_name);
            icon_content = itemView.findViewById(R.id.icon_content);
            item_content = (LinearLayout) itemView.findViewById(R.id.item_content);
            // Applies the ripple background.
            ViewHelper.setBackgroundSafely(item_content, R.drawable.ripple_bg);
            gif_anim = (ImageView) itemView.findViewById(R.id.gif_anim);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page index is saved. The app list is re-read from AppListManager on restore.
        outState.putInt("pageIndex", pageIndex);
    }

    /**
     * Always updates the model status, even when no view is found. The label and cover are changed
     * only when the grid has a child at pos, which is looked up as a child index.
     */
    private void updateItemState(int pos, AppItem.DownloadStatus status, boolean isPlugin) {
        AppItem item = apks.get(pos);
        View v = gridView.getChildAt(pos);

        item.setStatus(status);

        if (v != null) {
            ViewHolder viewHolder = (ViewHolder) gridView.getChildViewHolder(v);
            String sName = "";
            Resources resources = getActivity().getResources();
            switch (status) {
                case DOWNLOADING:
                    sName = resources.getString(R.string.downloading);
                    viewHolder.apk_icon.resumeLoading();
                    break;
                case NONE:
                    sName = item.getAppName();
                    // NONE sets progress to 100 and redraws, which clears the download cover.
                    viewHolder.apk_icon.setProgress(100);
                    viewHolder.apk_icon.invalidate();
                    break;
                case DOWNLOADING_PAUSE:
                    sName = resources.getString(R.string.pause);
                    viewHolder.apk_icon.pauseLoading();
                    break;
                case WAITING:
                    sName = resources.getString(R.string.waiting);
                    viewHolder.apk_icon.setProgress(0);
                    break;
                case INSTALLING:
                    sName = resources.getString(R.string.installing);
                    // INSTALLING shows 75 here, the same value onCompleted sets for plugins, while
                    // a fresh bind shows 0 for this status.
                    viewHolder.apk_icon.setProgress(75);
                    break;
            }

            viewHolder.apk_name.setText(sName);
            gridView.invalidate();
        }
    }

    @Override
    public void onStartDownload(String packageName, String apkUrl, boolean isPlugin) {
        // For plugins, the tile is updated at once. For other packages only the model changes, and
        // the tile shows it at the next bind.
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            if (isPlugin) {
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.DOWNLOADING, false);
            } else {
                apks.get(indexMap.get(packageName)).setStatus(AppItem.DownloadStatus.DOWNLOADING);
            }
        }
    }

    @Override
    public void onDownloadPaused(String packageName, String apkUrl, boolean isPlugin) {
        // Only plugin downloads react to a pause; for other packages the status is left unchanged.
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            if (isPlugin) {
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.DOWNLOADING_PAUSE, false);
            }
        }
    }

    @Override
    public void onActionWaiting(String packageName, String apkUrl, boolean isPlugin) {
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            if (isPlugin) {
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.WAITING, false);
            } else {
                apks.get(indexMap.get(packageName)).setStatus(AppItem.DownloadStatus.WAITING);
            }
        }
    }

    @Override
    public void onInstalling(String packageName, String apkUrl, boolean isPlugin) {
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            // Installing updates the tile whether or not the package is a plugin.
            updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.INSTALLING, isPlugin);
        }
    }

    @Override
    public void onProgressChanged(String packageName, int percent, String apkUrl, boolean isPlugin) {
        // Plugin progress changes only the cover percentage, not the status. Non-plugin progress
        // just marks the item as downloading.
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            if (isPlugin) {
                updateItemDownloadProgress(indexMap.get(packageName), percent);
            } else {
                apks.get(indexMap.get(packageName)).setStatus(AppItem.DownloadStatus.DOWNLOADING);
            }
        }
    }

    @Override
    public void onCompleted(String packageName, String apkUrl, boolean isPlugin) {
        // A finished plugin download shows 75 while the install step follows. A non-plugin item
        // goes back to NONE.
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            if (isPlugin) {
                updateItemDownloadProgress(indexMap.get(packageName), 75);
            } else {
                apks.get(indexMap.get(packageName)).setStatus(AppItem.DownloadStatus.NONE);
            }
        }
    }

    // 显示为“更多”的位置上的包名，不更新其状态
    String not_progress_apk = "more_position";


    @Override
    public void onInstallSucceed(final String packageName, final String path) {
        // Posted to the UI thread because it touches views. If the fragment is detached,
        // getActivity returns null and the exception is swallowed.
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.NONE, false);
                        Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
                        // After one second, AppListManager replaces the entry with the installed
                        // app, using the index looked up when the task runs. onDestroy removes
                        // this task if it is still pending.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                AppListManager.getInstance().replaceWithInstalledApp(indexMap.get(packageName), path);
                            }
                        }, 1000);

                    }
                });

            } catch (Exception e) {
            }


        }
    }

    /**
     * Resets the item to NONE on the UI thread, then broadcasts the data-center update action so
     * other receivers can refresh.
     */
    @Override
    public void onClearState(final String packageName) {
        if (!TextUtils.equals(packageName, not_progress_apk) && indexMap.containsKey(packageName)) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.NONE, false);
                        apks.get(indexMap.get(packageName)).setStatus(AppItem.DownloadStatus.NONE);
                        Intent intent = new Intent();
                        intent.setAction("action_data_center_update");
                        intent.putExtra("reason", "reason_data_center_update");
                        AppBoxApplication.getRootContext().sendBroadcast(intent);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing before onCreateView has created the grid or when no child exists at pos.
     * Exceptions from setProgress are swallowed.
     */
    public void updateItemDownloadProgress(int pos, int progress) {

        if (gridView != null) {
            View v = gridView.getChildAt(pos);
            if (v != null) {
                ViewHolder viewHolder = (ViewHolder) gridView.getChildViewHolder(v);
                try {
                    viewHolder.apk_icon.setProgress(progress);
                } catch (Exception e) {
                }

                gridView.invalidate();
            }
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
        AppInstallTracker.getInstance().removeListener(this);
        // Drops pending delayed launches and list replacements so they do not run after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    //=================apk点击事件部分


    private int realSize = 0;

    /**
     * Simulates a tap on tile pos only when the first item has a specific hard-coded package name.
     * Otherwise, or if any step throws, for example when no child exists at pos, it shows a toast
     * instead.
     */
    public void clickGridItem(int pos) {
        try {
            if (apks.size() > 0 && TextUtils.equals(apks.get(0).getPackageName(), "com.tencent.mm")) {
                RecyclerView.ViewHolder viewHolder = gridView.getChildViewHolder(gridView.getChildAt(pos));
                viewHolder.itemView.performClick();
            } else {
                Toast.makeText(getActivity(),"可以免流量使用微信了",Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Toast.makeText(getActivity(),"可以免流量使用微信了",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the fragment and used for the delayed launch and list replacement tasks.
     * onDestroy clears it.
     */
    private final Handler handler = new Handler();
    private boolean isFristResume = true;
    private long lastClickTime = -1;

    public void onItemClick(final ViewHolder holder, final int position) {

        // Taps are refused with a toast until AppListManager has category names and category apps.
        if (!(AppListManager.getInstance().getCategoryNames().size() != 0 && AppListManager.getInstance().getAppsByCategory().size() != 0)) {
            Toast.makeText(getActivity(), "初始化中，请稍后..", Toast.LENGTH_SHORT).show();
            return;
        }

        // 点击的是更多
        if (apks.size() > 16 && position == 15) {
            Intent intent = new Intent(getActivity(), ApkClassifyActivity.class);
            intent.putExtra("classify_name", classify_name);
            intent.putExtra("page_index", pageIndex);
            startActivity(intent);
        } else {
            final AppItem item = apks.get(position);
            // Items in NONE may launch, install or download. The other statuses cancel, resume or
            // show a message.
            if (item.getStatus() == AppItem.DownloadStatus.NONE) {
                try {

                    // Package info from PluginManager means the app is already a plugin, so it is
                    // launched if the package manager gives it a launch intent.
                    PackageInfo packageInfo = PluginManager.getInstance().getPluginPackageInfo(item.getPackageName(), 0);
                    if (packageInfo != null) {
                        Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                        if (intent1 != null) {
                            // For two hard-coded package names, the host activity's contacts
                            // permission check runs first. This cast requires the host to be
                            // AppBoxHomeActivity.
                            if (TextUtils.equals(item.getPackageName(), "com.tencent.mm") || TextUtils.equals(item.getPackageName(), "com.tencent.mobileqq")) {
                                AppBoxHomeActivityPermissionsDispatcher.readContactsWithCheck((AppBoxHomeActivity) getActivity());
                            }
                            startLoadAnim(holder, packageInfo, item.getIconUrl(), position, item.getAppName());
                        } else {
                            Toast.makeText(getActivity(), "无法打开，没有LaunchIntent", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The cached APK is looked up as the app name plus ".apk" under
                        // AppBox_Cache on external storage.
                        String mCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AppBox_Cache";
                        String fileName = item.getAppName() + ".apk";
                        File f = new File(mCacheDir, fileName);
                        // An app name with separators or ".." could resolve outside the cache
                        // folder. Only a file that resolves inside it counts for the cached-file
                        // branches below.
                        final boolean inCacheDir = isInsideDir(new File(mCacheDir), f);

                        // 推广灌包 1：强推
                        if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_FORCE) && inCacheDir && f.exists()) {
                            AppInstallTracker.getInstance().installPlugin(item.getPackageName(), f.getAbsolutePath(), item.getApkUrl(), true);
                        }
                        // 推广灌包 2：普推
                        else if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_NORMAL) && inCacheDir && f.exists()) {
                            AppInstallTracker.getInstance().installPlugin(item.getPackageName(), f.getAbsolutePath(), item.getApkUrl(), true);
                        }
                        // 推广外包 1：已下载但未安装，调用系统安装
                        else if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_EXTERNAL) && (inCacheDir && f.exists()
                                && !AppListManager.isInstalled(item.getPackageName()))) {
                            // Records an event tag with the package name before the installer
                            // opens.
                            StatsReporter.reportCrash("install_tg_external", item.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The package-archive MIME type routes the file to the system package
                            // installer.
                            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                        // 推广外包 2:如果有外框APK并且已经装了，那么可以启动
                        else if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_EXTERNAL) && (AppListManager.isInstalled(item.getPackageName())) && AppFilter.isExternalInstalled(item.getPackageName())) {
                            StatsReporter.reportCrash("start_tg_external", item.getPackageName());
                            Intent intent1 = AppBoxApplication.getRootContext().getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                            if (intent1 != null) {
                                startActivity(intent1);
                            }

                        } else if (item.getPackageInfo() != null) {
                            if (TextUtils.equals(item.getPackageName(), "com.tencent.mm") || TextUtils.equals(item.getPackageName(), "com.tencent.mobileqq")) {
                                AppBoxHomeActivityPermissionsDispatcher.readContactsWithCheck((AppBoxHomeActivity) getActivity());
                            }

                            startLoadAnim(holder, item.getPackageInfo(), item.getIconUrl(), position, item.getAppName());
                        } else if (!StringUtils.isEmpty(item.getApkUrl())) {
                            // Off Wi-Fi, a confirmation dialog is shown, and the download starts
                            // only from its right button. Cancelling does nothing.
                            if (!NetworkUtils.isWifiConnected(getActivity())) {
                                DialogHelper.showLeftAndRightBtnDialog(getActivity(), null, "当前正在使用流量，确定继续下载？", "取消", "继续", R.drawable.download_apk,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                            }
                                        },
                                        new DialogHelper.DialogBtnClickListener() {
                                            @Override
                                            public void clickLeftBtn() {
                                            }

                                            @Override
                                            public void clickRightBtn() {
                                                if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_EXTERNAL)) {
                                                    // External-mode items are saved under the app-name
                                                    // file when that path is inside the cache, so a
                                                    // later tap finds the file. Other downloads are
                                                    // named by the current milliseconds, for example
                                                    // "1700000000000.apk".
                                                    AppInstallTracker.getInstance().startDownload(item.getPackageName(), item.getApkUrl(), inCacheDir ? fileName : System.currentTimeMillis() + ".apk", "page_" + pageIndex,
                                                            true);

                                                } else {
                                                    AppInstallTracker.getInstance().startDownload(item.getPackageName(), item.getApkUrl(), System.currentTimeMillis() + ".apk", "page_" + pageIndex,
                                                            true);

                                                }
                                            }
                                        });
                            } else {
                                if (!TextUtils.isEmpty(item.getTgId()) && StringUtils.isEqual(item.getTgMode(), AppFilter.MODE_EXTERNAL)) {
                                    AppInstallTracker.getInstance().startDownload(item.getPackageName(), item.getApkUrl(), inCacheDir ? fileName : System.currentTimeMillis() + ".apk", "page_" + pageIndex, true);
                                } else {
                                    AppInstallTracker.getInstance().startDownload(item.getPackageName(), item.getApkUrl(), System.currentTimeMillis() + ".apk", "page_" + pageIndex, true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getStatus() == AppItem.DownloadStatus.DOWNLOADING) {
                AppInstallTracker.getInstance().cancelDownload(item.getApkUrl());
            } else if (item.getStatus() == AppItem.DownloadStatus.DOWNLOADING_PAUSE) {
                AppInstallTracker.getInstance().resumeDownload(item.getApkUrl());
            } else if (item.getStatus() == AppItem.DownloadStatus.INSTALLING) {
                Toast.makeText(AppBoxApplication.getRootContext(), "导入中，请稍后", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator stops a sibling such as /x/AppBox_Cache2/a.apk from matching the base
     * /x/AppBox_Cache. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reports the launch, registers a launch task through the content provider, and checks whether
     * a plugin component matches the launch activity's process. If one does, the proxy activity
     * starts at once; otherwise the launch animation plays first.
     */
    private void startLoadAnim(final ViewHolder holder, final PackageInfo packageInfo, final String apk_icon_url, final int position, final String apkName) {
        final String packageName = packageInfo.packageName;
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "page_" + pageIndex + "_pos_" + position);
        StatisticsReporter.onEvent("start_launch_plugin", packageName, "", map);
        Bundle b = new Bundle();
        b.putString("packageName", packageInfo.packageName);
        b.putString("publicSrcDir", packageInfo.applicationInfo.publicSourceDir);

        // Sends the package name and source directory to the content provider method before any
        // activity is started.
        getActivity().getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.CoreContentProvider"), "method_add_launch_task", null, b);

        boolean plugin = false;
        try {

            // If there is no launch intent, the lookup throws, the exception is caught and plugin
            // stays false, so the animated path is taken.
            Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);

            ActivityInfo activityInfo = intent1.resolveActivityInfo(getActivity().getPackageManager(), 0);

            List<PluginManager.PluginInfo> pluginInfos = PluginManager.getInstance().getPluginComponents(packageName);
            for (PluginManager.PluginInfo pluginInfo : pluginInfos) {
                // A match means a plugin component already carries the launch activity's process
                // name.
                if (TextUtils.equals(pluginInfo.getPluginName(), activityInfo.processName)) {
                    plugin = true;
                    break;
                }
            }


        } catch (Exception e) {

        }

        // 启动Activity所在进程已有插件时直接启动，否则先播放启动动画
        if (plugin) {
            Intent intent = new Intent();
            intent.setAction("core.proxyactivity");
            intent.putExtra("from", "page_" + pageIndex + "_pos_" + position);
            intent.putExtra("packageName", packageName);
            intent.putExtra("publicSourceDir", packageInfo.applicationInfo.publicSourceDir);
            intent.putExtra("img_url", apk_icon_url);
            // Only the direct path sets the app_activities flag.
            intent.putExtra("app_activities", true);
            intent.putExtra("appName", apkName);
            startActivity(intent);
        } else {
            // 主界面的app启动动画，gif
            final ImageView icon = holder.apk_icon;
            final ImageView gif_anim = holder.gif_anim;
            final float curTranslationY = icon.getTranslationY();
            final int offset = getResources().getDimensionPixelSize(R.dimen.grid_item_anim_up_offset);
            // Raises the icon over one second from its current translation to -offset and holds
            // it. With a current value of 0 and an offset of 20 px, it goes 0, then -20, then -20.
            ObjectAnimator ani1 = ObjectAnimator.ofFloat(icon, "translationY", curTranslationY, -offset, curTranslationY - offset);
            ani1.setDuration(1000);
            ani1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // At start, the frame animation is shown and its frame durations are summed,
                    // so the launch waits one full pass. For example, 10 frames of 80 ms each
                    // delay it by 800 ms.
                    gif_anim.setVisibility(View.VISIBLE);
                    gif_anim.setImageResource(R.drawable.app_load_anim_1);
                    final AnimationDrawable ad = (AnimationDrawable) gif_anim.getDrawable();
                    ad.start();
                    int duration = 0;
                    for (int i = 0; i < ad.getNumberOfFrames(); i++) {
                        duration += ad.getDuration(i);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent();
                            intent.setAction("core.proxyactivity");
                            intent.putExtra("from", "page_" + pageIndex + "_pos_" + position);
                            intent.putExtra("packageName", packageName);
                            intent.putExtra("publicSourceDir", packageInfo.applicationInfo.publicSourceDir);
                            intent.putExtra("img_url", apk_icon_url);
                            intent.putExtra("appName", apkName);
                            startActivity(intent);

                            // After the launch intent is sent, the icon is hidden and returned to
                            // its starting translation with a 10 ms animation, so it is back in
                            // place when it shows again.
                            holder.apk_icon.setVisibility(View.INVISIBLE);
                            ObjectAnimator ani2 = ObjectAnimator.ofFloat(icon, "translationY", curTranslationY, offset, curTranslationY);
                            ani2.setDuration(10);
                            ani2.start();
                        }
                    }, duration);

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ani1.start();
        }
    }
}
