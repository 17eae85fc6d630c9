package IxdaLor;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Web view of a mini-program's web-view component. Its page's WeixinJSBridge talks to a
 * JsBridgeDispatcher through the "WeixinJSBridgeNative" interface; the dispatcher's "sys:init"
 * event goes out once the page has loaded.
 */
public class InnerHTMLWebView extends AppWebView {

    private final JsBridgeDispatcher dispatcher;

    public InnerHTMLWebView(Context context, InterfaceManager miniProgram) {
        super(context);
        interfaceManager = miniProgram;
        getSettings().setJavaScriptEnabled(true);
        dispatcher = new JsBridgeDispatcher(this);
        dispatcher.setMiniProgram(miniProgram);
        addJavascriptInterface(new JsBridgeInterface(dispatcher), "WeixinJSBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dispatcher.init();
            }
        });
    }
}
