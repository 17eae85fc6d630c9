/*
 * Shows a list of apps in one of two modes, chosen by the page-type argument. In the system mode
 * it lists packages from InstalledPackages that PluginManager2.isPluginPackage accepts, and offers
 * to import each one and then uninstall it. In the other mode it lists packages installed through
 * PluginManager2 together with storage totals. onCreate and each later onResume rebuild appList,
 * sort it, swap it in whole, and start a background thread that fills in sizes and posts
 * single-row refreshes to the main thread. The adapter binds rows straight from appList, and a
 * receiver registered in onCreate finishes an import by starting the uninstall of the original.
 */
package c.l.a.views;

import IxdaLor.InstalledApp;
import IxdaLor.PluginInstaller;
import IxdaLor.StatisticsReporter;
import IxdaLor.ImageLoader2;
import IxdaLor.PluginStorage;
import IxdaLor.RecentAppCleaner;
import IxdaLor.ToastUtils;
import IxdaLor.FileSizeUtil;
import IxdaLor.InstalledPackages;
import IxdaLor.PluginManager2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppManagerListFragment extends AppBoxBaseFragment {


    /**
     * Argument key under which newInstances stores the page type; onCreate reads it back to choose
     * between the two list modes.
     */
    public static final String page_type = "page_type";
    public static final String type_system_app = "type_system_app";//手机应用
    public static final String type_appbox_app = "type_appbox_app";//已导入应用

    private RecyclerView recyclerView;
    private View empty_view;
    private View contentView;
    private Dialog uninstall_dialog;
    private String type;
    private AppListAdapter appListAdapter;
    private PluginPackageAddReceiver pluginPackageAddReceiver;
    /**
     * Volatile because background size threads read it while the main thread replaces it with a
     * new list; it is swapped whole, never edited in place, so a thread can compare its snapshot
     * against it.
     */
    private volatile List<InstalledApp> appList = new ArrayList<>();

    /**
     * Formatted storage totals shown in the header row of the non-system mode; they stay "..."
     * until the background thread in updatePluginAppList replaces them.
     */
    private String dataSizeAppBox = "...";
    private String dataSizeOthers = "...";

    /**
     * Lets onResume skip the first reload, because onCreate has already built the list just
     * before.
     */
    private boolean isFirstResume = true;

    /**
     * Putting the type into the arguments Bundle, rather than a field, means Android hands it back
     * to onCreate when it recreates the fragment.
     */
    public static AppManagerListFragment newInstances(String type) {
        AppManagerListFragment fragment = new AppManagerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(page_type, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(page_type);
        }
        // Any exception during the first load is swallowed here, so the fragment still registers
        // its receiver even if loading fails.
        try {
            if (TextUtils.equals(type, type_system_app)) {
                updateSystemAppList(true);
            } else if (TextUtils.equals(type, type_appbox_app)) {
                updatePluginAppList();
            }
        } catch (Exception e) {
        }
        // The filter needs both the custom action and the "package" data scheme, so only
        // broadcasts whose data URI uses that scheme are delivered.
        pluginPackageAddReceiver = new PluginPackageAddReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("c.l.a.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        if (getActivity() != null) {
            getActivity().registerReceiver(pluginPackageAddReceiver, intentFilter);

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Unregisters only if the activity is still attached, matching the guarded register
            // call in onCreate.
            getActivity().unregisterReceiver(pluginPackageAddReceiver);
        }
    }


    /**
     * Linear scan of the current appList by package name; it returns -1 when nothing matches or
     * the scan throws, and onImportSucceed's bounds check then ignores that -1.
     */
    private int getPositionByPackageName(String packageName) {
        try {
            for (int i = 0; i < appList.size(); i++) {
                if (TextUtils.equals(packageName, appList.get(i).getPkgName())) {
                    return i;
                }
            }
        } catch (Exception e) {
        }

        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume after the first, so apps imported or uninstalled while
            // another screen was in front are picked up.
            if (!isFirstResume) {
                if (TextUtils.equals(type, type_system_app)) {
                    updateSystemAppList(true);
                } else if (TextUtils.equals(type, type_appbox_app)) {
                    updatePluginAppList();
                }
            }
        } catch (Exception e) {
        }
        isFirstResume = false;
    }

    /**
     * Builds the system-mode list from InstalledPackages, keeping only packages that
     * PluginManager2.isPluginPackage accepts and that InstalledApp.fromPackageInfo turns into an
     * entry; isLoadSize decides whether sizes are fetched in the background.
     */
    private void updateSystemAppList(boolean isLoadSize) {


        final List<PackageInfo> allPackageInfoList = InstalledPackages.getInstance().getAllPackageInfos();
        List<InstalledApp> tmpList = new ArrayList<>();
        for (PackageInfo info : allPackageInfoList) {
            String pkgName = info.packageName;
            try {
                if (PluginManager2.getInstance().isPluginPackage(pkgName)) {
                    InstalledApp entry = InstalledApp.fromPackageInfo(info);
                    // 数据非法的，忽略掉
                    if (entry != null) {
                        tmpList.add(entry);
                    }
                }
            } catch (Exception e) {
            }

            final ArrayList<String> listRunningPackages = RecentAppCleaner.getRecentPackages();

            // Ordering: a locked entry goes before an enabled one, then entries not in the recent
            // list go before recent ones. Among recent ones, the package with the lower index in
            // the recent list sorts later. For recent list [A, B], compare(A, B) sees 0 < 1 and
            // returns 1, so B comes before A.
            Collections.sort(tmpList, new Comparator<InstalledApp>() {

                @Override
                public int compare(InstalledApp sourceEntry, InstalledApp targetEntry) {
                    if (sourceEntry.isLocked() && targetEntry.isEnabled()) {
                        return -1;
                    } else if (sourceEntry.isEnabled() && targetEntry.isLocked()) {
                        return 1;
                    } else {
                        if (listRunningPackages.contains(sourceEntry.getPkgName()) && listRunningPackages.contains(targetEntry.getPkgName())) {
                            return listRunningPackages.indexOf(sourceEntry.getPkgName()) < listRunningPackages.indexOf(targetEntry.getPkgName()) ? 1 : -1;
                        } else if (!listRunningPackages.contains(sourceEntry.getPkgName()) && listRunningPackages.contains(targetEntry.getPkgName())) {
                            return -1;
                        } else if (listRunningPackages.contains(sourceEntry.getPkgName()) && !listRunningPackages.contains(targetEntry.getPkgName())) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            appList = tmpList;
        }

        //计算应用大小
        if (isLoadSize) {
            // The worker takes its own snapshot of appList. Only entries whose icon-URL field is
            // still empty are queried, and that field doubles as the slot for the formatted size
            // text, so sizes already known are not asked for again.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final List<InstalledApp> list = appList;
                    for (int i = 0; i < list.size(); i++) {
                        // Re-checks the bound inside the loop before reading the snapshot entry.
                        if (i < list.size()) {
                            final InstalledApp info = list.get(i);
                            if (TextUtils.isEmpty(info.getIconUrl())) {

                                final String packageName = info.getPkgName();
                                final int currentPos = i;
                                IPackageStatsObserver.Stub obs = new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                                        try {
                                            if (pStats != null && succeeded) {
                                                // Sums the code, data and cache sizes, both internal
                                                // and external, plus external media. The total is
                                                // formatted and stored in the entry's icon-URL
                                                // field, which onBindViewHolder shows as the size.
                                                long totalSize = pStats.dataSize + pStats.codeSize + pStats.cacheSize + pStats.externalCodeSize + pStats.externalDataSize + pStats.externalCacheSize + pStats.externalMediaSize;
                                                info.setIconUrl(FileSizeUtil.formatSize(totalSize));
                                                // Refreshes the row only while appList is still the
                                                // same list object; if a reload has swapped in a new
                                                // list, currentPos may point at a different app.
                                                if (appList == list) {
                                                    refreshItem(currentPos);
                                                }

                                            } else {
                                                // Marks the entry so onBindViewHolder hides its size
                                                // text instead of showing the placeholder for ever.
                                                info.setIconUrl("not_found");
                                                if (appList == list) {
                                                    refreshItem(currentPos);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                    }
                                };
                                PackageManager mPm = PluginManager2.getInstance().getPackageManager();
                                try {
                                    //反射调用PackageManager.getPackageSizeInfo(String,IpackageStatsObserver)内的Observer并调用
                                    final Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                    getPackageSizeInfo.invoke(mPm, packageName, obs);
                                    continue;
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Calls the observer directly with a failed result, so the row
                                    // is still marked "not_found" when the reflective call is
                                    // unavailable.
                                    obs.onGetStatsCompleted(null, false);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    }
                }

            }).start();
        }

        // Runs right away on the caller's thread, before any size result arrives, so rows first
        // show the "calculating" placeholder.
        refreshUiContent();

    }

    /**
     * Builds the list for the non-system mode from PluginManager2's installed packages. It keeps
     * an entry only if its package is in RecentAppCleaner's recent list or isInFeed() is true,
     * then sorts with the same recency rule as the system mode but with no locked/enabled step.
     */
    private void updatePluginAppList() {
        try {
            List<InstalledApp> temAppList = new ArrayList<>();

            List<PackageInfo> installedPackages = PluginManager2.getInstance().getInstalledPackages(0);
            String msg1 = "updatePluginAppList getInstalledPackages : " + installedPackages.toString();
            final ArrayList<String> listRunningPackages = RecentAppCleaner.getRecentPackages();
            for (PackageInfo info : installedPackages) {
                InstalledApp entry = InstalledApp.fromPackageInfo(info);
                if (entry != null) {
                    if (RecentAppCleaner.getRecentPackages().contains(entry.getPkgName()) || entry.isInFeed()) {
                        temAppList.add(entry);
                    }
                }
            }
            Collections.sort(temAppList, new Comparator<InstalledApp>() {

                @Override
                public int compare(InstalledApp sourceEntry, InstalledApp targetEntry) {
                    if (listRunningPackages.contains(sourceEntry.getPkgName()) && listRunningPackages.contains(targetEntry.getPkgName())) {
                        return listRunningPackages.indexOf(sourceEntry.getPkgName()) < listRunningPackages.indexOf(targetEntry.getPkgName()) ? 1 : -1;
                    } else if (!listRunningPackages.contains(sourceEntry.getPkgName()) && listRunningPackages.contains(targetEntry.getPkgName())) {
                        return -1;
                    } else if (listRunningPackages.contains(sourceEntry.getPkgName()) && !listRunningPackages.contains(targetEntry.getPkgName())) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            appList = temAppList;
            //计算应用大小
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long allDataSize = PluginStorage.getAppDataSize();
                    dataSizeAppBox = FileSizeUtil.formatSize(allDataSize);
                    long allAppSize = 0;
                    final List<InstalledApp> list = appList;
                    for (int i = 0; i < list.size(); i++) {
                        InstalledApp info = list.get(i);
                        PluginStorage.PluginStorageInfo storageInfo = PluginStorage.getPluginStorageInfo(info.getPkgName());
                        allAppSize += storageInfo.getTotalSize();
                        info.setIconUrl(FileSizeUtil.formatSize(storageInfo.getTotalSize()));
                        info.setMd5(FileSizeUtil.formatSize(storageInfo.getPluginDataSize() + storageInfo.getSdcardSize()));
                        refreshItem(i);
                    }
                    dataSizeOthers = FileSizeUtil.formatSize(allAppSize);
                    // Rebinds row 0 once more after the totals are known, because only row 0 draws
                    // the header that shows dataSizeOthers and dataSizeAppBox.
                    if (list.size() > 0) {
                        refreshItem(0);
                    }
                }
            }).start();

            refreshUiContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound to the main looper so that background size threads and install callbacks can post
     * adapter updates onto the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Safe to call from any thread. It checks the position against the current list size before
     * posting, and the adapter call itself runs on the main thread.
     */
    private void refreshItem(final int pos) {

        if (appList.size() > pos) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (appListAdapter != null) {
                            appListAdapter.notifyItemChanged(pos);

                        }
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    /**
     * 刷新列表，并判断是否要显示那个空界面
     */
    private void refreshUiContent() {
        // Needs empty_view and recyclerView, which exist only after onCreateView; a call before
        // that throws into the caller's try/catch.
        if (appListAdapter!=null){
            appListAdapter.notifyDataSetChanged();
        }
        if (appList.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // An empty system-mode list makes the hosting AppManagerActivity switch to page 1.
            if (TextUtils.equals(type_system_app, type)) {
                ((AppManagerActivity) getActivity()).setPage(1);
            }
        } else {
            empty_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_app_manager_list_fragment, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.list_content);
        empty_view = contentView.findViewById(R.id.empty_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        appListAdapter = new AppListAdapter();
        recyclerView.setAdapter(appListAdapter);
        // Shows the list that onCreate may already have loaded before the views existed.
        refreshUiContent();
        return contentView;
    }


    /**
     * Starts a plugin install of the app's APK under the "install_system_plugin" tag and shows a
     * blocking dialog. The uninstall of the original is not started here; it follows when the
     * receiver gets the package-added broadcast and calls onImportSucceed.
     */
    private void importAndUnInstall(final InstalledApp info, final int position) {
        PluginInstaller.normalInstall(info.getApkPath(), "install_system_plugin", new PluginInstaller.InstallCallback() {

            @Override
            public void onInstallSucceed(String pkgName) {

                // Install callbacks may arrive off the main thread, so the dialog is dismissed
                // through the main-thread handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (uninstall_dialog != null && uninstall_dialog.isShowing()) {
                                uninstall_dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }

            @Override
            public void onInstallFailed(final int code) {
                // On failure it shows the error code in a toast and rebinds the row.
                // PluginInstaller.isInstalling then decides whether the row still shows the
                // importing state.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ToastUtils.show(getActivity(), "导入失败, code = " + code, Toast.LENGTH_SHORT);
                            appListAdapter.notifyItemChanged(position);
                            if (uninstall_dialog != null && uninstall_dialog.isShowing()) {
                                uninstall_dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        // Rebinds the row right after starting the install, so onBindViewHolder sees
        // PluginInstaller.isInstalling and shows the grey "importing" button.
        appListAdapter.notifyItemChanged(position);
        uninstall_dialog = DialogUtil.getDialogUninstall(getActivity(), info.getAppLabel(), new DialogUtil.OnSingleBtnClickListener() {

            @Override
            public void onSingleBtnClick() {
                uninstall_dialog.dismiss();
            }
        });
        uninstall_dialog.show();
        StatisticsReporter.onEvent("appmanager_click_import_and_uninstall_system_app", info.getPkgName());
    }

    /**
     * Opens the system uninstall screen with ACTION_DELETE and a "package:" URI. It does nothing
     * if the fragment is detached.
     */
    private void uninstallPackage(final String packageName) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // For this one package name a confirmation dialog warns about data loss first. The
        // uninstall screen opens and the statistics event is sent only if the user presses the
        // right-hand button.
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
            DialogHelper.showLeftAndRightBtnDialog(activity, null, "卸载微信可能造成聊天记录等数据丢失和重新登录，确定继续么？", "取消", "继续", R.drawable.toast_logo_img, null, new DialogHelper.DialogBtnClickListener() {

                @Override
                public void clickRightBtn() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                    StatisticsReporter.onEvent("appmanager_click_uninstall_system_app", packageName);

                }

                @Override
                public void clickLeftBtn() {
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
            StatisticsReporter.onEvent("appmanager_click_uninstall_system_app", packageName);
        }

    }

    /**
     * Runs only for a position inside the current list. It marks the entry disabled, so the row's
     * action becomes plain uninstall, and then starts the uninstall of the original package.
     */
    private void onImportSucceed(final int position, String pkgName) {
        if (position < appList.size() && position >= 0) {
            try {
                appList.get(position).setEnabled(false);
                ToastUtils.show(getActivity(), "导入成功", Toast.LENGTH_SHORT);
                appListAdapter.notifyItemChanged(position);
                uninstallPackage(pkgName);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected String getPageId() {
        return null;
    }

    /**
     * Binds rows straight from appList, which refreshItem and refreshUiContent notify it about
     * after each change.
     */
    class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.view_app_manager_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {
            final InstalledApp appManagerListEntry = appList.get(position);
            holder.app_name.setText(appList.get(position).getAppLabel());
            ImageLoader2.loadImage(holder.app_icon, appList.get(position).getIconPath(), R.drawable.app_default_icon);
            int uninstallTextId = R.string.uninstall;
            // Only row 0 shows the header. The system mode shows the app count; the other mode
            // shows the count, dataSizeOthers and dataSizeAppBox, with the numbers coloured by
            // inline HTML.
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
                if (TextUtils.equals(type_system_app, type)) {
                    String appNumText = "<font color=#f5a219>" + appList.size() + "</font>";
                    String headerText = String.format(getString(R.string.app_manager_list_header_text_system), appNumText);
                    holder.header_text1.setText(Html.fromHtml(headerText));
                    holder.header_text2.setText(getString(R.string.app_manager_list_header_text_system_2));
                    holder.action.setText(getString(R.string.import_and_uninstall));
                    holder.duplicate_tag.setVisibility(View.VISIBLE);
                } else {
                    String appNumText = "<font color=#f5a219>" + appList.size() + "</font>";
                    String dataSizeText = "<font color=#f5a219>" + dataSizeOthers + "</font>";
                    String headerText = String.format(getString(R.string.app_manager_list_header_text_appbox), appNumText, dataSizeText);
                    holder.header_text1.setText(Html.fromHtml(headerText));
                    holder.header_text2.setText(String.format(getString(R.string.app_manager_list_header_text_appbox_2), dataSizeAppBox));
                    holder.action.setText(getString(R.string.uninstall));
                    holder.duplicate_tag.setVisibility(View.GONE);
                }
            } else {
                holder.header.setVisibility(View.GONE);

            }
            // The action button in system mode has three states: "importing" in grey while
            // PluginInstaller reports an install, "import and uninstall" for enabled entries, and
            // "uninstall" once an import has disabled the entry.
            if (TextUtils.equals(type_system_app, type)) {
                holder.duplicate_tag.setVisibility(View.VISIBLE);
                boolean installing = PluginInstaller.isInstalling(appManagerListEntry.getPkgName());
                if (installing) {
                    holder.action.setText("正在导入");
                    holder.action.setTextColor(0xFFC6C5CB);
                    holder.action.setBackgroundResource(R.drawable.color_c6c5cb_stroke_corner_rect_bg);
                } else {
                    if (appManagerListEntry.isEnabled()) {
                        uninstallTextId = R.string.import_and_uninstall;
                    }
                    holder.action.setText(getString(uninstallTextId));
                    holder.action.setTextColor(0xFF7363FF);
                    holder.action.setBackgroundResource(R.drawable.color_7363ff_stroke_corner_rect_bg);
                }
            } else {
                holder.action.setText("查看详情");
                holder.duplicate_tag.setVisibility(View.GONE);
            }

            // The icon-URL field holds the size text. "not_found" hides it with INVISIBLE, so the
            // row keeps its layout, an empty value shows the "calculating" placeholder, and any
            // other value is shown as the formatted size.
            if(TextUtils.equals(appManagerListEntry.getIconUrl(),"not_found")){
                holder.app_size.setVisibility(View.INVISIBLE);
            }else {
                holder.app_size.setVisibility(View.VISIBLE);
                holder.app_size.setText(String.format(TextUtils.isEmpty(appManagerListEntry.getIconUrl()) ? getString(R.string.app_size_text) : getString(R.string.app_size_text),TextUtils.isEmpty(appManagerListEntry.getIconUrl()) ? "计算中" : appManagerListEntry.getIconUrl()));
            }

            if (TextUtils.equals(type_system_app, type)) {
                // In system mode only the action button is clickable. Enabled entries start an
                // import unless one is already running for that package, which prevents a second
                // install; disabled entries go straight to uninstall.
                holder.action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (appManagerListEntry.isEnabled()) {
                            boolean installing = PluginInstaller.isInstalling(appManagerListEntry.getPkgName());
                            if (installing) {
                                ToastUtils.show(getActivity(), "正在导入", Toast.LENGTH_SHORT);
                                return;
                            }
                            importAndUnInstall(appManagerListEntry, position);
                        } else {
                            uninstallPackage(appManagerListEntry.getPkgName());
                        }
                    }
                });
            } else {
                // In the other mode the whole row opens the storage detail screen, passing the
                // package name, label and the isInFeed flag as extras.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AppBoxStorageDetailActivity.class);
                        intent.putExtra("packageName", appManagerListEntry.getPkgName());
                        intent.putExtra("appName", appManagerListEntry.getAppLabel());
                        intent.putExtra("isWhiteListApp", appManagerListEntry.isInFeed());
                        startActivity(intent);

                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            return appList.size();
        }


    }

    /**
     * Looks up each row's views once, so binding does not call findViewById again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        View header;
        TextView header_text1, header_text2, app_name, app_size, action, duplicate_tag;
        ImageView app_icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            header_text1 = (TextView) itemView.findViewById(R.id.header_text1);
            header_text2 = (TextView) itemView.findViewById(R.id.header_text2);

            app_icon = (ImageView) itemView.findViewById(R.id.app_icon);

            app_name = (TextView) itemView.findViewById(R.id.app_name);
            app_size = (TextView) itemView.findViewById(R.id.app_size);
            action = (TextView) itemView.findViewById(R.id.action);
            duplicate_tag = (TextView) itemView.findViewById(R.id.duplicate_tag);
        }
    }

    /**
     * Handles only the custom package-added action, and only in system mode. It takes the package
     * name from the data URI's authority, finds its row and hands both to onImportSucceed.
     */
    class PluginPackageAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getAuthority();

            if (TextUtils.equals(type, type_system_app) && TextUtils.equals(intent.getAction(), "c.l.a.PACKAGE_ADDED")) {
                int position = getPositionByPackageName(packageName);
                onImportSucceed(position,packageName);
            }
        }


    }
}
