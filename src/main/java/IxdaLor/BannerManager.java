/*
 * Loads banner items from ApiClient, keeps them in static lists, and turns clicks into navigation
 * and statistics events; it also configures an MZBannerView and its indicator. loadBanners
 * replaces apps and appNames asynchronously and then, for the red envelope page only, calls the
 * registered BannerCallback. setupBannerView shows the URL list, and handleBannerClick maps a page
 * position back to the item at the same index. All state is static and shared by every caller, so
 * a load for another page type overwrites the lists used by the red envelope page.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppBoxWithdrawActivityNew1;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播图管理类
 * <p>
 * 使用流程:
 * 注册轮播图加载完成监听 setCallback
 * 请求轮播图 loadBanners
 * 处理轮播图点击 handleBannerClick
 * holder持有的 ImageView 通过 ImageLoader2.loadImage 加载图片
 * 设置间隔指示器 setupBannerIndicator
 * 设置 banner 图片列表 setupBannerView
 */
public class BannerManager {

    /**
     * apps and appNames are replaced together by loadBanners and stay parallel: appNames at index
     * i is the image URL of apps at index i, which is what lets a page position from the banner
     * view index apps.
     */
    private static ArrayList<BannerItem> apps = new ArrayList<>();//保存轮播图的数据列表
    private static ArrayList<String> appNames = new ArrayList<>();//保存轮播图的图片地址列表
    /**
     * Only one listener is kept; a later setCallback replaces it, and it is notified only after
     * red_envelope_page loads.
     */
    private static BannerCallback callback;

    /**
     * 返回轮播图的图片地址列表
     * @return 图片地址列表
     */
    public static ArrayList<String> getAppNames() {
        return appNames;
    }

    /**
     * 登记轮播图加载完成的监听
     * @param call 加载完成的监听
     */
    public static void setCallback(BannerCallback call) {
        callback = call;
    }

    /**
     * 获取轮播图的数据列表
     * @return 轮播图数据列表
     */
    public static ArrayList<BannerItem> getApps() {
        return apps;
    }

