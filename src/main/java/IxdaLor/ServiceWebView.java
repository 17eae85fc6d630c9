/*
 * A WebView subclass that hosts the app service script. When constructed, it enables JavaScript,
 * logs console output, exposes a JsBridge to script and installs two array polyfills. Once
 * initAppService receives an InterfaceManager, it loads the app config, the framework script and
 * app-service.js in that order. Because shouldSkipIndex returns true, its bridge gets the
 * app-level API table and its publishHandler fans events out to page views. WebViewCache creates
 * it and registers it alongside the page views.
 */
package IxdaLor;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ServiceWebView extends AppWebView {

    private JsBridge jsBridge;

    public ServiceWebView(Context context) {
        super(context);
        TaskScheduler.getInstance().setTag(this.getSettings().getUserAgentString());
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output is logged with this view's index and then passed on to the
                // default handling.
                ConsoleMessageLogger.logConsoleMessage(getIndex(),consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Both overrides only call through to the superclass, so page loads and requests behave as
        // in a plain WebViewClient.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        // The JsBridge constructor calls shouldSkipIndex while this constructor is still running.
        // That works because the override returns a constant and reads no field.
        jsBridge = new JsBridge(this);
        // Script reaches invokeHandler and publishHandler through the global object named here.
        this.addJavascriptInterface(jsBridge, "WeixinJSCore");

        // 处理一些低版本不支持的API
        evaluateJavascript("if (!Array.prototype.includes) {\n" +
                "Object.defineProperty(Array.prototype, 'includes', {\n" +
                "value: function(searchElement, fromIndex) {\n" +
                "if (this == null) {\n" +
                "throw new TypeError('\"this\" is null or not defined');\n" +
                "}\n" +
                "var o = Object(this);\n" +
                "var len = o.length >>> 0;\n" +
                "if (len === 0) {\n" +
                "return false;\n" +
                "}\n" +
                "var n = fromIndex | 0;\n" +
                "var k = Math.max(n >= 0 ? n : len - Math.abs(n), 0);\n" +
                "while (k < len) {\n" +
                "if (o[k] === searchElement) {\n" +
                "return true;\n" +
                "}\n" +
                "k++;\n" +
                "}\n" +
                "return false;\n" +
                "}\n" +
                "});\n" +
                "}",null);
        // Like the includes polyfill above, this installs Array.from only when it is missing. For
        // includes, [1,2,3].includes(3, -1) starts at k = 3 - 1 = 2 and returns true. Here the
        // length goes through toInteger and is clamped to 0..2^53-1, so Array.from({length: 2.7})
        // gives two undefined elements and a negative length gives an empty array. Called on a
        // constructor, the result is built with new C(len); otherwise a plain Array is used.
        evaluateJavascript("if (!Array.from) {\n" +
                "Array.from = (function () {\n" +
                "var toStr = Object.prototype.toString;\n" +
                "var isCallable = function (fn) {\n" +
                "return typeof fn === 'function' || toStr.call(fn) === '[object Function]';\n" +
                "};\n" +
                "var toInteger = function (value) {\n" +
                "var number = Number(value);\n" +
                "if (isNaN(number)) {\n" +
                "return 0;\n" +
                "}\n" +
                "if (number === 0 || !isFinite(number)) {\n" +
                "return number;\n" +
                "}\n" +
                "return (number > 0 ? 1 : -1) * Math.floor(Math.abs(number));\n" +
                "};\n" +
                "var maxSafeInteger = Math.pow(2, 53) - 1;\n" +
                "var toLength = function (value) {\n" +
                "var len = toInteger(value);\n" +
                "return Math.min(Math.max(len, 0), maxSafeInteger);\n" +
                "};\n" +
                "\n" +
                "return function from(arrayLike/*, mapFn, thisArg */) {\n" +
                "var C = this;\n" +
                "var items = Object(arrayLike);\n" +
                "if (arrayLike == null) {\n" +
                "throw new TypeError(\"Array.from requires an array-like object - not null or undefined\");\n" +
                "}\n" +
                "var mapFn = arguments.length > 1 ? arguments[1] : void undefined;\n" +
                "var T;\n" +
                "if (typeof mapFn !== 'undefined') {\n" +
                "if (!isCallable(mapFn)) {\n" +
                "throw new TypeError('Array.from: when provided, the second argument must be a function');\n" +
                "}\n" +
                "if (arguments.length > 2) {\n" +
                "T = arguments[2];\n" +
                "}\n" +
                "}\n" +
                "var len = toLength(items.length);\n" +
                "var A = isCallable(C) ? Object(new C(len)) : new Array(len);\n" +
                "var k = 0;\n" +
                "var kValue;\n" +
                "while (k < len) {\n" +
                "kValue = items[k];\n" +
                "if (mapFn) {\n" +
                "A[k] = typeof T === 'undefined' ? mapFn(kValue, k) : mapFn.call(T, kValue, k);\n" +
                "} else {\n" +
                "A[k] = kValue;\n" +
                "}\n" +
                "k += 1;\n" +
                "}\n" +
                "A.length = len;\n" +
                "return A;\n" +
                "};\n" +
                "}());\n" +
                "}",null);
    }

    /**
     * Always true for this class. It selects the service handler table in JsBridge and the fan-out
     * branch of publishHandler.
     */
    @Override
    public boolean shouldSkipIndex() {
        return true;
    }

    /**
     * Reads the current page through interfaceManager, which initAppService sets, so this is only
     * usable after that call.
     */
    public WeAppPage getCurrentAppPage() {
        return interfaceManager.getViewManager().getCurrentPage();
    }

    @Override
    public JsBridge getWeixinJSCore() {
        return jsBridge;
    }

    /**
     * Runs at most once: a null argument or an already set interfaceManager returns without
     * evaluating anything. Scripts run in call order, so __wxConfig exists before the framework
     * script runs, and both exist before app-service.js. new String(bytes) decodes with the
     * platform default charset. The semicolon before the appended __test__ function ends the app
     * script's last statement, and the function itself returns the string '__test__'.
     */
    public void initAppService(InterfaceManager serviceContext) {
        if (serviceContext == null || interfaceManager != null) {
            return;
        }

        //设置AppService上下文
        interfaceManager = serviceContext;
        // injectConfig --- inject --- inject-service --- app-service.js
        evaluateJavascript("var __wxConfig = " + interfaceManager.getAppInfo().getConfig().toString() + ";", null);
        evaluateJavascript(FrameScriptLoader.getInstance().loadFrameScript(getContext()), null);
        String appService = new String(interfaceManager.getAppInfo().readBytes("/app-service.js"));
        evaluateJavascript(appService + ";function __test__(){return '__test__';}", null);
    }
}
