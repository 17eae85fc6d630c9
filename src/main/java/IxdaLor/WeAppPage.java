/*
 * Builds one mini-program page: a navigation bar and a vertical column holding a pull-to-refresh
 * area, plus a row of tab items above or below it when the window config lists more than one tab.
 * Each tab index owns a slot in pageWebViews. openPage and switchTab fill these slots lazily with
 * web views created through the InterfaceManager's config, make one of them current inside
 * pageContainer, and mark the matching tab selected. The tab-item setters check the index at once,
 * post the view change to the item, and report through the ImageInfoCallback. attachToContainer
 * and detachFromContainer move the page between host frames on the main thread.
 */
package IxdaLor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout2.TwinklingRefreshLayout2;
import com.dralerio.weapp.hull.ui.ToastView;
import com.dralerio.weapp.hull.ui.WeAppDotView;
import com.dralerio.weappimpl.R;
import com.tencent.smtt.sdk.ValueCallback;

public class WeAppPage extends FrameLayout {
    private FrameLayout container;
    private NavigationBar navigationBar;
    private String pagePath;
    /**
     * Page that opened this one; onDestroy clears it.
     */
    private WeAppPage openerPage;
    private LinearLayout contentLayout;
    private TwinklingRefreshLayout2 refreshLayout;
    /**
     * Frame inside the refresh layout, found by tag, that holds the page web views.
     */
    private FrameLayout pageContainer;
    /**
     * May be null at construction; the constructor then builds a single-slot page with no tab bar
     * and default navigation bar.
     */
    final WindowConfig windowInfo;
    /**
     * One slot per tab, or a single slot without a tab bar; a slot stays null until it is first
     * opened.
     */
    private PageWebView[] pageWebViews;
    private PageWebView currentPageWebView;
    private LinearLayout tabBarLayout;
    /**
     * Null when the tab bar is disabled; an entry stays null when the config returns no item for
     * its index.
     */
    private TabItemView[] tabBarItems;
    private ToastView toastView;
    private InterfaceManager webAppContext;
    /**
     * True only when the config has more than one tab item.
     */
    private boolean tabBarEnabled = false;

