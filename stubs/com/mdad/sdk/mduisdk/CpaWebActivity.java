// Stand-in for the Mdad task SDK's CpaWebActivity: the page of app tasks. Its task links
// (mdtec://<flow>?<the task's fields>) go to the app's CpaWebHandler: "task" shows the task's detail
// dialog, "sign" its task dialog, and "domain" and "pkg" send the signed award requests, whose
// answer goes back to the page's function named in "callback" as (succeeded, text).
package com.mdad.sdk.mduisdk;

import IxdaLor.CpaWebHandler;
import IxdaLor.TaskStateCallback;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class CpaWebActivity extends MdadWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CpaWebHandler handler = new CpaWebHandler(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                final Uri uri = Uri.parse(url);
                if (!"mdtec".equals(uri.getScheme())) {
                    return false;
                }
                TaskStateCallback answer = new TaskStateCallback() {
                    @Override
                    public void onSuccess(String s) {
                        view.loadUrl("javascript:" + uri.getQueryParameter("callback") + "(true," + JSONObject.quote(s) + ")");
                    }

                    @Override
                    public void onFailure(String s) {
                        view.loadUrl("javascript:" + uri.getQueryParameter("callback") + "(false," + JSONObject.quote(s) + ")");
                    }
                };
                if ("task".equals(uri.getHost())) {
                    handler.startNormalFlow(uri);
                } else if ("sign".equals(uri.getHost())) {
                    handler.startSignFlow(uri);
                } else if ("domain".equals(uri.getHost())) {
                    handler.requestSignByDomain(handler.getStringParam(uri, "domain"), handler.getStringParam(uri, "adkey"), handler.getStringParam(uri, "event"), answer);
                } else if ("pkg".equals(uri.getHost())) {
                    handler.requestSignByPkg(handler.getStringParam(uri, "domain"), handler.getStringParam(uri, "adkey"), handler.getStringParam(uri, "type"), handler.getStringParam(uri, "pkg"), answer);
                }
                return true;
            }
        });
    }
}
