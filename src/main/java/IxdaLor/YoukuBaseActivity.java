/*
 * Wraps a subclass's content view in a shared layout and switches between a progress view, a
 * network-error view and the content, based on connectivity. onCreate reads the current connection
 * state, registers a receiver for connectivity broadcasts, inflates the layout, inserts the view
 * from createContentView and shows the loading state. The receiver only updates the shared
 * networkConnected flag. The views change only when onResume calls refreshContentState or a
 * subclass calls one of the status methods. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

public abstract class YoukuBaseActivity extends AppBoxBaseActivity {

    private FrameLayout contentLayout;
    private View netErrorView;
    private View progressView;
    protected boolean networkConnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the flag before any broadcast arrives, so setLoadingStatus at the end of onCreate
        // has a value to act on.
        networkConnected = NetworkUtils.isNetworkConnected(this);
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver touches no views and only writes networkConnected, so it can be registered
        // before the layout exists.
        registerReceiver(netReceiver, intentFilter);

        setContentView(R.layout.youku_base_layout);
        contentLayout = findViewById(R.id.content);
        // createContentView runs inside this onCreate, so fields a subclass sets after calling
        // super.onCreate are not yet set when its view is built.
        contentLayout.addView(createContentView());
        netErrorView = findViewById(R.id.net_error);
        progressView = findViewById(R.id.progress);

        setLoadingStatus();
    }

    public abstract View createContentView();

    /**
     * Content stays hidden in both cases; when offline, the error view takes the spinner's place.
     */
    protected void setLoadingStatus() {
        progressView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        if (!networkConnected) {
            netErrorView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }else {
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the loading state. It shows content or the error view from the last known flag, and
     * runs on each onResume.
     */
    protected void refreshContentState() {
        progressView.setVisibility(View.GONE);
        if (!networkConnected) {
            netErrorView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }else {
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows content whatever networkConnected holds.
     */
    public void showContentOnly() {
        netErrorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // A null action, or an exception from the service lookup, is caught and ignored,
                // so the flag keeps its old value.
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                    // A null active network means no connection and counts as disconnected.
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        networkConnected = true;
                    } else {
                        networkConnected = false;
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        refreshContentState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps a second onDestroy from unregistering again.
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    @Override
    public String getPageId() {
        return null;
    }
}