    public WeAppPage(Activity activity, final NavigationBar.NavigationListener navigationListener, WindowConfig windowInfo, WeAppPage openerWeappPage, InterfaceManager srvCtx) {
        super(activity);
        this.webAppContext = srvCtx;
        this.openerPage = openerWeappPage;
        this.windowInfo = windowInfo;
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The refresh layout starts with refresh, load-more and over-scroll all off;
        // setRefreshEnable turns refresh on later.
        refreshLayout = (TwinklingRefreshLayout2) LayoutInflater.from(activity).inflate(R.layout.weapp_refresh, null, false);
        refreshLayout.setHeaderView(new WeAppDotView(activity));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        // Views in the inflated layout are located by tag, so the layout must carry these exact
        // tags or both fields end up null.
        this.pageContainer = (FrameLayout) refreshLayout.findViewWithTag("PageWebViewScrollYFrameLayout");
        toastView = (ToastView) refreshLayout.findViewWithTag("ToastView");
        int count = 0;
        if (windowInfo != null) {
            count = windowInfo.getTabBarItemCount();
        }
        // Zero or one item gives one slot and no tab bar; for example three items give three slots
        // and three tab views.
        if (count <= 1) {
            pageWebViews = new PageWebView[1];
            tabBarEnabled = false;
        } else {
            tabBarEnabled = true;
            pageWebViews = new PageWebView[count];
            tabBarItems = new TabItemView[count];
        }
        if (tabBarEnabled) {
            // Position 1 puts the bar at the top, 0 at the bottom.
            final int tabBarPosition = windowInfo.getTabBarPosition();
            tabBarLayout = new LinearLayout(activity);
            String bgColor = windowInfo.getTabBarStyle().backgroundColor;
            String selectedBgColor = windowInfo.getTabBarStyle().selectedBackgroundColor;
            // Runs after tabBarLayout exists, because applyTabBarBackground sets the background on
            // it.
            applyTabBarBackground(bgColor, selectedBgColor);
            tabBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < count; i++) {
                TabItemConfig item = windowInfo.getTabBarItem(i);
                if (item == null) {
                    continue;
                }
                final int index = i;
                // The last argument tells the item whether the bar sits at the top.
                tabBarItems[index] = new TabItemView(this, activity, item, tabBarPosition == 1);
                // Width MATCH_PARENT with weight 1 gives every item an equal share of the row.
                tabBarLayout.addView(tabBarItems[index], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                tabBarItems[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchTab(index);
                    }
                });
            }
            // At the top the bar comes first and the refresh area fills the rest; at the bottom
            // the refresh area has height 0 with weight 1 so it takes the space left over, and the
            // bar keeps its wrapped height.
            if (tabBarPosition == 1) {
                contentLayout.addView(tabBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (tabBarPosition == 0) {
                contentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                contentLayout.addView(tabBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            } else {
                throw new RuntimeException("tab position must be 0 or 1");
            }
        } else {
            contentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // With the custom style the content fills the whole frame and the bar, added afterwards,
        // is drawn over it; otherwise the content is pushed down by a top margin equal to the
        // bar's height.
        boolean isCustom = windowInfo != null && windowInfo.isCustomNavigationStyle();
        navigationBar = new NavigationBar(activity, isCustom);
        navigationBar.setOnNavigationBarListener(navigationListener);
        if (!isCustom) {
            String nbColor = "";
            if (windowInfo != null) {
                nbColor = windowInfo.getNavigationBarColor();
            }
            // An empty colour keeps the bar's default background; any other value is normalized
            // before parsing.
            if (!TextUtils.isEmpty(nbColor)) {
                navigationBar.setBackgroundColor(Color.parseColor(ColorUtils.normalizeColor(nbColor)));
            }
            addView(navigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int topMargin = NavigationBar.getBarHeight(activity, navigationBar);
            layoutParams.topMargin = topMargin;
            addView(contentLayout, layoutParams);
        } else {
            addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(navigationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Selects the item at index and deselects all others; an index outside the array leaves every
     * item deselected.
     */
    private void setTabBarItemViewsSelectStatus(int index) {
        if (tabBarEnabled) {
            for (int i = 0; i < tabBarItems.length; i++) {
                if (tabBarItems[i] != null) {
                    tabBarItems[i].setSelected(i == index);
                }
            }
        }
    }

    /**
     * The second argument is the config's border style value, held in the style's
     * selectedBackgroundColor field.
     */
    private void applyTabBarBackground(String bgColor, String borderStyle) {
        // The border is half the pixel size of 1dp, but at least 1px; for example a 3x screen
        // gives 1.5, cast to 1, and a 4x screen gives 2.
        float density = DensityUtils2.dpToPx(getContext(), 1f);
        float ffff = density / 2;
        int borderWidth = 1;
        if (ffff > 1) {
            borderWidth = (int) ffff;
        }

        GradientDrawable bgDrawable = new GradientDrawable();
        try {
            // A colour that cannot be parsed is logged and the background layer keeps no fill
            // colour.
            bgDrawable.setColor(Color.parseColor(bgColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setColor(Color.TRANSPARENT);
        // "white" draws a translucent white line; any other value draws a translucent black one.
        boolean isWhite = "white".equals(borderStyle);
        borderDrawable.setStroke(borderWidth, Color.parseColor(isWhite ? "#33ffffff" : "#33000000"));
        LayerDrawable bgLayers = new LayerDrawable(new Drawable[]{bgDrawable, borderDrawable});
        // Negative insets push the stroked rectangle outside the bar on those sides, so only edges
        // left at inset 0 show a line; for a bottom bar that is the top edge.
        int left = -borderWidth, top = 0, right = -borderWidth, bottom = -borderWidth;
        if (1 == this.windowInfo.getTabBarPosition()) {
            top = -borderWidth;
        }
        bgLayers.setLayerInset(1, left, top, right, bottom);
        tabBarLayout.setBackground(bgLayers);
    }

    public PageWebView getCurrentPageWebView() {
        return currentPageWebView;
    }

    /**
     * Builds a page-sized snapshot by drawing the current web view's cache and then the tab bar's
     * cache at their own left and top offsets; the navigation bar is not drawn.
     */
    @Override
    public Bitmap getDrawingCache() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        PageWebView webView = getCurrentPageWebView();
        if (webView != null) {
            canvas.drawBitmap(webView.getDrawingCache(), webView.getLeft(), webView.getTop(), null);
        }
        if (tabBarEnabled) {
            tabBarLayout.setDrawingCacheEnabled(true);
            tabBarLayout.buildDrawingCache();
            canvas.drawBitmap(tabBarLayout.getDrawingCache(), tabBarLayout.getLeft(), tabBarLayout.getTop(), null);
        }
        return b;
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public WeAppPage getOpenerWeappPage() {
        return openerPage;
    }

    public String getPagePath() {
        return pagePath;
    }

    public TwinklingRefreshLayout2 getRefreshLayout() {
        return refreshLayout;
    }

    public int getTabBarItemViewHeight() {
        int height = 0;
        if (tabBarEnabled) {
            // Before the first layout the first item has no height, so it is measured
            // unconstrained to get one; without a tab bar the result is 0.
            if (tabBarItems[0].getHeight() <= 0) {
                tabBarItems[0].measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
            height = tabBarItems[0].getMeasuredHeight();
        }
        return height;
    }

    public ToastView getToastView() {
        return toastView;
    }

    public WindowConfig getWindowInfo() {
        return windowInfo;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the tab bar and removes the content's top margin; any other orientation
        // shows the bar again and restores the margin from the current bar height, in both cases
        // only while the navigation bar is not hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (tabBarLayout != null) {
                tabBarLayout.setVisibility(View.GONE);
            }
            if (contentLayout != null && navigationBar != null && !navigationBar.isHidden()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                contentLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (tabBarLayout != null) {
                tabBarLayout.setVisibility(View.VISIBLE);
            }
            if (contentLayout != null && navigationBar != null && !navigationBar.isHidden()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.topMargin = NavigationBar.getBarHeight(webAppContext.getActivity(), navigationBar);
                contentLayout.setLayoutParams(layoutParams);
            }
        }
    }

    public void setRefreshEnable(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enable);
        }
    }

    public PageWebView openPage(int index, final String pagePath, ValueCallback<Integer> callback) {
        // The path is recorded even when the call returns early below.
        this.pagePath = pagePath;
        // An index past the last slot changes nothing and returns the current view.
        if (index >= pageWebViews.length) {
            return currentPageWebView;
        }
        if (pageWebViews[index] == null) {
            pageWebViews[index] = webAppContext.getConfig().createPageWebView(getContext(), webAppContext);
        }
        // Reopening the same view with the same path reloads nothing.
        if (currentPageWebView == pageWebViews[index] && TextUtils.equals(currentPageWebView.pagePath, pagePath)) {
            return currentPageWebView;
        }
        // The previous current view is detached before the new one is attached, so pageContainer
        // holds one view from this path.
        pageContainer.removeView(currentPageWebView);
        currentPageWebView = pageWebViews[index];
        pageContainer.addView(currentPageWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page loads only after the view is attached to pageContainer.
        currentPageWebView.loadPage(pagePath, callback);
        setTabBarItemViewsSelectStatus(index);
        return currentPageWebView;
    }

    public void switchTab(final int index) {
        // Returns at once for an index past the last slot, or when that tab's view is already
        // current and shows the tab's URL.
        if (index >= pageWebViews.length || (currentPageWebView == pageWebViews[index] && TextUtils.equals(pageWebViews[index].pagePath, windowInfo.getTabBarItem(index).url))) {
            return;
        }
        final TabItemConfig item = windowInfo.getTabBarItem(index);
        if (item == null || TextUtils.isEmpty(item.url)) {
            return;
        }
        pagePath = item.url;
        // A missing view, or one showing another path, is replaced by a fresh web view. The new
        // view becomes current at once, but it is attached, and the old view hidden and paused,
        // only when its page reports back.
        if (pageWebViews[index] == null || !TextUtils.equals(pageWebViews[index].pagePath, windowInfo.getTabBarItem(index).url)) {
            final PageWebView old = pageWebViews[index];
            pageWebViews[index] = webAppContext.getConfig().createPageWebView(getContext(), webAppContext);
            final PageWebView cur = currentPageWebView;
            // The value reported by the load is passed to notifyAppRoute as the route's page id.
            pageWebViews[index].loadPage(item.url, new ValueCallback<Integer>() {
                @Override
                public void onReceiveValue(Integer result) {
                    handleResult(result);
                }

                public void handleResult(Integer result) {
                    applySwitch(result);
                }

                public void applySwitch(Integer result) {
                    webAppContext.getViewManager().notifyAppRoute("switchTab", result, item.url);
                    // Attaches the new view to pageContainer, moving it from any other parent.
                    if (pageWebViews[index].getParent() == null) {
                        pageContainer.addView(pageWebViews[index], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else if (pageWebViews[index].getParent() != pageContainer) {
                        ((ViewGroup) pageWebViews[index].getParent()).removeView(pageWebViews[index]);
                        pageContainer.addView(pageWebViews[index], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // The view that was current when the switch began is hidden, paused and
                    // deactivated only after the new page reports back.
                    cur.setVisibility(View.INVISIBLE);
                    cur.onPause();
                    cur.deactivateExtension();
                    // The view that previously held this slot is detached and dropped from
                    // WebViewCache by its index.
                    if (old != null) {
                        if (old.getParent() instanceof ViewGroup) {
                            ((ViewGroup) old.getParent()).removeView(old);
                        }
                        WebViewCache.getInstance().removePageWebView(old.getIndex());
                    }
                }
            });
            currentPageWebView = pageWebViews[index];
        } else {
            // The slot already holds the tab's URL, so the views are swapped at once: the current
            // one is hidden, paused and deactivated, and the target is shown, resumed and
            // activated.
            webAppContext.getViewManager().notifyAppRoute("switchTab", pageWebViews[index].getIndex(), item.url);
            currentPageWebView.setVisibility(View.INVISIBLE);
            currentPageWebView.onPause();
            currentPageWebView.deactivateExtension();
            currentPageWebView = pageWebViews[index];
            pageWebViews[index].setVisibility(View.VISIBLE);
            pageWebViews[index].onResume();
            pageWebViews[index].activateExtension();
        }
        // Both branches then select the tab, apply the target page's config and report the app id,
        // version, SDK version and URL.
        setTabBarItemViewsSelectStatus(index);
        webAppContext.getViewManager().applyPageConfig(pageWebViews[index].getPageConfig());
        webAppContext.reportBeacon(webAppContext.getAppInfo().getAppId(), webAppContext.getAppInfo().getVersion(), webAppContext.getAppInfo().getSdkVersion(), item.url);
    }

    public void removeTabBarBadge(final ImageInfoCallback callback, final int index) {
        // An index check fails synchronously; the badge change is posted to the item and success
        // is reported after it runs.
        if (index < 0 || tabBarItems == null || index >= tabBarItems.length) {
            callback.fail("invalide index");
            return;
        }
        tabBarItems[index].post(new Runnable() {
            @Override
            public void run() {
                // With hide-on-null set, a null text hides the badge.
                tabBarItems[index].badge.setHideOnNull(true);
                tabBarItems[index].badge.setText(null, TextView.BufferType.NORMAL);
                callback.success(null);
            }
        });
    }

    public void setTabBarItemStyle(final ImageInfoCallback callback, final int index, final String text, final String badgeBackgroundColor, final String textColor) {
        if (index < 0 || tabBarItems == null || index >= tabBarItems.length) {
            callback.fail("invalide index");
            return;
        }
        // An empty text fails before anything is posted.
        if (TextUtils.isEmpty(text)) {
            callback.fail("empty value");
            return;
        }
        tabBarItems[index].post(new Runnable() {

            @Override
            public void run() {
                tabBarItems[index].badge.setText(text);
                if (!TextUtils.isEmpty(badgeBackgroundColor)) {
                    // Badge colours are optional and are parsed as given, without normalization.
                    tabBarItems[index].badge.setBadgeColor(Color.parseColor(badgeBackgroundColor));
                }
                if (!TextUtils.isEmpty(textColor)) {
                    tabBarItems[index].badge.setTextColor(Color.parseColor(textColor));
                }
                callback.success(null);
            }
        });
    }

    /**
     * Shows or hides the whole tab bar on the main thread. A page without a tab bar reports fail.
     */
    public void setTabBarVisible(final ImageInfoCallback callback, boolean animation, final boolean visible) {
        if (tabBarLayout == null) {
            callback.fail("no tabBar");
            return;
        }
        tabBarLayout.post(new Runnable() {
            @Override
            public void run() {
                tabBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                callback.success(null);
            }
        });
    }

    public void attachToContainer(final FrameLayout frameLayout) {
        if (frameLayout != null) {
            // Runs on the main thread; a null frame is ignored.
            MainThreadPoster.post(new Runnable() {
                public void run() {
                    // Nothing changes when the page is already in this frame; otherwise the old
                    // container is cleared of all its views, the page leaves any parent, and it
                    // fills the new frame.
                    if (container != frameLayout) {
                        if (container != null) {
                            container.removeAllViews();
                        }
                        android.view.ViewParent pp = getParent();
                        if (pp != null && pp instanceof ViewGroup) {
                            ((ViewGroup) pp).removeView(WeAppPage.this);
                        }
                        container = frameLayout;
                        container.addView(WeAppPage.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }
    }

    /*
      @method switchTabByPath
      @description switches to the tab whose page path equals the given path
    */
    public void switchTabByPath(String path) {
        // Matches the first tab whose URL equals the path; URLs carry the ".html" suffix added by
        // WindowConfig, so the path must include it.
        for (int i = 0; i < pageWebViews.length; i++) {
            if (windowInfo.getTabBarItem(i).url.equals(path)) {
                switchTab(i);
                break;
            }
        }
    }

    public void setNavigationBarColors(String frontColor, String backgroundColor, String pageBackgroundColor) {
        LayoutParams lp = (LayoutParams) navigationBar.getLayoutParams();
        // A hidden bar gets a top margin equal to the status bar height; a visible one gets none.
        if (navigationBar.isHidden()) {
            lp.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            lp.topMargin = 0;
        }
        navigationBar.setLayoutParams(lp);
        // Both colours are normalized before parsing.
        navigationBar.setBackgroundColor(Color.parseColor(ColorUtils.normalizeColor(backgroundColor)));
        refreshLayout.setBackgroundColor(Color.parseColor(ColorUtils.normalizeColor(pageBackgroundColor)));
        // An empty front colour leaves the bar style and refresh header untouched.
        if (TextUtils.isEmpty(frontColor)) {
            return;
        }
        HeaderView headerView = refreshLayout.getHeaderView();
        // Matching ignores case: dark names select style 0 and light names style 1, and the value
        // is also passed to the refresh header when it takes an int callback; any other value
        // changes nothing.
        switch (frontColor.toLowerCase()) {
            case "#000000":
            case "#000":
            case "black":
            case "dark": {
                navigationBar.setLightStyle(0);
                if (headerView != null && headerView instanceof IntCallback) {
                    ((IntCallback) headerView).onValue(0);
                }
                break;
            }
            case "#ffffff":
            case "#fff":
            case "white":
            case "light": {
                navigationBar.setLightStyle(1);
                if (headerView != null && headerView instanceof IntCallback) {
                    ((IntCallback) headerView).onValue(1);
                }
                break;
            }
        }
    }

    /**
     * Label colours are stored in the window config as well as applied. The selected colour is
     * applied only to the currently selected item. Background and border style are stored and
     * redrawn even when empty. A page without a tab bar is left as it is.
     */
    public void setTabBarColors(String color, String selectedColor, String backgroundColor, String borderStyle) {
        if (!tabBarEnabled) {
            return;
        }
        for (TabItemView tabItemView : tabBarItems) {
            if (!TextUtils.isEmpty(color)) {
                tabItemView.label.setTextColor(Color.parseColor(color));
                this.windowInfo.getTabBarStyle().normalColor = color;
            }
            if (!TextUtils.isEmpty(selectedColor) && tabItemView.selected) {
                this.windowInfo.getTabBarStyle().selectedColor = selectedColor;
                tabItemView.label.setTextColor(Color.parseColor(selectedColor));
            }
        }

        this.windowInfo.getTabBarStyle().backgroundColor = backgroundColor;
        // The border style goes into the field the constructor reads as the border style for
        // applyTabBarBackground.
        this.windowInfo.getTabBarStyle().selectedBackgroundColor = borderStyle;
        applyTabBarBackground(backgroundColor, borderStyle);
    }

    /**
     * True when the current web view took a back press within its own history.
     */
    public boolean isPageReady() {
        // Delegates to canScroll on the current view; with no current view the result is false.
        if (currentPageWebView != null) {
            return currentPageWebView.canScroll();
        }
        return false;
    }

    public void startRefresh() {
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    public void hideTabBarBadge(final ImageInfoCallback callback, final int index) {
        if (index < 0 || tabBarItems == null || index >= tabBarItems.length) {
            callback.fail("invalide index");
            return;
        }
        // Hides only the red dot; the text badge is handled separately.
        tabBarItems[index].post(new Runnable() {
            @Override
            public void run() {
                tabBarItems[index].redDot.setVisibility(GONE);
                callback.success(null);
            }
        });
    }

    public void setTabBarItemText(final ImageInfoCallback callback, final int index, final String text, String uncheckedIcon, String checkedIcon) {
        if (index < 0 || tabBarItems == null || index >= tabBarItems.length) {
            callback.fail("invalide index");
            return;
        }
        try {
            // Icons load on the calling thread; if they throw, fail gets the exception's message
            // and the label is not changed.
            tabBarItems[index].loadIcons(uncheckedIcon, checkedIcon);
            tabBarItems[index].post(new Runnable() {
                @Override
                public void run() {
                    tabBarItems[index].label.setText(text);
                    callback.success(null);
                }
            });
        } catch (Exception e) {
            callback.fail(e.getMessage());
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    public void showTabBarBadge(final ImageInfoCallback callback, final int index) {
        if (index < 0 || tabBarItems == null || index >= tabBarItems.length) {
            callback.fail("invalide index");
            return;
        }
        tabBarItems[index].post(new Runnable() {
            @Override
            public void run() {
                tabBarItems[index].redDot.setVisibility(VISIBLE);
                callback.success(null);
            }
        });
    }

    public void requestTabBarLayout() {
        if (tabBarLayout != null) {
            tabBarLayout.requestLayout();
        }
    }

    public void detachFromContainer() {
        // Posted to the main thread; removes only this page and forgets the container.
        MainThreadPoster.post(new Runnable() {
            public void run() {
                if (container != null) {
                    container.removeView(WeAppPage.this);
                    container = null;
                }
            }
        });

    }

    public boolean isTabBarEnabled() {
        return tabBarEnabled;
    }

    /**
     * @description call when page destroy
     */
    public void onDestroy() {
        // Each created web view is detached from its parent and removed from WebViewCache by its
        // index.
        if (pageWebViews != null && pageWebViews.length > 0) {
            for (PageWebView pwv : pageWebViews) {
                if (pwv != null) {
                    android.view.ViewParent pp = pwv.getParent();
                    if (pp != null && pp instanceof ViewGroup) {
                        ((ViewGroup) pp).removeView(pwv);
                    }
                    WebViewCache.getInstance().removePageWebView(pwv.getIndex());
                }
            }
        }
        // Pausing runs before the current view reference is cleared, since onPause acts only on a
        // non-null current view.
        onPause();
        currentPageWebView = null;
        pageWebViews = null;
        openerPage = null;
    }

    /**
     * @description call when page pause
     */
    public void onPause() {
        // The extension is deactivated before the view pauses; onResume2 resumes first and then
        // activates.
        if (currentPageWebView != null) {
            currentPageWebView.deactivateExtension();
            currentPageWebView.onPause();
        }
    }

    /**
     * @description call when page resume
     */
    public void onResume2() {
        if (currentPageWebView != null) {
            currentPageWebView.onResume();
            currentPageWebView.activateExtension();
        }
    }
}
