/*
 * Hosts the game tab's web view page and ties the read-time float window and read-time tracking to
 * the tab's visibility. setUserVisibleHint, onResume and onPause all route into loadGameModule and
 * unloadGameModule, which share the gameModuleLoaded flag so the float window and tracking entry
 * are set up once per visible stretch. Both helpers do nothing when
 * AppConfigManager.shouldHideRedPacket() is true or the fragment has no activity.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import c.l.a.AppBoxApplication;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.x5webkit.X5WebViewFragment;

import java.util.Objects;

/**
 * 游戏tab-webview容器 对接游戏平台 页面
 */
public class GameTabFragment extends X5WebViewFragment {
    public boolean needsRefresh = false;
    /**
     * True from a completed loadGameModule until the next unloadGameModule that gets past its
     * early checks; it keeps repeated visible or resume calls from showing the float window twice.
     */
    private boolean gameModuleLoaded = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //登录逻辑
            if (!UserManager.getInstance().isLogin())
            {
                Context appContext = AppBoxApplication.getAppContext();
                Intent intent = AppBoxLoginActivity.newIntent(appContext);
                appContext.startActivity(intent);
            }
            if (getActivity() == null ) {
                return;
            }
            loadGameModule();
            title_bar_new.setVisibility( View.GONE);
            // 隐藏顶部标题栏
            title_bar.setVisibility(View.GONE);

        } else {
            // Leaving the tab resets FeedHelper's shared static feed state before the activity
            // check, so it is cleared even when the fragment is detached.
            FeedHelper.feedExtra = "";
            FeedHelper.feedDetailOpened = false;
            if (getActivity() == null) {
                return;
            }
            unloadGameModule(true);
            needsRefresh = false;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFloatWindowShow(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a visible tab owns the float window; passing false keeps ReadTimeManager's timer
        // running across the pause, unlike hiding the tab.
        if (getUserVisibleHint()) {
            unloadGameModule(false);
        }
    }
    private void loadGameModule() {
        if (AppConfigManager.shouldHideRedPacket()) {
            return;
        }
        if (getActivity() == null || gameModuleLoaded) {
            return;
        }
        PageTag.currentType="app_wall";
        // The last argument is true only when is_game equals "1".
        ReadFloatWindowManager.getInstance().showReadTimeView(AppBoxApplication.getHostContext(), getActivity(), "game_module",false, Objects.equals(is_game,"1")?true:false);
        ReadFloatWindowManager.getInstance().scheduleReadTimeUpdate(AppBoxApplication.getHostContext(), getActivity(), getActivity().getComponentName().toString(),"game_module",false,Objects.equals(is_game,"1")?true:false);
        // 阅读时长统计
        ReadTimeManager.reportEntry("game_module");
        ReadTimeManager.onActivityResumed();
        gameModuleLoaded = true;
    }

    private void unloadGameModule(boolean unloadReadManager) {
        if (AppConfigManager.shouldHideRedPacket()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        //移除流程层的红包浮窗逻辑
        ReadFloatWindowManager.getInstance().removeReadTimeView(getActivity().hashCode());
        ReadFloatWindowManager.getInstance().stopCheckTimer(getActivity());

        // The float view and check timer are removed even when nothing was loaded; only the read
        // timer stop and the flag reset depend on the flag.
        if (!gameModuleLoaded) {
            return;
        }
        if (unloadReadManager) {
            ReadTimeManager.stopReadTimer(true);
        }
        gameModuleLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        needsRefresh = false;
        if (getUserVisibleHint()) {
            loadGameModule();
            registerUserInfoListener();
        }
    }

    @Override
    public String getPageId() {
        return "p_game_tab_webview";
    }

}
