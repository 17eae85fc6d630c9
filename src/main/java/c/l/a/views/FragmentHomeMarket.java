/*
 * Shows a four-column grid of apps from AppListManager, with a trailing "fake_apk" tile that opens
 * a popup for importing unmatched apps. Grid data arrives through MsgReceiver: an
 * "action_data_center_update" broadcast with reason "reason_data_center_update" replaces apks with
 * the matched apps, appends the import tile, hides the loading view and refreshes the grid, while
 * onResume asks AppListManager to refresh. Tapping an app registers a launch task with a content
 * provider call and then starts the "core.proxyactivity" action, either at once or after a bounce
 * and frame animation. The MultiSlidingDrawer callbacks scale the root view between 1 and 0.9, and
 * isSmall records which size it is at so each transition runs once.
 */
package c.l.a.views;

import IxdaLor.PluginManager2;
import IxdaLor.PluginManager;
import android.animation.Animator;
import android.support.v4.app.Fragment;
import IxdaLor.AppItem;
import IxdaLor.AppListManager;
import IxdaLor.ImageLoader2;
import IxdaLor.ChannelManager;
import IxdaLor.ViewHelper;
import IxdaLor.StringUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.customviews.CoverView;
import c.l.a.views.customviews.MultiSlidingDrawer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FragmentHomeMarket extends Fragment implements View.OnClickListener, MultiSlidingDrawer.StateListener {
    /**
     * Duration in milliseconds shared by animBig and animSmall.
     */
    private static final long time = 200;
    /**
     * Grid data read by RecyclerViewAdapter and onItemClick; MsgReceiver replaces the whole list,
     * so the grid stays empty until the first matching broadcast.
     */
    private ArrayList<AppItem> apks = new ArrayList<>();
    /**
     * Unmatched apps shown in the import popup; showImportWindow must fill this before ListAdapter
     * reads it.
     */
    private ArrayList<AppItem> systemPlugin;
    private RecyclerView gridView;
    private RecyclerViewAdapter cardGirdAdapter;
    private View viewRoot;
    /**
     * Lets onResume skip the grid refresh on the first resume, when the adapter has only just been
     * attached in onCreateView.
     */
    private boolean isFristResume = true;
    /**
     * Makes sure showCheckResult is scheduled only once for each fragment instance.
     */
    private boolean isShowRedpacketPlusWindow = false;
    /**
     * True while the root view is scaled down to 0.9; the drawer callbacks check it so they don't
     * replay an animation that already ran.
     */
    private boolean isSmall = false;
    private float currentScale = 1;
    private MsgReceiver msgReceiver;

    /**
     * Set once in onCreateView from the display width; getGridItemHHeight is this width plus 15
     * pixels.
     */
    private int gridItemWidth;
    private int getGridItemHHeight;

    /**
     * Holds the only import popup; showApkWindow dismisses any popup still showing before it
     * builds a new one.
     */
    private PopupWindow apkWindow;
    /**
     * Created when the fragment is constructed and tied to that thread's Looper; it delays the
     * proxy launch until the frame animation has played.
     */
    private final Handler handler = new Handler();
    private View loading_view;

    /**
     * Sets isSmall before it animates so that later drawer callbacks skip it. Scales both axes
     * from fixed starting values, 0.9 to 1 over 200 ms.
     */
    private void animBig() {
        this.isSmall = false;
        ObjectAnimator imageScaleYAnim = ObjectAnimator.ofFloat(this.viewRoot, "scaleY", 0.9f, 1f);
        ObjectAnimator imageScaleXAnim = ObjectAnimator.ofFloat(this.viewRoot, "scaleX", 0.9f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(time);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(imageScaleYAnim, imageScaleXAnim);
        set.start();
    }

    /**
     * Mirror of animBig: it marks the view small and scales both axes from 1 down to 0.9.
     */
    private void animSmall() {
        this.isSmall = true;
        ObjectAnimator imageScaleYAnim = ObjectAnimator.ofFloat(this.viewRoot, "scaleY", 1f, 0.9f);
        ObjectAnimator imageScaleXAnim = ObjectAnimator.ofFloat(this.viewRoot, "scaleX", 1f, 0.9f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(time);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(imageScaleYAnim, imageScaleXAnim);
        set.start();
    }


    /**
     * Called after an item in the import list has launched its app.
     */
    private void dismissWindow() {
        if (apkWindow != null && apkWindow.isShowing()) {
            apkWindow.dismiss();
        }
    }

    /**
     * Builds a full-screen popup whose list reads systemPlugin through a new ListAdapter, then
     * centres it on the activity's decor view.
     */
    private void showApkWindow() {
        if (apkWindow != null && apkWindow.isShowing()) {
            apkWindow.dismiss();
        }
        View conent = LayoutInflater.from(getActivity()).inflate(R.layout.apk_import_window_layout, null);
        conent.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apkWindow.dismiss();
            }
        });
        RecyclerView systemPluginList = (RecyclerView) conent.findViewById(R.id.apk_list_view);
        systemPluginList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ListAdapter listAdapter = new ListAdapter();
        systemPluginList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // The final true makes the popup focusable, so it takes touch and back-key input until it
        // is dismissed.
        apkWindow = new PopupWindow(conent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        apkWindow.setOutsideTouchable(true);
        apkWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Asks AppListManager for unmatched apps on every call; it shows the popup only when there is
     * at least one, and otherwise shows a short toast.
     */
    private void showImportWindow() {
        systemPlugin = AppListManager.getInstance().getUnmatchedApps();
        if (systemPlugin.size() > 0) {
            showApkWindow();
        } else {
            Toast.makeText(getActivity(), "暂无可导入应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holder for one grid cell, also used as the base of the popup's TDViewHolder. apk_icon is a
     * CoverView that can show progress and loading states, and gif_anim is the overlay that plays
     * the launch frame animation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CoverView apk_icon;
        TextView apk_name;
        View icon_content;
        LinearLayout item_content;
        ImageView gif_anim;

        public ViewHolder(View itemView) {
            super(itemView);
            apk_icon = (CoverView) itemView.findViewById(R.id.apk_icon);
            apk_name = (TextView) itemView.findViewById(R.id.apk_name);
            icon_content = itemView.findViewById(R.id.icon_content);
            item_content = (LinearLayout) itemView.findViewById(R.id.item_content);
            ViewHelper.setBackgroundSafely(item_content, R.drawable.ripple_bg);
            gif_anim = (ImageView) itemView.findViewById(R.id.gif_anim);
        }
    }

    /**
     * First registers the launch with the content provider's "method_add_launch_task" call,
     * passing the package name and public source dir. If one of the package's plugin components
     * has a path equal to the process name of its launch activity, it starts the proxy activity at
     * once with app_activities set to true. Any exception in that lookup, including a missing
     * launch intent, falls through to the animated launch.
     */
    private void startLoadAnim(final ViewHolder holder,final PackageInfo info,final String apk_icon_url,int i,final String apkName){
        Bundle bundle = new Bundle();
        bundle.putString("packageName", info.packageName);
        bundle.putString("publicSrcDir", info.applicationInfo.publicSourceDir);
        this.getActivity().getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.CoreContentProvider"),
                "method_add_launch_task", null, bundle);
        String packageName  = info.packageName;
        boolean isFound =false;
        try {
            ActivityInfo packageItemInfo = getActivity().getPackageManager().getLaunchIntentForPackage(packageName).resolveActivityInfo(getActivity().getPackageManager(), 0);
            // Open the app directly when one of its plugin entries matches the launch activity's process
            List<PluginManager.PluginInfo> pluginInfos = PluginManager2.
                    getInstance().getPluginComponents(packageName);
            for (PluginManager.PluginInfo pluginInfo : pluginInfos) {
                if(TextUtils.equals(pluginInfo.getPluginPath(),packageItemInfo.processName)) {
                    isFound =true;
                    break;
                }
            }

            if(isFound) {

                Intent intent = new Intent();
                intent.setAction("core.proxyactivity");
                intent.putExtra("packageName", info.packageName);
                intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
                intent.putExtra("img_url", apk_icon_url);
                intent.putExtra("app_activities", true);
                intent.putExtra("appName", apkName);
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            // fall back to the launch animation below
        }

        final ImageView apk_icon = holder.apk_icon;
        final ImageView gif_anim = holder.gif_anim;
        // The icon's starting Y translation, used to build the bounce and to put the icon back
        // after launch.
        final float curTranslationY = apk_icon.getTranslationY();
        final int offset = getResources().getDimensionPixelSize(R.dimen.grid_item_anim_up_offset);
        // Keyframes are current, -offset, current - offset. With current 0 and offset 20 px the
        // icon rises to -20 and stays there for the rest of the 1000 ms.
        ObjectAnimator propertyAnimator = ObjectAnimator.ofFloat(apk_icon, "translationY", curTranslationY, -offset, curTranslationY - offset);
        propertyAnimator.setDuration(1000L);
        propertyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                gif_anim.setVisibility(View.VISIBLE);
                gif_anim.setImageResource(R.drawable.app_load_anim_1);
                // The cast relies on app_load_anim_1 being an animation-list drawable; any other
                // drawable type would throw ClassCastException here.
                final AnimationDrawable animationDrawable = (AnimationDrawable) gif_anim.getDrawable();
                animationDrawable.start();
                int animationTime = 0;
                for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                    animationTime += animationDrawable.getDuration(i);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("core.proxyactivity");
                        intent.putExtra("packageName", info.packageName);
                        intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
                        intent.putExtra("img_url", apk_icon_url);
                        intent.putExtra("appName", apkName);
                        startActivity(intent);
                        // The icon stays hidden until its cell is bound again; onBindViewHolder
                        // sets it visible, and onResume triggers that rebind.
                        holder.apk_icon.setVisibility(View.INVISIBLE);
                        // Keyframes current, offset, current end back at the starting translation,
                        // so in 10 ms the icon returns to its resting position.
                        ObjectAnimator animator = ObjectAnimator.
                                ofFloat(apk_icon, "translationY", curTranslationY, offset, curTranslationY);
                        animator.setDuration(10L);
                        animator.start();
                    }
                }, animationTime);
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
        propertyAnimator.start();
    }
    /**
     * The "fake_apk" import tile opens the import flow. Other items launch only when their status
     * is NONE, so tapping an item that is downloading, waiting or installing does nothing.
     */
    public void onItemClick(final ViewHolder holder,int i) {
        AppItem apk = apks.get(i);
        if(TextUtils.equals("fake_apk",apk.getPackageName())){
            showImportWindow();
        }else {
            if (apk.getStatus() == AppItem.DownloadStatus.NONE) {
                try {
                    // Prefers the plugin manager's PackageInfo, which must also have a system
                    // launch intent. If the plugin manager returns none, the item's own
                    // PackageInfo is launched without that check.
                    PackageInfo packageInfo = PluginManager2.getInstance().getPluginPackageInfo(apk.getPackageName(), 0);

                    if (packageInfo != null) {
                        PackageManager packageMgr = getActivity().getPackageManager();
                        Intent launchIntent = packageMgr.getLaunchIntentForPackage(packageInfo.packageName);
                        if (launchIntent != null) {
                            startLoadAnim(holder,packageInfo,apk.getIconUrl(),i,apk.getAppName());
                        } else {
                            Toast.makeText(getActivity(), "无法打开，没有LaunchIntent", Toast.LENGTH_SHORT).show();
                        }
                    } else if (apk.getPackageInfo() != null) {
                        startLoadAnim(holder,apk.getPackageInfo(),apk.getIconUrl(),i,apk.getAppName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home_market, container, false);

        loading_view = inflate.findViewById(R.id.loading_view);

        viewRoot = inflate.findViewById(R.id.view_root);

        gridView = (RecyclerView) inflate.findViewById(R.id.card_gird);

        // Four columns that scroll vertically, matching the width split below.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getActivity(), 4);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(gridlayoutManager);

        cardGirdAdapter = new RecyclerViewAdapter();
        gridView.setAdapter(cardGirdAdapter);

        // 每页固定4列
        gridItemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.home_grid_top_margin) * 2) / 4;
        // Example: display width 1080 and margin 30 give (1080 - 60) / 4 = 255 px per item, and a
        // row height of 270 px.
        getGridItemHHeight = 15 + gridItemWidth;


        // The grid is exactly four item widths wide, so any pixels lost to the integer division
        // above are left outside the grid. A 1081 px display gives 255 px items and a 1020 px
        // grid.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(4 * gridItemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(rl);


        //广播
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_data_center_update");
        // Registered for every created view and unregistered in onDestroyView, so the receiver's
        // lifetime follows the view and not the fragment.
        this.getActivity().registerReceiver(msgReceiver, intentFilter);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
        }

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Binds apks into the grid, with the sentinel tile drawn as the import button.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return apks.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            int itemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.home_grid_top_margin) * 2) / 4;
            // Holders taken out of recycling are not reused for other positions, so the hidden
            // icon and translation left by a launch stay with that one cell.
            holder.setIsRecyclable(false);
            // The sentinel has no icon URL or status, so it gets the fixed import icon and label.
            if (TextUtils.equals("fake_apk", apks.get(position).getPackageName())) {
                holder.apk_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_import));
                holder.apk_name.setText("导入");
                holder.apk_icon.setVisibility(View.VISIBLE);
                holder.gif_anim.setVisibility(View.GONE);
            } else {
                AppItem apkAdapter = apks.get(position);
                // Uses the item's own drawable when there is no URL; otherwise the URL is loaded,
                // with the default icon as placeholder.
                if (StringUtils.isEmpty(apkAdapter.getIconUrl())) {
                    holder.apk_icon.setImageDrawable(apkAdapter.getIcon());
                } else {
                    ImageLoader2.loadUrlImage(holder.apk_icon, apkAdapter.getIconUrl(), R.drawable.app_default_icon);
                }


                Resources resources = getActivity().getResources();
                String msg = "";
                // Each status picks both the label and the CoverView state. Only NONE shows the
                // app's name, and any status without a case leaves the label empty.
                switch (apkAdapter.getStatus()) {
                    case INSTALLING:
                        msg = resources.getString(R.string.installing);
                        holder.apk_icon.setProgress(0);
                        break;
                    case DOWNLOADING:
                        msg = resources.getString(R.string.downloading);
                        holder.apk_icon.resumeLoading();
                        break;
                    case DOWNLOADING_PAUSE:
                        msg = resources.getString(R.string.pause);
                        holder.apk_icon.pauseLoading();
                        break;
                    case WAITING:
                        msg = resources.getString(R.string.waiting);
                        holder.apk_icon.setProgress(0);
                        break;
                    case NONE:
                        msg = apkAdapter.getAppName();
                        break;
                }

                holder.apk_name.setText(msg);
                holder.apk_icon.setVisibility(View.VISIBLE);
                holder.gif_anim.setVisibility(View.GONE);
            }
            // Every cell gets the same fixed height computed in onCreateView, whatever its
            // content.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getGridItemHHeight);
            holder.item_content.setLayoutParams(layoutParams);
            // The position captured here at bind time is the one onItemClick uses to index apks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(holder, position);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.apk_grid_item, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Lists systemPlugin in the import popup. Its holder looks up the same view ids as ViewHolder
     * and keeps them in its own fields.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.TDViewHolder> {
        class TDViewHolder extends ViewHolder {
            TextView apk_name;
            CoverView apk_icon;

            public TDViewHolder(View itemView) {
                super(itemView);
                this.apk_name = (TextView) itemView.findViewById(R.id.apk_name);
                this.apk_icon = (CoverView) itemView.findViewById(R.id.apk_icon);
            }
        }

        @Override
        public int getItemCount() {
            return systemPlugin.size();
        }

        @Override
        public void onBindViewHolder(TDViewHolder holder, int position) {
            final AppItem apk = systemPlugin.get(position);

            holder.apk_name.setText(apk.getAppName());
            if (StringUtils.isEmpty(apk.getIconUrl())) {
                holder.apk_icon.setImageDrawable(apk.getIcon());
            } else {
                ImageLoader2.loadUrlImage(holder.apk_icon, apk.getIconUrl(), R.drawable.app_default_icon);
            }

            // Launches the same way as startLoadAnim but without the plugin check or animation,
            // then closes the popup.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PackageInfo info = apk.getPackageInfo();
                    Bundle bundle = new Bundle();
                    bundle.putString("packageName", info.packageName);
                    bundle.putString("publicSrcDir", info.applicationInfo.publicSourceDir);
                    getActivity().getContentResolver().call(Uri.parse("content://c.l.a.contentprovider.CoreContentProvider"),
                            "method_add_launch_task", null, bundle);
                    Intent intent = new Intent();
                    intent.setAction("core.proxyactivity");
                    intent.putExtra("packageName", info.packageName);
                    intent.putExtra("publicSourceDir", info.applicationInfo.publicSourceDir);
                    intent.putExtra("img_url", apk.getIconUrl());
                    intent.putExtra("appName", apk.getAppName());
                    startActivity(intent);
                    dismissWindow();

                }
            });
        }

        @Override
        public TDViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TDViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.list_item_view, parent, false));
        }
    }

    /**
     * Reacts only when both the action and the "reason" extra match; any other broadcast is
     * ignored.
     */
    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_data_center_update", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (StringUtils.isEqual("reason_data_center_update", reason)) {
                    // A new sentinel is appended after each update, so the import tile is always
                    // the grid's last cell.
                    apks = AppListManager.getInstance().getMatchedApps();
                    apks.toString();
                    AppItem fakeApk = new AppItem();
                    fakeApk.setPackageName("fake_apk");
                    apks.add(fakeApk);

                    // The loading view stays visible until the first update arrives, and then
                    // stays hidden.
                    if(loading_view.getVisibility() == View.VISIBLE){
                        loading_view.setVisibility(View.GONE);
                    }
                    cardGirdAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Drawer callbacks return the root to full size only if it is currently small.
     */
    @Override
    public void onDrawerClosed() {
        if (this.isSmall) {
            animBig();
        }
    }

    @Override
    public void onDrawerOpened() {
        if (!this.isSmall) {
            animSmall();
        }
    }

    @Override
    public void scrollMove(float distance) {
        // Adds a tenth of the distance, rounded half-up to two decimals: a distance of 12.345
        // becomes 1.2345, which rounds to 1.23 and is added.
        currentScale = new BigDecimal((distance * 0.1)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + currentScale;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a refresh on every resume. On later resumes the grid is also rebound, which
        // restores icons hidden by a launch animation.
        AppListManager.getInstance().refresh(false, false);
        if (cardGirdAdapter != null && !isFristResume) {
            cardGirdAdapter.notifyDataSetChanged();
        }
        isFristResume = false;

        // Posted 50 ms later on a new main-thread Handler, and only on the first resume of this
        // fragment instance.
        if(!isShowRedpacketPlusWindow) {
            isShowRedpacketPlusWindow=true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChannelManager.getInstance().showCheckResult(getActivity());
                }
            },50);
        }

    }

    /**
     * Starts the shrink when the drawer begins to open, unless the view is already small, so
     * onDrawerOpened will then do nothing.
     */
    @Override
    public void startAnimateOpen() {
        if (!this.isSmall) {
            animSmall();
        }
    }

    /**
     * Starts the return to full size when the drawer begins to close, if the view is currently
     * small.
     */
    @Override
    public void startAnimateClose() {
        if (this.isSmall) {
            animBig();
        }
    }
}
