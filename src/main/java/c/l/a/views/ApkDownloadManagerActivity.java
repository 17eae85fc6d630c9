/*
 * Shows the app's download tasks in a RecyclerView, grouped under sticky headers: unfinished,
 * downloaded but not installed, and installed. Each row can pause, resume, install, open or remove
 * its app. The static starters either open a reward screen or open this list directly. On creation
 * the activity registers as a listener with DownloadManager and TasksManager, takes TasksManager's
 * task list into downloadTaskList and sorts it, and registers a receiver for a package-added
 * broadcast. The inner adapter reads and mutates the outer downloadTaskList field directly, so the
 * activity and the adapter share that one list. Download callbacks either rebind one row with a
 * progress payload or move a row into another group. Every row's state comes from an install query
 * (PluginManager2 for type "0", InstalledPackages for other types) and from the status value that
 * TasksManager's startDownload returns.
 */
package c.l.a.views;

import IxdaLor.AdPluginNotifier;
import IxdaLor.AppUpdateManager;
import IxdaLor.AppConfig2;
import IxdaLor.RewardSessionManager;
import IxdaLor.DividerItemDecoration;
import IxdaLor.DownloadManager;
import IxdaLor.DownloadManager.DownloadListener;
import IxdaLor.DownloadTask;
import IxdaLor.ExchangeRate;
import IxdaLor.HeaderTouchListener;
import IxdaLor.ImageLoader2;
import IxdaLor.InstalledPackages;
import IxdaLor.NetworkUtils;
import IxdaLor.PluginManager2;
import IxdaLor.PluginLaunchManager;
import IxdaLor.PluginInstaller;
import IxdaLor.ReadTimeManager;
import IxdaLor.StickyHeaderAdapter;
import IxdaLor.StickyHeaderDecoration;
import IxdaLor.StringUtils;
import IxdaLor.TasksManager;
import IxdaLor.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Besides being the screen, the activity is the DownloadListener that DownloadManager calls back.
 * Several listener methods are left empty, and only progress, pause and completion change the
 * list.
 */
public class ApkDownloadManagerActivity extends AppBoxBaseActivity implements DownloadListener {

    private static final String TAG = "ApkDownloadManagerActivity";

    /**
     * Shared row data for the adapter. onCreate replaces it with the list from TasksManager. The
     * adapter's methods, the sort and the click handlers all index into this field, so positions
     * and sizes must be read from it at the moment of use.
     */
    private ArrayList<DownloadTask> downloadTaskList = new ArrayList<>();
    private RecyclerView recyclerView;
    private DownloadTaskAdapter downloadListAdapter;

    /**
     * Kept in a field so that onDestroy can unregister the same instance registered in onCreate.
     */
    private PluginInstalledReceiver pluginInstalledReceiver;

