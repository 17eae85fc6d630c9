package IxdaLor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

// 和js对接的java类
public class WebJsBridge {
    private Handler handler;
    private WebView webView;
    /**
     * An empty value, including one left by a failed asset read, makes inject read the file again.
     */
    private String clientScript; // 客户端js脚本的内容，从assets中读取，只需要读取一次

    public void attach(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void detach() {
        this.handler = null;
        this.webView = null;
    }

    /**
     * 处理web请求的url
     *
     * @param url url地址
     * @return 如果是调用bridge则返回true, 否则false
     */
    public boolean handleUrl(String url) {
        // Empty or null URLs return false, leaving normal loading to the WebView.
        if (TextUtils.isEmpty(url))
            return false;

        boolean isApiCall = false;
        String rpcString;
        String scheme = "claevent://dispatch/";

        // 判断url协议是否是指定的
        isApiCall = url.startsWith(scheme);
        if (isApiCall) {
            rpcString = url.substring(scheme.length());

            try {
                JSONObject json = new JSONObject(rpcString);
                String methodName = json.getString("method");
                // getString coerces non-string values, so an object in params arrives as its JSON
                // text. A missing method, params or jsonrpc throws JSONException, and nothing is
                // posted.
                String params = json.getString("params");

                // 只处理jsonrpc 2.0
                String jsonrpc = json.getString("jsonrpc");
                if ("2.0".equals(jsonrpc)) {
                    int id = -1;
                    // Without an id the request keeps -1, and optInt gives 0 for a non-numeric id.
                    if (json.has("id")) {
                        // 请求id
                        id = json.optInt("id");
                    }

                    //  调用方法
                    Message msg = Message.obtain();
                    // The Handler must recognise what 1000 to receive bridge calls.
                    msg.what = 1000;
                    // 对于notification 不需要callback id
                    msg.obj = new JsRpcRequest(id, methodName, params);

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs for every URL with the scheme, even after a parse failure or a different
            // jsonrpc version.
            evaluateJs("window.jsonRPC.invokeFinish()");
        }

        // True for every URL with the scheme, whether or not a message was posted, so such URLs
        // are never loaded as pages.
        return isApiCall;
    }

    public void inject(Context context) {
        if (TextUtils.isEmpty(clientScript)) {
            clientScript = WebJsBridge.readScriptFromAssets(context);
        }
        // 注入js方法
        evaluateJs(clientScript);
        // 通知可用
        evaluateJs("window.jsonRPC.ready();");
    }

    private void evaluateJs(String script) {
        if (webView != null) {
            // A javascript: URL runs the script in the current page. The call does nothing while
            // detached.
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * 从assets里读取客户端的js脚本文件
     */
    private static String readScriptFromAssets(Context context) {
        // Lines are joined without newlines, so the script must not depend on line breaks, such as
        // a // comment that should end at the line's end. A read failure returns whatever was read
        // so far, possibly an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getResources().getAssets().open("js/clall.js")));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
