package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.x5webkit.X5WebViewFragment;

/**
 * 商城页签：网页容器，再次点击底部页签时刷新，加载中页签显示刷新状态
 */
public class LiteMallFragment extends X5WebViewFragment {
    public boolean isClickBottomBtn = false;
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyTabState(false);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("action_click_refresh"));
        return view;
    }

    public void refresh() {
        if (webView != null && url != null) {
            notifyTabState(true);
            webView.loadUrl(url);
        }
    }

    private void notifyTabState(boolean isRefreshing) {
        if (AppBoxHomeActivity.getHomeActivity() != null) {
            AppBoxHomeActivity.getHomeActivity().notifyLiteMallabStateChange(isRefreshing);
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public String getPageId() {
        return "p_litemall";
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