    /**
     * Picks the screen to open. The reward activity is used only when
     * ExchangeRate.installPluginReward is set, apkSize is not the -1 sentinel, and apkSize is at
     * most tempSize. For example, apkSize 1000 with the flag on opens ApkDownloadRewardActivity,
     * while apkSize -1 always falls through to the manager list.
     */
    public static void startDownalodActivity(Context context, boolean isNeedCloneLandingActivy, String packageName, String apkTitle, String apkImgUrl, boolean isCpdDownload, double apkSize, String deepLink) {
        int tempSize = 52428800;

        // Every condition must hold. A size above 52428800, or a disabled reward flag, sends the
        // caller to the plain download manager instead.
        if (ExchangeRate.installPluginReward && (apkSize != -1) && (apkSize <= tempSize)) {
            Intent intent = new Intent(context, ApkDownloadRewardActivity.class);
            intent.putExtra("key_packageName", packageName);
            intent.putExtra("key_apk_name", apkTitle);
            intent.putExtra("key_install_to_outside", isNeedCloneLandingActivy);
            intent.putExtra("key_apk_img_url", apkImgUrl);
            intent.putExtra("key_is_cpd_download", isCpdDownload);
            intent.putExtra("key_deeplink", deepLink);
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as the
            // application context, start this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {//直接启动下载管理
            // This branch passes none of the package, title, image or deep-link arguments. The
            // manager screen lists every task from TasksManager instead of a single app.
            Intent intent = new Intent(context, ApkDownloadManagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Convenience overload that passes an empty deep link to the full starter.
     */
    public static void startDownalodActivity(Context context, boolean isNeedCloneLandingActivy, String packageName, String apkTitle, String apkImgUrl, boolean isCpdDownload, double apkSize) {
        startDownalodActivity(context, isNeedCloneLandingActivy, packageName, apkTitle, apkImgUrl,isCpdDownload, apkSize, "");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apk_download_manager_activity);
        ((TextView) findViewById(R.id.title)).setText(getResources().getText(R.string.plugin_download_manager));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Registers before the list is built, so progress, pause and completion callbacks can
        // reach this activity. onDestroy removes the registration.
        DownloadManager.getInstance().addListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter has no list of its own. It works on the activity's downloadTaskList field,
        // so reassigning that field later in onCreate changes what the adapter shows.
        downloadListAdapter = new DownloadTaskAdapter();
        recyclerView.setAdapter(downloadListAdapter);

        // The sticky-header decoration gets its group ids and header views from the adapter's
        // StickyHeaderAdapter methods.
        final StickyHeaderDecoration headersDecor = new StickyHeaderDecoration(downloadListAdapter);
        recyclerView.addItemDecoration(headersDecor);

        // Two divider drawables are set: an ordinary item divider and an alternate one taken from
        // the header drawable resource.
        final DividerItemDecoration dividerDecoration = new DividerItemDecoration(this);
        dividerDecoration.setDivider(ContextCompat.getDrawable(this, R.drawable.download_list_item_divider));
        dividerDecoration.setDividerAlt(ContextCompat.getDrawable(this, R.drawable.download_list_header_divider));
        recyclerView.addItemDecoration(dividerDecoration);

        // A click on any sticky header calls clearHistory, whichever group the header belongs to.
        // The call is posted with runOnUiThread because clearHistory changes the list and notifies
        // the adapter.
        final HeaderTouchListener headerTouchListener = new HeaderTouchListener(recyclerView, headersDecor);
        headerTouchListener.setOnHeaderClickListener(new HeaderTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        downloadListAdapter.clearHistory();
                    }
                });
            }
        });
        recyclerView.addOnItemTouchListener(headerTouchListener);

        // Header text includes per-group counts, so every full data change must invalidate the
        // cached headers. Without this, counts and groupings would stay stale after rows move
        // between groups.
        downloadListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        // Passed as a WeakReference. onDestroy calls removeListener before the activity is torn
        // down.
        TasksManager.SingletonHolder.getInstance().addListener(new WeakReference<>(this));
        // The field is replaced here, after the adapter exists. sort() then orders this new list
        // in place and triggers the first full refresh.
        downloadTaskList = TasksManager.SingletonHolder.getInstance().getTasks();
        downloadListAdapter.sort();

        String msg = "get all task :: " + downloadTaskList.toString();

        pluginInstalledReceiver = new PluginInstalledReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the app's own package-added action. The filter requires a "package" data
        // scheme, so only intents carrying such a URI match.
        intentFilter.addAction("c.l.a.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        registerReceiver(pluginInstalledReceiver, intentFilter);

    }

    @Override
    protected String getPageId() {
        return "p_navi_download";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows derive install state on every bind, so a full rebind on return picks up apps
        // installed or removed while the screen was away.
        downloadListAdapter.notifyDataSetChanged();

        // Only when ExchangeRate.appWallShow is exactly "a" are all read checks stopped, passing
        // true.
        if ("a".equals(ExchangeRate.appWallShow)) {
            ReadTimeManager.getInstance().stopAllReadChecks(true);
        }
    }

    @Override
    public void onDestroy() {

        // The TasksManager listener is removed before super.onDestroy. The receiver and the
        // DownloadManager listener are removed afterwards inside a try block that swallows any
        // exception.
        TasksManager.SingletonHolder.getInstance().removeListener();
        super.onDestroy();

        try {
            unregisterReceiver(pluginInstalledReceiver);
            DownloadManager.getInstance().removeListener(this);
        } catch (Exception e) {
        }
    }


    /**
     * Can be called from any thread. The refresh is marshalled onto the UI thread, and the adapter
     * is checked again inside the Runnable because it runs later.
     */
    public void postNotifyDataChanged() {
        if (downloadListAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadListAdapter != null) {
                        downloadListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Starting a download and clearing state need no list change here. Progress and completion
     * callbacks update the rows instead.
     */
    public void onStartDownload(String taskId, String filePath) {

    }

    public void onClearState(String taskId) {

    }

    @Override
    public void downloadError(String taskId, String filePath) {

    }

    /**
     * Passing progress as a payload leads to the three-argument onBindViewHolder, which updates
     * only the progress parts of the row. getPosition matches on package name, so the row is found
     * only when taskId equals an entry's package name.
     */
    @Override
    public void onProgressChanged(String taskId, int progress, String filePath) {
        downloadListAdapter.notifyItemChanged(downloadListAdapter.getPosition(taskId), progress);
    }

    /**
     * Without a payload this leads to a full bind, which reads the paused status and shows the
     * resume label.
     */
    @Override
    public void onDownloadPaused(String taskId, String filePath) {
        downloadListAdapter.notifyItemChanged(downloadListAdapter.getPosition(taskId));
    }

    /**
     * A finished download leaves the unfinished group. onItemMove puts the row just before the
     * first installed entry, which is the end of the not-installed rows after sorting.
     */
    @Override
    public void onCompleted(String taskId, String filePath) {
        downloadListAdapter.onItemMove(taskId);
    }

    @Override
    public void onInstallSucceed(String s, String filePath) {
    }

    @Override
    public void onInstallFailed(String s, String filePath) {

    }

    /**
     * Handles the package-added broadcast registered in onCreate by moving the named package's row
     * with onItemMove.
     */
    class PluginInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Uri uri = intent.getData();
            String packageName = uri.getAuthority();
            downloadListAdapter.onItemMove(packageName);
        }

    }

    /**
     * Adapter over the outer downloadTaskList. It also supplies sticky-header ids and header
     * views. Rows are laid out by the order that sort() and onItemMove keep: unfinished first,
     * then completed, then installed.
     */
    class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadItemViewHolder>
            implements StickyHeaderAdapter<DownloadHeaderViewHolder> {

        /**
         * Stable ids come from getItemId, so RecyclerView can match rows to holders across the
         * many notifyDataSetChanged calls.
         */
        public DownloadTaskAdapter() {
            setHasStableIds(true);
        }

        /**
         * Each mutator changes the shared list and then refreshes the whole data set, which also
         * invalidates the sticky headers through the observer set up in onCreate.
         */
        public void add(DownloadTask task) {
            downloadTaskList.add(task);
            notifyDataSetChanged();
        }

        public void add(int position, DownloadTask task) {
            downloadTaskList.add(position, task);
            notifyDataSetChanged();
        }

        public void addAll(Collection<? extends DownloadTask> items) {
            if (items != null) {
                downloadTaskList.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Varargs overload that wraps the items with Arrays.asList and delegates to the Collection
         * version.
         */
        public void addAll(DownloadTask... items) {
            addAll(Arrays.asList(items));
        }

        public void clear() {
            downloadTaskList.clear();
            notifyDataSetChanged();
        }

        public void remove(DownloadTask item) {
            downloadTaskList.remove(item);
            notifyDataSetChanged();
        }

        public DownloadTask getItem(int position) {
            return downloadTaskList.get(position);
        }

        /**
         * The id is the task object's hashCode, so two rows get the same id only if their tasks
         * hash alike.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public int getItemCount() {
            return downloadTaskList.size();
        }

        @Override
        public DownloadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadItemViewHolder(LayoutInflater.from(ApkDownloadManagerActivity.this)
                    .inflate(R.layout.view_download_manager_list_item, parent, false));
        }

        /**
         * Full bind. It builds the row from the entry's install state and download status, then
         * attaches the two click handlers. The handlers capture entry, but they look the row up
         * again by package name, because the bound position can be out of date once rows move.
         */
        @Override
        public void onBindViewHolder(final DownloadItemViewHolder holder, final int position) {

            // The entry is read once and captured by both click listeners below, so a later tap
            // acts on this task even if rows have shifted since.
            final DownloadTask entry = downloadTaskList.get(position);
            holder.app_name.setText(entry.getAppName());
            ImageLoader2.displayImage(holder.app_icon,entry.getIconUrl(),R.drawable.app_default_icon);

            boolean isInstalled = false;
            // Type "0" entries are checked through PluginManager2's plugin query. Other types are
            // checked against InstalledPackages.
            if ("0".equals(entry.getType())) {
                try {
                    isInstalled = PluginManager2.getInstance().isPluginInstalled(entry.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else {
                if(InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null){
                    isInstalled = true;
                }
            }
            // Installed rows show only the open button at zero progress, and the action text is
            // hidden.
            if (isInstalled) {
                holder.app_info.setText(R.string.plugin_from_outside);
                holder.app_state.setVisibility(View.VISIBLE);
                holder.app_state.setProgress(0);
                holder.app_state.setCurrentText(getText(R.string.plugin_open));
                holder.app_Action.setVisibility(View.GONE);
            } else {

                // The value returned here is used as the task status. completed selects the finished
                // layout, and the other codes pick the labels below.
                int status = TasksManager.SingletonHolder.getInstance().startDownload(getItem(position).getTaskId(), getItem(position).getFilePath());
                // completed: the download has finished
                if (status != FileDownloadStatus.completed) {
                    // Sizes come from TasksManager by task id. sizeInfo puts the total size first
                    // and the downloaded size second.
                    long downloadedSize = TasksManager.SingletonHolder.getInstance().getDownloadedSize(entry.getTaskId());
                    long totalSize = TasksManager.SingletonHolder.getInstance().getTotalSize(entry.getTaskId());
                    String sizeInfo = Formatter.formatFileSize(ApkDownloadManagerActivity.this, totalSize) + "/"
                            + Formatter.formatFileSize(ApkDownloadManagerActivity.this, downloadedSize);
                    // Computed as a double before the cast to keep the fraction. For example,
                    // 5242880 downloaded of 10485760 gives 0.5 * 100 = 50, which fits the 0 to 100
                    // range the button is set up with.
                    int percent = (int) (1.0 * downloadedSize / totalSize * 100);

                    // Type "0" rows drive the progress button, whose label says what a tap will
                    // do: pause while running or pending, resume when paused, failed or in the
                    // invalid status. Other types hide the button and show status only in the
                    // action text.
                    if ("0".equals(entry.getType())) {
                        holder.app_state.setVisibility(View.VISIBLE);
                        holder.app_state.setProgress(percent);
                        if (status == FileDownloadStatus.pending) {
                            holder.app_info.setText(getText(R.string.plugin_install_pending));
                            holder.app_state.setCurrentText(getText(R.string.plugin_install_pause));
                        } else if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
                            holder.app_info.setText(sizeInfo);
                            holder.app_state.setCurrentText(getText(R.string.plugin_install_resume));
                        } else if (status == FileDownloadStatus.INVALID_STATUS) {
                            holder.app_info.setText(getText(R.string.plugin_install_pending));
                            holder.app_state.setCurrentText(getText(R.string.plugin_install_resume));
                        } else {
                            holder.app_info.setText(sizeInfo);
                            holder.app_state.setCurrentText(getText(R.string.plugin_install_pause));
                        }
                        holder.app_Action.setVisibility(View.VISIBLE);
                        holder.app_Action.setText(R.string.plugin_remove);
                        holder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color2));
                    } else {
                        // Non-"0" rows show sizes in the info line. The action reads as started
                        // while in progress, as pending while pending, and as remove in any other
                        // status.
                        holder.app_state.setVisibility(View.GONE);
                        holder.app_info.setText(sizeInfo);
                        holder.app_Action.setVisibility(View.VISIBLE);
                        if (status == FileDownloadStatus.progress) {
                            holder.app_Action.setText(R.string.plugin_download_start);
                            holder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color4));
                        } else if (status == FileDownloadStatus.pending) {
                            holder.app_Action.setText(R.string.plugin_install_pending);
                            holder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color4));
                        } else {
                            holder.app_Action.setText(R.string.plugin_remove);
                            holder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color2));
                        }
                    }

                } else {

                    // Completed, not installed: the info line shows how long ago the task's
                    // timestamp was, and the button offers install unless PluginInstaller reports
                    // an install already running.
                    String timestamp = entry.getTimestamp();

                    // Long.valueOf throws NumberFormatException unless the timestamp is a decimal
                    // string. It is treated as epoch milliseconds because it is subtracted from
                    // currentTimeMillis.
                    long l = Long.valueOf(timestamp);
                    String time = null;
                    // Elapsed milliseconds choose the unit. Each branch floors by integer division
                    // and shows at least 1. For example, 90000 ms is 1 minute ago, while 3000000
                    // ms passes the 45-minute cutoff and its floored hour 0 is shown as 1 hour
                    // ago.
                    long v = System.currentTimeMillis() - l;
                    if (v < 60000) {
                        long t = v / 1000;
                        time = (t > 0 ? t : 1) + "秒前";
                    } else if (v < 45 * 60000) {
                        long t = v / 1000 / 60;
                        time = (t > 0 ? t : 1) + "分钟前";
                    } else if (v < 24 * 60 * 60000) {
                        long t = v / 1000 / 60 / 60;
                        time = (t > 0 ? t : 1) + "小时前";
                    } else if (v < 2 * 24 * 60 * 60000) {
                        // Any age from 24 hours up to just under 48 hours is shown as yesterday,
                        // with no count.
                        time = "昨天";
                    } else if (v < 30L * 24 * 60 * 60000) {
                        // Whole days from 2 to 29.
                        long t = v / 1000 / 60 / 60 / 24;
                        time = (t > 0 ? t : 1) + "天前";
                    } else if (v < 12L * 28 * 24 * 60 * 60000) {
                        // Months count 30-day blocks, but this branch ends at 12 × 28 days (336).
                        // For example, 40 days gives 40 / 30 = 1 month ago.
                        long t = v / 1000 / 60 / 60 / 24 / 30;
                        time = (t > 0 ? t : 1) + "月前";
                    } else {
                        // Years divide whole 30-day months by 12. For example, 400 days gives 13
                        // months, then 13 / 12 = 1 year ago.
                        long t = v / 1000 / 60 / 60 / 24 / 30 / 12;
                        time = (t > 0 ? t : 1) + "年前";
                    }

                    holder.app_info.setText(time);

                    // While an install is running, the button is hidden and the action shows
                    // installing, so the user cannot start a second install from the row.
                    if (PluginInstaller.isInstalling(entry.getPackageName())) {
                        holder.app_state.setVisibility(View.GONE);
                        holder.app_Action.setVisibility(View.VISIBLE);
                        holder.app_Action.setText(R.string.plugin_installing);
                        holder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color4));

                    } else {

                        holder.app_state.setVisibility(View.VISIBLE);
                        holder.app_state.setProgress(100);
                        holder.app_state.setCurrentText(getText(R.string.plugin_install));

                        holder.app_Action.setVisibility(View.GONE);
                    }

                }
            }

            // Tap handler for the progress button. It re-reads install state and status at tap
            // time, not at bind time, so it acts on the current state even if the row was bound
            // long before.
            holder.app_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isInstalled = false;
                    if ("0".equals(entry.getType())) {
                        try {
                            isInstalled = PluginManager2.getInstance().isPluginInstalled(entry.getPackageName());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }else {
                        if(InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null){
                            isInstalled = true;
                        }
                    }
                    // The status is read before branching. Every uninstalled path below decides on
                    // it, after the early install check has had its chance.
                    int status = TasksManager.SingletonHolder.getInstance().startDownload(entry.getTaskId(), entry.getFilePath());
                    if (isInstalled) {
                        // A reward session is started only when RewardSessionManager already
                        // reports started, and then the plugin is launched with the "download"
                        // source and this row's position.
                        if (RewardSessionManager.isStarted()) {
                            RewardSessionManager.startSession(0, ApkDownloadManagerActivity.this, true);
                        }

                        PluginLaunchManager.launchPlugin(v.getContext(), entry.getPackageName(), entry.getAppName(), entry.getIconUrl(), "", "", "", "", "download", position, -1.0);
                    } else {

                        // An app with a non-blank AdPluginNotifier channel that InstalledPackages
                        // already knows is installed with installDoubleOpen, and the handler
                        // returns at once, skipping the status branches and the row refresh. If
                        // installDoubleOpen throws, the handler goes on to the status branches.
                        if (StringUtils.isNotBlank(AdPluginNotifier.getChannel(entry.getPackageName())) && InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null) {
                            try {
                                PluginInstaller.installDoubleOpen(entry.getPackageName(), false);
                                return;
                            } catch (Exception e) {
                            }
                        }

                        // Statuses paused, error and INVALID_STATUS start the download. Off Wi-Fi, it starts only
                        // after the user confirms in the dialog, and cancelling does nothing.
                        if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error || status == FileDownloadStatus.INVALID_STATUS) {
                            // Off Wi-Fi, a confirmation dialog asks whether to keep downloading
                            // over mobile data. Only the right button, continue, starts the task.
                            if (!NetworkUtils.isWifi(v.getContext())) {
                                DialogHelper.showLeftAndRightBtnDialog(v.getContext(), null, "当前正在使用流量，确定继续下载？", "取消", "继续", R.drawable.download_apk, null, new DialogHelper.DialogBtnClickListener() {

                                    @Override
                                    public void clickRightBtn() {
                                        DownloadManager.getInstance().startDownloadTask(entry);
                                    }

                                    @Override
                                    public void clickLeftBtn() {

                                    }
                                });
                            } else {
                                DownloadManager.getInstance().startDownloadTask(entry);
                            }
                        } else if (status == FileDownloadStatus.completed) {
                            // For type "1", a completed download goes to installDoubleOpen when
                            // InstalledPackages already has the package, and otherwise to the APK
                            // installer through AppUpdateManager.
                            if ("1".equals(entry.getType())) {
                                if(InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null) {
                                    try {
                                        PluginInstaller.installDoubleOpen(entry.getPackageName(), false);
                                    } catch (Exception e) {
                                    }
                                }else {
                                    AppUpdateManager.installApk(AppBoxApplication.getAppContext(), entry.getFilePath());
                                }
                            } else {
                                // Other types split on whether AdPluginNotifier has a channel for
                                // the package. With a channel, both flags set and a file outside
                                // the app's own /data/data directory, they follow the same
                                // double-open-or-installApk rule. Every other case goes through
                                // normalInstall, with a label that differs by channel.
                                if (StringUtils.isNotBlank(AdPluginNotifier.getChannel(entry.getPackageName()))) {

                                    if (AppConfig2.pluginFlag && AdPluginNotifier.useFlag && !entry.getFilePath().startsWith("/data/data/c.l.a")) {
                                        if(InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null) {

                                            try {
                                                PluginInstaller.installDoubleOpen(entry.getPackageName(), false);
                                            } catch (Exception e) {
                                            }
                                        }else {
                                            AppUpdateManager.installApk(AppBoxApplication.getAppContext(), entry.getFilePath());
                                        }
                                    } else {

                                        PluginInstaller.normalInstall(entry.getFilePath(), "install_tg_download_plugin", new PluginInstaller.InstallCallback() {

                                            @Override
                                            public void onInstallFailed(final int errorCode) {
                                                // The install callback may arrive off the UI thread,
                                                // so the row refresh and the failure toast with the
                                                // error code are posted to the RecyclerView. The row
                                                // is looked up again by package name.
                                                recyclerView.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        downloadListAdapter.notifyItemChanged(downloadListAdapter.getPosition(entry.getPackageName()));
                                                        ToastUtils.showToast(ApkDownloadManagerActivity.this, "安装失败code:" + errorCode, Toast.LENGTH_SHORT);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onInstallSucceed(String packageName) {
                                            }
                                        });
                                    }

                                } else {
                                    PluginInstaller.normalInstall(entry.getFilePath(), "install_download_plugin", new PluginInstaller.InstallCallback() {

                                        @Override
                                        public void onInstallFailed(final int errorCode) {
                                            recyclerView.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    downloadListAdapter.notifyItemChanged(downloadListAdapter.getPosition(entry.getPackageName()));
                                                    ToastUtils.showToast(ApkDownloadManagerActivity.this, "安装失败code:" + errorCode, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onInstallSucceed(String packageName) {
                                        }
                                    });
                                }
                            }

                        } else {
                            // Any other status, such as progress or pending, cancels the task,
                            // which the button label presented as pause.
                            DownloadManager.getInstance().cancelTask(entry.getTaskId());
                        }

                        // Refreshes this row by its current position after any of the actions
                        // above, so the label shows the new status.
                        downloadListAdapter.notifyItemChanged(downloadListAdapter.getPosition(entry.getPackageName()));

                    }

                }
            });

            // Tap handler for the remove action. It works from the row's current position by
            // package name, not the bound position, because earlier moves or removals may have
            // shifted indices.
            holder.app_Action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int curPosition = downloadListAdapter.getPosition(entry.getPackageName());
                    boolean isInstalling = PluginInstaller.isInstalling(entry.getPackageName());
                    int status = TasksManager.SingletonHolder.getInstance().startDownload(entry.getTaskId(), entry.getFilePath());
                    // Nothing happens when the package is no longer in the list (position -1) or
                    // while PluginInstaller reports an install in progress.
                    if (curPosition != -1 && !isInstalling) {
                        // Type "1" entries with status progress or pending ignore the remove tap.
                        if ("1".equals(entry.getType()) && (status == FileDownloadStatus.progress || status == FileDownloadStatus.pending)) {

                        } else {
                            // Removal cancels the download, takes the row out of the shared list
                            // at its current index, notifies, and then deletes the APK file if it
                            // exists. A failed delete is ignored.
                            DownloadManager.getInstance().cancelDownload(entry.getTaskId(), entry.getFilePath());
                            downloadTaskList.remove(curPosition);
                            downloadListAdapter.notifyItemRemoved(curPosition);
                            downloadListAdapter.notifyDataSetChanged();

                            File apkFile = new File(entry.getFilePath());
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                        }
                    }
                }
            });
        }


        /**
         * Entry point for every bind. It first tags app_info with 1 or 0, according to whether the
         * row ends its group, and then does either a full bind (no payloads) or a progress-only
         * bind from the payload given to notifyItemChanged.
         */
        @Override
        public void onBindViewHolder(DownloadItemViewHolder viewHolder, int position, List<Object> payloads) {

            if (checkLastCategoryItem(position)) {
                viewHolder.app_info.setTag(1);
            } else {
                viewHolder.app_info.setTag(0);
            }

            // Without payloads the tag set above stays in place and the two-argument bind rebuilds
            // the whole row.
            if (payloads.isEmpty()) {
                onBindViewHolder(viewHolder, position);
            } else {
                DownloadTask entry = downloadTaskList.get(position);
                viewHolder.app_name.setText(entry.getAppName());
                long downloadedSize = TasksManager.SingletonHolder.getInstance().getDownloadedSize(entry.getTaskId());
                long totalSize = TasksManager.SingletonHolder.getInstance().getTotalSize(entry.getTaskId());
                String sizeInfo = Formatter.formatFileSize(ApkDownloadManagerActivity.this, totalSize) + "/"
                        + Formatter.formatFileSize(ApkDownloadManagerActivity.this, downloadedSize);

                // The first payload must be the Integer progress passed by onProgressChanged. It
                // is unboxed through the cast.
                int progress = (int) payloads.get(0);
                viewHolder.app_state.setProgress(progress);
                // The progress value picks the layout. Below 100 shows the downloading layout
                // (type "0" keeps the pause button, other types show the started action), exactly
                // 100 shows installing, and anything above 100 falls to the installed layout with
                // the open button.
                if (progress < 100) {
                    viewHolder.app_info.setText(sizeInfo);

                    if ("0".equals(entry.getType())) {
                        viewHolder.app_state.setVisibility(View.VISIBLE);
                        viewHolder.app_state.setCurrentText(getText(R.string.plugin_install_pause));
                        viewHolder.app_Action.setVisibility(View.VISIBLE);
                        viewHolder.app_Action.setText(R.string.plugin_remove);
                        viewHolder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color2));
                    } else {
                        viewHolder.app_state.setVisibility(View.GONE);
                        viewHolder.app_Action.setVisibility(View.VISIBLE);
                        viewHolder.app_Action.setText(R.string.plugin_download_start);
                        viewHolder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color4));
                    }
                } else if (progress == 100) {
                    viewHolder.app_info.setText(R.string.plugin_installing);
                    viewHolder.app_state.setVisibility(View.GONE);
                    viewHolder.app_Action.setVisibility(View.VISIBLE);
                    viewHolder.app_Action.setText(R.string.plugin_installing);
                    viewHolder.app_Action.setTextColor(getResources().getColor(R.color.color_download_item_text_color4));
                } else {
                    viewHolder.app_info.setText(R.string.plugin_installed);
                    viewHolder.app_state.setVisibility(View.VISIBLE);
                    viewHolder.app_state.setProgress(0);
                    viewHolder.app_state.setCurrentText(getText(R.string.plugin_open));
                    viewHolder.app_Action.setVisibility(View.GONE);
                }
                ImageLoader2.displayImage(viewHolder.app_icon,entry.getIconUrl(),R.drawable.app_default_icon);

            }
        }

        /**
         * Returns true when the next row starts a later group: this row is not installed and the
         * next is, or this row is unfinished and the next has status completed. The last row always
         * returns false.
         */
        public boolean checkLastCategoryItem(int position) {
            // The last row has no following row to compare with, so it never ends a group here.
            if (position == downloadTaskList.size() - 1) {
                return false;
            }

            boolean isFirstInstalled = false;
            boolean isSecondInstalled = false;
            DownloadTask firstDownloadTask = downloadTaskList.get(position);
            DownloadTask secondDownloadTask = downloadTaskList.get(position + 1);

            try {
                isFirstInstalled = "0".equals(firstDownloadTask.getType()) ? PluginManager2.getInstance().isPluginInstalled(firstDownloadTask.getPackageName()) : InstalledPackages.getInstance().getPackageInfo(firstDownloadTask.getPackageName()) != null;
                isSecondInstalled = "0".equals(secondDownloadTask.getType()) ? PluginManager2.getInstance().isPluginInstalled(secondDownloadTask.getPackageName()) : InstalledPackages.getInstance().getPackageInfo(secondDownloadTask.getPackageName()) != null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Both statuses are fetched for every call, even when install state alone already
            // decides the result.
            int firstStatus = TasksManager.SingletonHolder.getInstance().startDownload(firstDownloadTask.getTaskId(), firstDownloadTask.getFilePath());
            int secondStatus = TasksManager.SingletonHolder.getInstance().startDownload(secondDownloadTask.getTaskId(), secondDownloadTask.getFilePath());
            // && binds tighter than ||. For example, an uninstalled row followed by an installed
            // one returns true, and so does an unfinished row followed by a completed one,
            // whatever their install state.
            return !isFirstInstalled && isSecondInstalled || firstStatus != FileDownloadStatus.completed && secondStatus == FileDownloadStatus.completed;
        }

        /**
         * Header ids define the sticky groups: 0 for unfinished downloads, 1 for finished but not
         * installed (status completed), 2 for installed.
         */
        @Override
        public long getHeaderId(int position) {
            // Install state takes priority over download status. An installed app is grouped as 2
            // even if its task is not completed.
            DownloadTask entry = getItem(position);
            boolean isInstalled = false;

            if ("0".equals(entry.getType())) {
                try {
                    isInstalled = PluginManager2.getInstance().isPluginInstalled(entry.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else {
                if(InstalledPackages.getInstance().getPackageInfo(entry.getPackageName()) != null){
                    isInstalled = true;
                }
            }
            if (isInstalled) {
                return 2;
            } else {
                int status = TasksManager.SingletonHolder.getInstance().startDownload(entry.getTaskId(), entry.getFilePath());
                if (status == FileDownloadStatus.completed) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Counts rows per header id by calling getHeaderId for every row, so each call queries
         * install state and status once per row. For example, two unfinished rows, one completed
         * row and three installed rows give {2, 1, 3}.
         */
        public int[] getCategoryCount() {
            int[] categoryCount = new int[3];
            for (int i = 0; i < downloadTaskList.size(); i++) {
                long type = getHeaderId(i);
                if (type == 0) {
                    categoryCount[0]++;
                } else if (type == 1) {
                    categoryCount[1]++;
                } else {
                    // Any id other than 0 or 1 is counted in the installed slot. getHeaderId
                    // returns only 0, 1 or 2.
                    categoryCount[2]++;
                }
            }
            return categoryCount;
        }

        @Override
        public DownloadHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new DownloadHeaderViewHolder(LayoutInflater.from(ApkDownloadManagerActivity.this)
                    .inflate(R.layout.view_download_manager_list_header, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(DownloadHeaderViewHolder viewholder, int position) {
            // Header text for the group that the row at position belongs to. The count is
            // recomputed over the whole list on every header bind.
            Long type = getHeaderId(position);
            int[] categoryCount = getCategoryCount();
            if (type == 0) {
                viewholder.category_name.setText(String.format(getString(R.string.plugin_downloading), String.valueOf(categoryCount[0])));
                viewholder.category_action.setVisibility(View.GONE);
            } else if (type == 1) {
                viewholder.category_name.setText(String.format(getString(R.string.plugin_downloaded), String.valueOf(categoryCount[1])));
                viewholder.category_action.setVisibility(View.GONE);
            } else if (type == 2) {
                viewholder.category_name.setText(String.format(getString(R.string.plugin_done), String.valueOf(categoryCount[2])));
                // Only the installed group's header shows its action view, which matches the
                // header click that calls clearHistory.
                viewholder.category_action.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sorts in place so the list matches the header grouping: not installed before installed,
         * then unfinished before completed. Unfinished rows are ordered by ascending timestamp
         * string and completed rows by descending timestamp string, so the newest finished rows
         * come first in their group.
         */
        public void sort() {

            Collections.sort(downloadTaskList, new Comparator<DownloadTask>() {
                @Override
                public int compare(DownloadTask lhs, DownloadTask rhs) {
                    boolean isLHSInstalled = false, isRHSInstalled = false;
                    try {
                        // A RemoteException from either query leaves the remaining flags false, so
                        // that row is compared as not installed.
                        isLHSInstalled = "0".equals(lhs.getType()) ? PluginManager2.getInstance().isPluginInstalled(lhs.getPackageName()) : InstalledPackages.getInstance().getPackageInfo(lhs.getPackageName()) != null;
                        isRHSInstalled = "0".equals(rhs.getType()) ? PluginManager2.getInstance().isPluginInstalled(rhs.getPackageName()) : InstalledPackages.getInstance().getPackageInfo(rhs.getPackageName()) != null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    int statusLHS = TasksManager.SingletonHolder.getInstance().startDownload(lhs.getTaskId(), lhs.getFilePath());
                    int statusRHS = TasksManager.SingletonHolder.getInstance().startDownload(rhs.getTaskId(), rhs.getFilePath());
                    // Install state is compared first, and status is compared only when both sides
                    // share the same install state.
                    if (!isLHSInstalled && isRHSInstalled) {
                        return -1;
                    } else if (isLHSInstalled && !isRHSInstalled) {
                        return 1;
                    } else if (statusLHS != FileDownloadStatus.completed && statusRHS == FileDownloadStatus.completed) {
                        return -1;
                    } else if (statusLHS == FileDownloadStatus.completed && statusRHS != FileDownloadStatus.completed) {
                        return 1;
                    } else if (statusLHS != FileDownloadStatus.completed) {
                        // Both unfinished: the timestamps are compared as strings with
                        // String.compareTo, not as numbers.
                        return lhs.getTimestamp().compareTo(rhs.getTimestamp());
                    } else {
                        return rhs.getTimestamp().compareTo(lhs.getTimestamp());
                    }
                }
            });

            // Calls the field rather than this, so it needs downloadListAdapter to already be set,
            // as it is when onCreate calls sort.
            downloadListAdapter.notifyDataSetChanged();
        }

        /**
         * Linear scan by package name. It keeps the last match, so with duplicates the highest
         * index wins, and it returns -1 when nothing matches.
         */
        public int getPosition(String packageName) {
            int index = -1;
            for (int i = 0; i < downloadTaskList.size(); i++) {
                if (downloadTaskList.get(i).getPackageName().equals(packageName)) {
                    index = i;
                }
            }

            return index;
        }

        /**
         * Moves a row to just before the first installed row, the slot between the not-installed
         * rows and the installed group. It returns false, with no change, when the package is not
         * in the list.
         */
        public boolean onItemMove(String packageName) {

            int fromPosition = getPosition(packageName);
            if (fromPosition == -1) return false;

            // Computed before the removal, so it equals the shortened list's size, which means the
            // row is appended at the end when no installed row is found. For example, in a list of
            // 5 with no installed rows, removing index 1 leaves 4 rows and the row is reinserted
            // at index 4.
            int toPosition = downloadTaskList.size() - 1;
            DownloadTask t1 = downloadTaskList.remove(fromPosition);
            notifyItemRemoved(fromPosition);

            // Scans the list after the removal, so the moved row does not count itself even if it
            // is already installed.
            for (int i = 0; i < downloadTaskList.size(); i++) {
                DownloadTask task = downloadTaskList.get(i);
                boolean isInstalled = false;
                if ("0".equals(task.getType())) {
                    try {
                        isInstalled = PluginManager2.getInstance().isPluginInstalled(task.getPackageName());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(InstalledPackages.getInstance().getPackageInfo(task.getPackageName()) != null){
                        isInstalled = true;
                    }
                }

                if (isInstalled) {
                    toPosition = i;
                    break;
                }
            }

            // Fine-grained notifications are followed by a full refresh, which also invalidates
            // the sticky headers through the observer set up in onCreate.
            downloadTaskList.add(toPosition, t1);
            notifyItemInserted(toPosition);
            // When the row does not land first, the row above is notified with a payload of false.
            if (toPosition != 0) {
                notifyItemChanged(toPosition - 1, false);
            }
            notifyDataSetChanged();

            return true;
        }

        /**
         * Removes every installed entry, collects their task ids for removeApks, and deletes the
         * APK file of each entry removed.
         */
        public void clearHistory() {

            // Collects the removed tasks' ids as strings for DownloadManager.removeApks after the
            // loop.
            List<String> taskIds = new ArrayList<>();
            // The original index of the first installed row, or -1 when none is installed. i
            // counts original positions because it advances on every iteration, including
            // removals.
            int startPosition = -1;
            int i = 0;
            // The iterator's remove is used so that entries can be dropped while scanning without
            // a ConcurrentModificationException.
            for (Iterator<DownloadTask> iterator = downloadTaskList.iterator(); iterator.hasNext(); i++) {
                DownloadTask task = iterator.next();
                boolean isInstalled = false;
                if ("0".equals(task.getType())) {
                    try {
                        isInstalled = PluginManager2.getInstance().isPluginInstalled(task.getPackageName());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else {
                    if(InstalledPackages.getInstance().getPackageInfo(task.getPackageName()) != null){
                        isInstalled = true;
                    }
                }

                if (isInstalled) {
                    iterator.remove();
                    taskIds.add(String.valueOf(task.getTaskId()));
                    if (startPosition == -1) {
                        startPosition = i;
                    }

                    // The APK file is deleted in the same pass when it exists. The result of
                    // delete is not checked.
                    File apkFile = new File(task.getFilePath());
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                }
            }

            // The full notifyDataSetChanged that follows rebinds every row and invalidates the
            // headers whatever the range notification covers.
            notifyItemRangeRemoved(startPosition, downloadTaskList.size() - startPosition);
            notifyDataSetChanged();

            // DownloadManager is told about the removed task ids only after the list and files
            // have been handled. The array is empty when nothing was installed.
            DownloadManager.getInstance().removeApks(taskIds.toArray(new String[taskIds.size()]));
        }

    }

    /**
     * Holds one row's views. The progress button is configured once here, and binds then only
     * change its progress, label and visibility.
     */
    class DownloadItemViewHolder extends RecyclerView.ViewHolder {

        ImageView app_icon;
        TextView app_name, app_Action, app_info;
        AnimDownloadProgressButton app_state;

        public DownloadItemViewHolder(View itemView) {
            super(itemView);
            app_icon = (ImageView) itemView.findViewById(R.id.app_icon);
            app_name = (TextView) itemView.findViewById(R.id.app_name);
            app_state = (AnimDownloadProgressButton) itemView.findViewById(R.id.app_state);
            // The 0 to 100 progress range below matches the percent values computed in the binds,
            // and 100 means finished in the completed layout.
            app_state.setState(1);
            app_state.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_12));
            app_state.setButtonRadius(getResources().getDimensionPixelSize(R.dimen.button_cornerradius));
            app_state.setMinProgress(0);
            app_state.setMaxProgress(100);
            app_state.setProgress(0);
            app_info = (TextView) itemView.findViewById(R.id.app_info);
            app_Action = (TextView) itemView.findViewById(R.id.app_action);
        }
    }

    /**
     * Holds one sticky header's views: the group title with its count, and an action view that
     * only the installed group shows.
     */
    class DownloadHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView category_name, category_action;

        public DownloadHeaderViewHolder(View itemView) {
            super(itemView);
            category_name = (TextView) itemView.findViewById(R.id.category_name);
            category_action = (TextView) itemView.findViewById(R.id.category_action);
        }
    }
}