    /**
     * 处理轮播图的点击方法
     * @param mActivity 要进行跳转/响应的 Activity
     * @param fromType 用来判断来自哪个页面
     * @param position 轮播图对应的位置
     */
    public static void handleBannerClick(Activity mActivity, String fromType, int position) {
        BannerItem app = null;
        // Only the red_envelope_page source selects an item, so any other fromType leaves app null
        // and the click is ignored; position must be a valid index into the current apps list.
        if (TextUtils.equals("red_envelope_page", fromType)) {
            app = apps.get(position);
        }
        if (app == null) {
            return;
        }
        app.toString();
        //需要登录,判断登录
        if (!UserManager.getInstance().isLoggedIn() && !TextUtils.equals("image", app.getType()) && app.isActionNeedLogin()) {
            // Image banners never require login; other types go to the login screen, and go no
            // further, when their action needs login and either no user is logged in or
            // UserManager.needLogin is set.
            Intent toLogin = AppBoxLoginActivity.newIntent(mActivity);
            mActivity.startActivity(toLogin);
            return;
        } else if (UserManager.needLogin && !TextUtils.equals("image", app.getType()) && app.isActionNeedLogin()) {
            Intent toLogin = AppBoxLoginActivity.newIntent(mActivity);
            mActivity.startActivity(toLogin);
            return;
        }
        // Types other than the three cases, and client actions that match none of the branches,
        // reach the break and do nothing.
        switch (app.getType()) {
            case "image"://图片啥也不需要做
                return;
            case "client"://本地业务
                //1,分享页
                if (TextUtils.equals("AppShareActivity", app.getAction())) {
                    // When the current activity's short class name already contains
                    // AppShareActivity, no page is opened, though the click still returns here.
                    if (!mActivity.getComponentName().getShortClassName().contains("AppShareActivity")) {
                        if (TextUtils.equals("red_envelope_page", fromType)) {
                            // The click statistic is sent before navigation, and only for the red
                            // envelope page.
                            HashMap<String, String> paramgs = StatParamsBuilder.buildStatParams(null, "p_webview", null, "i_task_banner", null);
                            paramgs.put("target_url", UserManager.getInstance().getShareUrl());
                            EventTracker.onEvent("u_click_banner", paramgs);
                        }
                        X5WebViewActivity.startWebViewActivity(mActivity, UserManager.getInstance().getShareUrl());

                    }
                    return;
                }
                //2,切换到首页红包页签
                if (TextUtils.equals("AppBoxHomeActivity-red_envelope", app.getAction())) {
                    if (TextUtils.equals("red_envelope_page", fromType)) {
                        // 红包页点击坑位
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_task", null, "i_task_banner", null);
                        EventTracker.onEvent("u_click_banner", params);
                    }
                    Intent t = new Intent();
                    t.setAction("action_home_select_page");
                    t.putExtra("reason", "reason_select_tab_redpack");
                    // The red envelope tab is requested through a local broadcast with action
                    // action_home_select_page and reason reason_select_tab_redpack, not by
                    // starting an activity; any activity other than the home one is then finished.
                    LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(t);
                    if (!mActivity.getComponentName().getShortClassName().contains("AppBoxHomeActivity")) {
                        mActivity.finish();
                    }

                    return;
                }
                //3,跳转提现页
                if (TextUtils.equals("AppBoxWithdrawActivityNew", app.getAction())) {
                    if (TextUtils.equals("red_envelope_page", fromType)) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_user_balance_withdraw", null, "i_task_banner", null);
                        EventTracker.onEvent("u_click_banner", params);
                    }
                    // Passes "banner" as the entry source to the withdraw page.
                    AppBoxWithdrawActivityNew1.startWithDrawActivity(mActivity, "banner");
                    return;
                }
                break;
            case "webview":
                if (TextUtils.equals("red_envelope_page", fromType)) {
                    HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "p_webview", null, "i_task_banner", null);
                    params.put("target_url", app.getAction());
                    EventTracker.onEvent("u_click_banner", params);
                }
                // For webview items the action string is the URL, both opened in X5WebViewActivity
                // and reported as target_url.
                X5WebViewActivity.startWebViewActivity(mActivity, app.getAction());
                return;
        }
    }

    /**
     * 加载轮播图 并临时缓存图片地址 列表
     * @param fromType 用来判断是否是红包页的轮播图
     */
    public static void loadBanners(final String fromType) {
        // The request is asynchronous; the lists are replaced only inside the callbacks, so
        // getApps and getAppNames return the previous lists until then.
        ApiClient.getInstance().api.getBanners(UserManager.getInstance().getToken(), fromType).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                // These locals shadow the static fields, hence the BannerManager qualifier when
                // publishing them below.
                ArrayList<BannerItem> apps = new ArrayList<BannerItem>();//用来存放
                ArrayList<String> appNames = new ArrayList<>();//存放图片地址的数组
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray data = obj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ad = data.getJSONObject(i);
                        // Entries for which BannerItem.fromJson returns null are left out of both
                        // lists, which keeps them aligned.
                        BannerItem app = BannerItem.fromJson(ad);
                        if (app != null) {
                            apps.add(app);
                            //取链接url保存到String数组
                            String imgUrl = app.getImgUrl();
                            appNames.add(imgUrl);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Publishing in finally means a parse error still replaces the old lists with
                    // what was parsed before it, e.g. an error on the third entry leaves two
                    // items; new list objects are assigned, so lists fetched earlier keep their
                    // old contents.
                    BannerManager.apps = apps;//获取后的数据集可以取出数据
                    BannerManager.appNames = appNames;//获取后的数据集可以取出数据
                    //红包的轮播图数据集就绪，通知业务方就绪
                    if (TextUtils.equals("red_envelope_page", fromType)) {
                        if (callback != null) {
                            callback.onBannerCallBack();
                        }
                    }
                }
            }

            @Override
            public void OnFailed(int errorCode, String errorMsg) {
                // A failed request empties both lists, and the callback below still fires, so the
                // red envelope listener is notified on success and failure alike.
                BannerManager.apps = new ArrayList<>();
                BannerManager.appNames = new ArrayList<>();

                //红包的轮播图数据集就绪，通知业务方就绪
                if (TextUtils.equals("red_envelope_page", fromType)) {
                    if (callback != null) {
                        callback.onBannerCallBack();
                    }
                }
            }
        });
    }

    /**
     *
     * @param bannerView 轮播图
     * @param bannerList 图片列表
     * @param bottowSelectedId 指示器资源 id
     * @param bottomUnSelectedId 指示器资源 id
     * @param indicatorBottomPaddingOfAppbox 指示器容器距底部距离
     * @param indicatorBackgroundId 指示器容器背景资源 id
     */
    public static void setupBannerIndicator(MZBannerView bannerView, List<String> bannerList, int bottowSelectedId, int bottomUnSelectedId, int indicatorBottomPaddingOfAppbox, int indicatorBackgroundId) {

        // Expects the indicator container's parent to be a RelativeLayout that itself sits in a
        // RelativeLayout, since both casts below otherwise throw ClassCastException.
        LinearLayout indicatorContainer = bannerView.getIndicatorContainer();
        //设置指示器整体容器背景
        indicatorContainer.setBackgroundResource(indicatorBackgroundId);

        //设置指示器整体容器距底部距离
        RelativeLayout indicatorParent = (RelativeLayout) indicatorContainer.getParent();
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicatorParent.getLayoutParams();
        // The margin is set on the container's parent, and setLayoutParams is called again so that
        // the view requests a new layout with it.
        indicatorParams.bottomMargin = indicatorBottomPaddingOfAppbox;
        indicatorParent.setLayoutParams(indicatorParams);
        //轮播数量大于一时，支持循环轮播
        if (bannerList.size() > 1) {
            // An empty list also takes the else branch, so looping and the indicator are enabled
            // only for two or more pages.
            bannerView.setCanLoop(true);
            //支持底部指示器条显示
            bannerView.setIndicatorVisible(true);
        } else {
            //轮播数量为1时,不支持循环轮播
            bannerView.setCanLoop(false);
            //不支持底部指示器条显示
            bannerView.setIndicatorVisible(false);
        }
        //设置指示器图片资源
        bannerView.setIndicatorRes(
                bottowSelectedId,
                bottomUnSelectedId);
    }

    public static void setupBannerView(MZBannerView bannerView, List<String> movieList) {
        // Each holder the factory returns is a new BannerViewHolder, so holders do not share an
        // ImageView.
        bannerView.setPages(movieList, new BannerHolderFactory() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        });
    }

    public interface BannerCallback {
        void onBannerCallBack();
    }

    /**
     * createView must run before onBind, because onBind loads into the imageView assigned there.
     */
    public static class BannerViewHolder implements BannerHolder<String> {
        //显示轮播图的 ImageView
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //载入layout
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            //初始化内部组建
            imageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        /**
         * data is one image URL from the list given to setupBannerView; feed_default_bg is the
         * placeholder passed to ImageLoader2.loadImage.
         */
        @Override
        public void onBind(Context context, int position, String data) {
            //数据绑定 data
            ImageLoader2.loadImage(imageView, data, R.drawable.feed_default_bg);
        }
    }
}
