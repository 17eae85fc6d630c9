/*
 * Shows the apps of one category in a grid and reacts to taps and to download or install events
 * for those apps. onCreate takes the category name from the launching intent, loads its AppItem
 * list once and builds indexMap from package name to grid position. The activity listens to
 * AppInstallTracker only between onResume and onPause. Each callback finds the item through
 * indexMap and then sets its status, redraws its visible cell, or both. A tap on an idle item
 * launches, installs or downloads it; other states cancel, resume or just show a toast.
 */
package c.l.a.views;

import android.animation.Animator;
import IxdaLor.StatsReporter;
import IxdaLor.AppFilter;
import IxdaLor.AppItem;
import IxdaLor.AppListManager;
import IxdaLor.ImageLoader2;
import IxdaLor.NetworkUtils;
import IxdaLor.PluginManager2;
import IxdaLor.AppInstallTracker;
import IxdaLor.PluginManager;
import android.animation.ObjectAnimator;
import IxdaLor.StringUtils;
import IxdaLor.ViewHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.CoverView;
import c.l.a.views.customviews.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkClassifyActivity extends AppBoxBaseActivity implements AppInstallTracker.DownloadStateListener,
        AdapterView.OnItemClickListener {

    /**
     * Created in onCreate; onResume calls notifyDataSetChanged on it so every cell is rebuilt from
     * the current AppItem statuses.
     */
    private CardGirdAdapter cardGirdAdapter;

    private GridView apk_gird;

    private View btn_back;

    /**
     * Positions in this list are grid positions, and they are also the values stored in indexMap,
     * so both must change together.
     */
    private List<AppItem> apks = new ArrayList<>();

    private TextView classify_name_text;
    /**
     * Used both as the title text and as the key for AppListManager.getAppsInCategory.
     */
    private String classify_name;

    /**
     * Taken from the intent and defaults to -1; it only feeds source tags such as "page_3" or
     * "page_3_pos_5" (page 3, position 5), and gives "page_-1" when no extra was passed.
     */
    private int page_index = -1;

    /**
     * Maps package name to index in apks; every tracker callback ignores packages that are not
     * keys here.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apk_classify_activity);

        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        classify_name_text = (TextView) findViewById(R.id.title);
        classify_name = getIntent().getStringExtra("classify_name");
        page_index = getIntent().getIntExtra("page_index", -1);
        classify_name_text.setText(classify_name);
        apk_gird = (GridView) findViewById(R.id.apk_gird);

        // Fetched once per onCreate; later changes to the category are not reloaded here.
        apks = AppListManager.getInstance().getAppsInCategory(classify_name);
        indexMap = new HashMap<String, Integer>();
        // Null entries get no key; if a package appears twice, the later position overwrites the
        // earlier one because put replaces the value.
        for (int i = 0; i < apks.size(); i++) {
            AppItem app = apks.get(i);
            if (app != null) {
                indexMap.put(app.getPackageName(), i);
            }
        }

        cardGirdAdapter = new CardGirdAdapter();
        apk_gird.setOnItemClickListener(this);
        apk_gird.setAdapter(cardGirdAdapter);
        cardGirdAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so tracker callbacks only reach this activity while
        // it is in the foreground.
        AppInstallTracker.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppInstallTracker.getInstance().addListener(this);
        if (cardGirdAdapter != null)
            cardGirdAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onStartDownload(String packageName, String downloadUrl, boolean downloading) {
        if (indexMap.containsKey(packageName)) {
            if (downloading) {
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.DOWNLOADING, false);
            } else {
                AppItem app = apks.get(indexMap.get(packageName));
                app.setStatus(AppItem.DownloadStatus.DOWNLOADING);
            }
        }
    }

    @Override
    public void onProgressChanged(String packageName, int progress, String downloadUrl, boolean downloading) {

        if (indexMap.containsKey(packageName)) {
            if (downloading) {
                updateItemDownloadProgress(indexMap.get(packageName), progress);
            } else {
                AppItem app = apks.get(indexMap.get(packageName));
                app.setStatus(AppItem.DownloadStatus.DOWNLOADING);
            }
        }
    }

    @Override
    public void onCompleted(String packageName, String downloadUrl, boolean downloading) {
        if (indexMap.containsKey(packageName)) {
            if (downloading) {
                updateItemDownloadProgress(indexMap.get(packageName), 75);
            } else {
                AppItem app = apks.get(indexMap.get(packageName));
                app.setStatus(AppItem.DownloadStatus.NONE);
            }
        }
    }

    @Override
    public void onInstalling(String packageName, String downloadUrl, boolean downloading) {
        if (indexMap.containsKey(packageName)) {
            updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.INSTALLING, downloading);
        }
    }

    @Override
    public void onInstallSucceed(final String packageName, final String path) {
        if (indexMap.containsKey(packageName)) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.NONE, false);
                        Toast.makeText(ApkClassifyActivity.this, "导入成功", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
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

    @Override
    public void onDownloadPaused(String packageName, String downloadUrl, boolean downloading) {
        if (indexMap.containsKey(packageName)) {
            if (downloading)
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.DOWNLOADING_PAUSE, false);
        }
    }

    @Override
    public void onActionWaiting(String packageName, String downloadUrl, boolean downloading) {
        if (indexMap.containsKey(packageName)) {
            if (downloading) {
                updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.WAITING, false);
            } else {
                AppItem app = apks.get(indexMap.get(packageName));
                app.setStatus(AppItem.DownloadStatus.WAITING);
            }
        }
    }

    @Override
    public void onClearState(final String packageName) {
        if (indexMap.containsKey(packageName)) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItemState(indexMap.get(packageName), AppItem.DownloadStatus.NONE, false);
                        AppItem app = apks.get(indexMap.get(packageName));
                        app.setStatus(AppItem.DownloadStatus.NONE);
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

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final AppItem app = apks.get(position);
        if (app.getStatus() == AppItem.DownloadStatus.NONE) {
            try {
                // A non-null result means the plugin manager already holds this package. It is
                // launched only if the system package manager also returns a launch intent for
                // that package name.
                PackageInfo pluginPkgInfo = PluginManager2.getInstance().getPluginPackageInfo(
                        app.getPackageName(), 0);
                if (pluginPkgInfo != null) {
                    if (getPackageManager().getLaunchIntentForPackage(pluginPkgInfo.packageName) != null) {
                        final PackageInfo info = pluginPkgInfo;
                        final GridItemHolder holder = (GridItemHolder) view.getTag();
                        startLoadAnim(holder, info, app.getIconUrl(), position, app.getAppName());
                    } else {
                        Toast.makeText(this, "无法打开，没有LaunchIntent", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // String.valueOf turns a null name into "null", and getName keeps only the
                    // last path segment, so an app named "Foo" gives "Foo.apk" under the
                    // AppBox_Cache folder of external storage.
                    final String apkName = new File(String.valueOf(app.getAppName())).getName() + ".apk";
                    String APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "AppBox_Cache";
                    File downloadFile = new File(APK_PATH, apkName);

                    // These branches need a non-empty tg id. FORCE and NORMAL modes install the
                    // cached file as a plugin. EXTERNAL mode hands an uninstalled cached file to
                    // the system installer via ACTION_VIEW with the APK MIME type. It launches the
                    // app when it is installed and AppFilter reports it as externally installed.
                    // Anything else falls through to the final else.
                    if (!TextUtils.isEmpty(app.getTgId()) && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_FORCE)
                            && downloadFile.exists()) {
                        AppInstallTracker.getInstance().installPlugin(app.getPackageName(),
                                downloadFile.getAbsolutePath(), app.getApkUrl(), true);
                    } else if (!TextUtils.isEmpty(app.getTgId())
                            && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_NORMAL) && downloadFile.exists()) {
                        AppInstallTracker.getInstance().installPlugin(app.getPackageName(),
                                downloadFile.getAbsolutePath(), app.getApkUrl(), true);
                    } else if (!TextUtils.isEmpty(app.getTgId())
                            && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_EXTERNAL) && downloadFile.exists()
                            && !AppListManager.isInstalled(app.getPackageName())) {

                        StatsReporter.reportCrash("install_tg_external", app.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(app.getTgId())
                            && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_EXTERNAL)
                            && AppListManager.isInstalled(app.getPackageName())
                            && AppFilter.isExternalInstalled(app.getPackageName())) {
                        StatsReporter.reportCrash("start_tg_external", app.getPackageName());
                        // A null launch intent means the tap silently does nothing.
                        Intent intent = AppBoxApplication.getRootContext().getPackageManager()
                                .getLaunchIntentForPackage(app.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {

                        // An item that already carries a PackageInfo is launched through the
                        // animation path, not downloaded.
                        if (app.getPackageInfo() != null) {
                            final PackageInfo info = app.getPackageInfo();
                            final GridItemHolder holder = (GridItemHolder) view.getTag();
                            startLoadAnim(holder, info, app.getIconUrl(), position, app.getAppName());
                        } else if (!StringUtils.isEmpty(app.getApkUrl())) {
                            // Off Wi-Fi, a confirmation dialog is shown and the download starts
                            // only from its right button; dismissing it or pressing the left
                            // button does nothing.
                            if (!NetworkUtils.isWifiConnected(ApkClassifyActivity.this)) {
                                // 创建建对话框
                                DialogHelper.showLeftAndRightBtnDialog(ApkClassifyActivity.this, null,
                                        "当前正在使用流量，确定继续下载？", "取消", "继续", R.drawable.download_apk,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }, new DialogHelper.DialogBtnClickListener() {

                                            public void clickLeftBtn() {

                                            }

                                            public void clickRightBtn() {
                                                if (!TextUtils.isEmpty(app.getTgId())
                                                        && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_EXTERNAL)) {
                                                    // EXTERNAL mode saves the file as apkName, the same
                                                    // name checked in AppBox_Cache above, so a later tap
                                                    // finds it. The other branch names the file from the
                                                    // current time in milliseconds, which that cache
                                                    // check does not match.
                                                    AppInstallTracker.getInstance().startDownload(
                                                            app.getPackageName(), app.getApkUrl(), apkName,
                                                            "page_" + page_index, true);
                                                } else {
                                                    AppInstallTracker.getInstance().startDownload(
                                                            app.getPackageName(), app.getApkUrl(),
                                                            System.currentTimeMillis() + ".apk", "page_" + page_index, true);
                                                }
                                            }
                                        });
                            } else {
                                if (!TextUtils.isEmpty(app.getTgId())
                                        && StringUtils.isEqual(app.getTgMode(), AppFilter.MODE_EXTERNAL)) {
                                    AppInstallTracker.getInstance().startDownload(app.getPackageName(),
                                            app.getApkUrl(), apkName, "page_" + page_index, true);
                                } else {
                                    AppInstallTracker.getInstance().startDownload(app.getPackageName(),
                                            app.getApkUrl(), System.currentTimeMillis() + ".apk", "page_" + page_index,
                                            true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the idle branch, including a null holder cast or a failed
                // plugin lookup, is printed and the tap is dropped.
                e.printStackTrace();
            }
        } else if (app.getStatus() == AppItem.DownloadStatus.DOWNLOADING) {
            // Both cancel and resume are keyed by the APK URL, not the package name.
            AppInstallTracker.getInstance().cancelDownload(app.getApkUrl());
        } else if (app.getStatus() == AppItem.DownloadStatus.DOWNLOADING_PAUSE) {
            AppInstallTracker.getInstance().resumeDownload(app.getApkUrl());
        } else if (app.getStatus() == AppItem.DownloadStatus.INSTALLING) {
            Toast.makeText(AppBoxApplication.getRootContext(), "导入中，请稍后", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a launch event and asks CoreContentProvider through call() to add a launch task for
     * the package. It then launches either directly or after an icon animation. position and
     * page_index form the "from" tag passed to the proxy activity.
     */
    private void startLoadAnim(final GridItemHolder holder, final PackageInfo info, final String apk_icon_url,
                               final int position, final String apkName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "page_" + page_index + "_pos_" + position);
        StatsReporter.reportEventAll("start_launch_plugin", info.packageName, "", params);

        String packageName = info.packageName;

        Bundle bundle = new Bundle();
        bundle.putString("packageName", info.packageName);
        bundle.putString("publicSrcDir", info.applicationInfo.publicSourceDir);
        getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.CoreContentProvider"),
                "method_add_launch_task", null, bundle);

        try {
            // If the system has no launch intent, this chained call throws and the catch below
            // sends control to the animation path.
            ActivityInfo mainActivityInfo = getPackageManager().getLaunchIntentForPackage(packageName)
                    .resolveActivityInfo(getPackageManager(), 0);
            List<PluginManager.PluginInfo> plugins = PluginManager2.getInstance().getPluginComponents(
                    packageName);
            for (PluginManager.PluginInfo pluginInfo : plugins) {
                // A plugin component whose path equals the main activity's process name gets the
                // proxy activity started at once with app_activities set, and the return skips the
                // animation.
                if (TextUtils.equals(pluginInfo.getPluginPath(), mainActivityInfo.processName)) {
                    Intent intent = new Intent();
                    intent.setAction("core.proxyactivity");
                    intent.putExtra("from", "page_" + page_index + "_pos_" + position);
                    intent.putExtra("packageName", info.packageName);
                    intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
                    intent.putExtra("img_url", apk_icon_url);
                    intent.putExtra("app_activities", true);
                    intent.putExtra("appName", apkName);
                    startActivity(intent);// 打开插件
                    return;
                }
            }
        } catch (Exception e) {
        }

        final ImageView apk_icon = holder.apk_icon;
        final ImageView gif_anim = holder.gif_anim;

        // The keyframes are current, -offset and current - offset over 1000 ms. With current 0 and
        // offset 20 that is 0, -20, -20, so the icon rises by offset and stays there.
        final float curTranslationY = apk_icon.getTranslationY();
        final int offset = getResources().getDimensionPixelSize(R.dimen.grid_item_anim_up_offset);
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(apk_icon, "translationY",
                new float[]{curTranslationY, -offset, curTranslationY - offset});
        animator0.setDuration(1000);
        animator0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The launch is timed by the frame animation, not by the end of the translation;
                // the cast requires app_load_anim_1 to be an AnimationDrawable.
                gif_anim.setVisibility(View.VISIBLE);
                gif_anim.setImageResource(R.drawable.app_load_anim_1);
                AnimationDrawable frameAnimation = (AnimationDrawable) gif_anim.getDrawable();
                frameAnimation.start();

                // Sums every frame's duration; three frames of 100 ms give a delay of 300 ms
                // before the proxy activity starts.
                int totalDuration = 0;
                for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
                    totalDuration += frameAnimation.getDuration(i);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("core.proxyactivity");
                        intent.putExtra("from", "page_" + page_index + "_pos_" + position);
                        intent.putExtra("packageName", info.packageName);
                        intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
                        intent.putExtra("img_url", apk_icon_url);
                        intent.putExtra("appName", apkName);
                        startActivity(intent);// 打开插件
                        // The icon is hidden and snapped back with a 10 ms animator through
                        // current, offset, current; getView makes it visible again on the next
                        // bind.
                        holder.apk_icon.setVisibility(View.INVISIBLE);
                        ObjectAnimator animator0 = ObjectAnimator.ofFloat(apk_icon, "translationY",
                                new float[]{curTranslationY, offset, curTranslationY});
                        animator0.setDuration(10);
                        animator0.start();
                    }
                }, totalDuration);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

        });
        animator0.start();

    }

    /**
     * Always stores the status on the AppItem, but redraws only a visible cell. The child index is
     * the list index minus the first visible position: index 10 with first 8 gives child 2.
     * getChildAt returns null for an off-screen index, so only the model changes then.
     */
    private void updateItemState(int index, AppItem.DownloadStatus status, boolean installing) {
        final AppItem app = apks.get(index);
        int first = apk_gird.getFirstVisiblePosition();
        View view = apk_gird.getChildAt(index - first);
        app.setStatus(status);
        if (view != null) {
            GridItemHolder holder = (GridItemHolder) view.getTag();
            String name = "";
            switch (status) {
                // NONE fills the cover to 100, INSTALLING sets 75 and WAITING sets 0; the two
                // download states resume or pause the CoverView's loading display instead of
                // setting progress.
                case NONE:
                    name = app.getAppName();
                    holder.apk_icon.setProgress(100);
                    holder.apk_icon.invalidate();

                    break;
                case DOWNLOADING:
                    name = getString(R.string.downloading);
                    holder.apk_icon.resumeLoading();
                    break;
                case DOWNLOADING_PAUSE:
                    name = getString(R.string.pause);
                    holder.apk_icon.pauseLoading();
                    break;
                case INSTALLING:
                    name = getString(R.string.installing);
                    holder.apk_icon.setProgress(75);
                    break;
                case WAITING:
                    name = getString(R.string.waiting);
                    holder.apk_icon.setProgress(0);
                    break;
            }
            holder.apk_name.setText(name);
            apk_gird.invalidate();
        }
    }

    /**
     * Uses the same visible-child mapping as updateItemState; an off-screen index changes nothing,
     * and nothing is saved on the AppItem.
     */
    public void updateItemDownloadProgress(int index, int progress) {
        if (apk_gird == null) {
            return;
        }

        int first = apk_gird.getFirstVisiblePosition();
        View view = apk_gird.getChildAt(index - first);
        if (view != null) {
            GridItemHolder holder = (GridItemHolder) view.getTag();
            try {
                holder.apk_icon.setProgress(progress);
            } catch (Exception e) {

            }
            apk_gird.invalidate();
        }
    }

    // Grid adapter; each row is a quarter of the usable width tall
    class CardGirdAdapter extends BaseAdapter {

        /**
         * Count, items and ids come straight from apks, so the id of an item is its position.
         */
        @Override
        public int getCount() {
            return apks.size();
        }

        @Override
        public Object getItem(int position) {
            return apks.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view and holder are inflated on every call, so the tag read below always
            // holds the holder just created.
            convertView = getLayoutInflater().inflate(R.layout.apk_grid_item, null);
            GridItemHolder gridItemHolder = new GridItemHolder(convertView);
            convertView.setTag(gridItemHolder);

            // Row height is the display width minus twice the margin, divided by 4 with integer
            // division, plus 15. For example, 1080 px with a 20 px margin gives 1040 / 4 + 15 =
            // 275 px.
            int gridWidth = getWindowManager().getDefaultDisplay().getWidth();// 中间部分尺寸
            gridWidth -= getResources().getDimensionPixelSize(R.dimen.home_grid_top_margin) * 2;

            int itemWidth = gridWidth / 4;
            itemWidth += 15;

            final GridItemHolder holder = (GridItemHolder) convertView.getTag();

            final AppItem app = apks.get(position);
            // With no icon URL the AppItem's own drawable is used; otherwise ImageLoader2 loads
            // the URL with app_default_icon as the fallback resource.
            if (StringUtils.isEmpty(app.getIconUrl())) {
                holder.apk_icon.setImageDrawable(app.getIcon());
            } else {
                ImageLoader2.loadUrlImage(holder.apk_icon, app.getIconUrl(), R.drawable.app_default_icon);
            }

            String name = null;
            // NONE shows the app name and the other states show a status string. Here INSTALLING
            // sets progress 0, while updateItemState sets 75 for the same state.
            switch (app.getStatus()) {
                case NONE:
                    name = app.getAppName();
                    break;
                case DOWNLOADING:
                    name = getString(R.string.downloading);
                    holder.apk_icon.resumeLoading();
                    break;
                case DOWNLOADING_PAUSE:
                    name = getString(R.string.pause);
                    holder.apk_icon.pauseLoading();
                    break;
                case INSTALLING:
                    name = getString(R.string.installing);
                    holder.apk_icon.setProgress(0);
                    break;
                case WAITING:
                    name = getString(R.string.waiting);
                    holder.apk_icon.setProgress(0);
                    break;
                default:
                    name = "";
                    break;
            }

            holder.apk_name.setText(name);
            // Undoes what the launch animation leaves behind: the hidden icon and the visible
            // frame animation.
            holder.apk_icon.setVisibility(View.VISIBLE);
            holder.gif_anim.setVisibility(View.GONE);

            // The height applies to item_content, so each cell is itemWidth pixels tall and as
            // wide as its column.
            AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    itemWidth);
            holder.item_content.setLayoutParams(mParams);
            return convertView;
        }
    }

    // View holder for a grid item
    class GridItemHolder {
        /**
         * Shows the icon and a progress cover; the code drives it through setProgress,
         * resumeLoading and pauseLoading.
         */
        CoverView apk_icon;
        TextView apk_name;
        View icon_content;
        LinearLayout item_content;
        ImageView gif_anim;

        /**
         * Looks up every child view once per inflated cell and gives item_content the ripple
         * background through ViewHelper.
         */
        public GridItemHolder(View convertView) {
            this.apk_icon = (CoverView) convertView.findViewById(R.id.apk_icon);
            this.apk_name = (TextView) convertView.findViewById(R.id.apk_name);
            this.icon_content = convertView.findViewById(R.id.icon_content);
            this.item_content = (LinearLayout) convertView.findViewById(R.id.item_content);
            ViewHelper.setBackgroundSafely(this.item_content, R.drawable.ripple_bg);
            this.gif_anim = (ImageView) convertView.findViewById(R.id.gif_anim);
        }

    }

}
