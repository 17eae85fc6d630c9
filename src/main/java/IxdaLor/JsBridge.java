/*
 * Routes calls between Java and the JavaScript running in an AppWebView. The constructor picks one
 * handler table based on the owning view's shouldSkipIndex flag. A true flag, as ServiceWebView
 * returns, gives the app-level API set. A false flag gives the component set, which inserts,
 * updates and removes native views over a page. Script calls invokeHandler to dispatch a parsed
 * call to a handler, and publishHandler to forward events between the service view and page views
 * through WebViewCache. sendCallback and subscribeHandler push results and events back into the
 * owning view's script.
 */
package IxdaLor;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * There is one instance per view, and it holds that view. It is added to the view as a JavaScript
 * interface, so its two annotated methods are called from script on a thread other than the UI
 * thread.
 */
public class JsBridge {

    private static final String TAG = "vh";
    /**
     * Maps method name to handler. It is filled once in the constructor and only read afterwards,
     * by invokeHandler. An entry is either a JsApiHandler, which answers later through the
     * eventId, or a SyncJsApi, which returns its answer directly.
     */
    private final Map<String, JsApiBase2> handlers;
    /**
     * Each log line carries this view's index. Its shouldSkipIndex flag picks both the handler set
     * and the publish route, and runJavascript on it delivers callbacks and events.
     */
    private AppWebView webView;


    public JsBridge(AppWebView webView) {
        this.webView = webView;
        // The flag is read only here, so the handler set is fixed for the bridge's lifetime.
        // HideKeyboard, DrawCanvasApi, OperateVideoPlayerApi and OperateCamera are registered in
        // both sets.
        if (webView.shouldSkipIndex()) {
            // This is only an initial capacity; the map still grows if more handlers are added.
            final HashMap<String, JsApiBase2> handlers = new HashMap<>(500);
            // JsApiRegistry.register adds the handler instance to the map, so invokeHandler can
            // find it by method name.
            JsApiRegistry.register(handlers, new NavigateTo());
            JsApiRegistry.register(handlers, new RedirectTo());
            JsApiRegistry.register(handlers, new ReLaunch());
            JsApiRegistry.register(handlers, new NavigateBack());
            JsApiRegistry.register(handlers, new ShowModal());
            JsApiRegistry.register(handlers, new ShowActionSheet());
            JsApiRegistry.register(handlers, new PreviewImage());
            JsApiRegistry.register(handlers, new ChooseImage());
            JsApiRegistry.register(handlers, new ChooseVideo());
            JsApiRegistry.register(handlers, new ScanCode());
            JsApiRegistry.register(handlers, new NavigateToMiniProgram());
            JsApiRegistry.register(handlers, new SetTabBarBadge());
            JsApiRegistry.register(handlers, new RemoveTabBarBadge());
            JsApiRegistry.register(handlers, new ShowTabBarRedDot());
            JsApiRegistry.register(handlers, new HideTabBarRedDot());
            JsApiRegistry.register(handlers, new SetTabBarStyle());
            JsApiRegistry.register(handlers, new HideTabBar());
            JsApiRegistry.register(handlers, new ShowTabBar());
            JsApiRegistry.register(handlers, new SetTabBarItem());
            JsApiRegistry.register(handlers, new ShowNavigationBarLoading());
            JsApiRegistry.register(handlers, new HideNavigationBarLoading());
            JsApiRegistry.register(handlers, new StartPullDownRefresh());
            JsApiRegistry.register(handlers, new StopPullDownRefresh());
            JsApiRegistry.register(handlers, new ChooseLocation());
            JsApiRegistry.register(handlers, new OpenLocation());

            //视频
            JsApiRegistry.register(handlers, new OperateVideoPlayerApi());



            JsApiRegistry.register(handlers, new CreateRequestTaskHandler());
            JsApiRegistry.register(handlers, new CreateUploadTask());
            JsApiRegistry.register(handlers, new CreateSocketTask());
            JsApiRegistry.register(handlers, new OperateSocketTask());

            JsApiRegistry.register(handlers, new GetLocation());

            JsApiRegistry.register(handlers, new HideKeyboard());
            JsApiRegistry.register(handlers, new SetKeyboardValueHandler());

            //画布
            JsApiRegistry.register(handlers, new DrawCanvasApi());
            JsApiRegistry.register(handlers, new CanvasToTempFilePath());





            JsApiRegistry.register(handlers, new StartRecordHandler());
            JsApiRegistry.register(handlers, new StopRecordHandler());





            //文件、相册
            JsApiRegistry.register(handlers, new OpenDocument());
            JsApiRegistry.register(handlers, new SaveImageToAlbumHandler());
            JsApiRegistry.register(handlers, new GetFileInfo());
            JsApiRegistry.register(handlers, new SaveVideoToAlbumHandler());

            JsApiRegistry.register(handlers, new CreateDownloadTaskHandler());
            JsApiRegistry.register(handlers, new GetSavedFileList());
            JsApiRegistry.register(handlers, new SaveFile());
            JsApiRegistry.register(handlers, new SaveFileSync());
            JsApiRegistry.register(handlers, new RemoveSavedFile());

            JsApiRegistry.register(handlers, new MoveToMapLocation());
            JsApiRegistry.register(handlers, new GetMapCenterLocation());

            JsApiRegistry.register(handlers, new GetMapScale());
            JsApiRegistry.register(handlers, new GetMapRegion());
            JsApiRegistry.register(handlers, new TranslateMapMarker());






            //背景音频
            JsApiRegistry.register(handlers, new SetBackgroundAudioStateHandler());
            JsApiRegistry.register(handlers, new OperateBackgroundAudio());
            JsApiRegistry.register(handlers, new SetAudioStateHandler());
            JsApiRegistry.register(handlers, new OperateAudio());
            JsApiRegistry.register(handlers, new GetAudioState());
            JsApiRegistry.register(handlers, new GetBackgroundAudioState());


            //相机
            JsApiRegistry.register(handlers, new OperateCamera());

            JsApiRegistry.register(handlers, new CopyFile());
            JsApiRegistry.register(handlers, new CopyFileSync());
            JsApiRegistry.register(handlers, new Mkdir());
            JsApiRegistry.register(handlers, new MkdirSync());
            JsApiRegistry.register(handlers, new Readdir());
            JsApiRegistry.register(handlers, new ReaddirSync());
            JsApiRegistry.register(handlers, new ReadFile());
            JsApiRegistry.register(handlers, new ReadFileSync());
            JsApiRegistry.register(handlers, new Rename());
            JsApiRegistry.register(handlers, new RenameSync());
            JsApiRegistry.register(handlers, new Rmdir());
            JsApiRegistry.register(handlers, new RmdirSync());
            JsApiRegistry.register(handlers, new Unlink());
            JsApiRegistry.register(handlers, new UnlinkSync());
            JsApiRegistry.register(handlers, new Unzip());
            JsApiRegistry.register(handlers, new WriteFile());
            JsApiRegistry.register(handlers, new WriteFileSync());
            JsApiRegistry.register(handlers, new AppendFileSync());
            JsApiRegistry.register(handlers, new AppendFile());
            JsApiRegistry.register(handlers, new StatSync());

            //蓝牙、加速度计、罗盘
            JsApiRegistry.register(handlers, new OpenBluetoothAdapter());
            JsApiRegistry.register(handlers, new CloseBluetoothAdapter());
            JsApiRegistry.register(handlers, new GetBluetoothAdapterState());
            JsApiRegistry.register(handlers, new StartAccelerometer());
            JsApiRegistry.register(handlers, new StopAccelerometer());
            JsApiRegistry.register(handlers, new StartCompass());
            JsApiRegistry.register(handlers, new StopCompass());

            this.handlers = handlers;
        } else {
            // The page-view set is mostly insert, update and remove calls for native components
            // placed over the page, plus keyboard, picker, map and link calls.
            final HashMap<String, JsApiBase2> handlers = new HashMap<>(200);
            JsApiRegistry.register(handlers, new InitReady());
            JsApiRegistry.register(handlers, new ReportSubmitForm());


            JsApiRegistry.register(handlers, new ShowDatePickerApi());
            JsApiRegistry.register(handlers, new ShowPickerApi());


            JsApiRegistry.register(handlers, new UpdateInput());
            JsApiRegistry.register(handlers, new DisableScrollBounce());


            JsApiRegistry.register(handlers, new InsertTextView());
            JsApiRegistry.register(handlers, new UpdateTextView());
            JsApiRegistry.register(handlers, new ShowKeyboard());
            JsApiRegistry.register(handlers, new HideKeyboard());

            //画布
            JsApiRegistry.register(handlers, new InsertCanvasApi());
            JsApiRegistry.register(handlers, new DrawCanvasApi());
            JsApiRegistry.register(handlers, new UpdateCanvas());

            //视频
            JsApiRegistry.register(handlers, new InsertVideoPlayerApi());
            JsApiRegistry.register(handlers, new UpdateVideoPlayerApi());
            JsApiRegistry.register(handlers, new OperateVideoPlayerApi());
            JsApiRegistry.register(handlers, new RemoveVideoPlayerApi());


            JsApiRegistry.register(handlers, new InsertTextArea());
            JsApiRegistry.register(handlers, new UpdateTextArea());

            JsApiRegistry.register(handlers, new InsertMap());
            JsApiRegistry.register(handlers, new UpdateMap());
            JsApiRegistry.register(handlers, new AddMapMarkers());
            JsApiRegistry.register(handlers, new RemoveMapMarkers());


            JsApiRegistry.register(handlers, new OpenLinkHandler());

            JsApiRegistry.register(handlers, new IncludeMapPoints());

            JsApiRegistry.register(handlers, new AddMapLines());

            JsApiRegistry.register(handlers, new RemoveMap());
            JsApiRegistry.register(handlers, new InsertImageView());
            JsApiRegistry.register(handlers, new UpdateImageView());
            JsApiRegistry.register(handlers, new RemoveImageView());
            JsApiRegistry.register(handlers, new RemoveTextView());



            JsApiRegistry.register(handlers, new RemoveCanvasApi());
            JsApiRegistry.register(handlers, new RemoveTextArea());

            JsApiRegistry.register(handlers, new AddMapControls());


            JsApiRegistry.register(handlers, new UpdateMultiPickerApi());


            JsApiRegistry.register(handlers, new InsertCamera());
            JsApiRegistry.register(handlers, new RemoveCamera());
            JsApiRegistry.register(handlers, new OperateCamera());
            JsApiRegistry.register(handlers, new UpdateCamera());
            JsApiRegistry.register(handlers, new ListenTapStatusBar());

            JsApiRegistry.register(handlers, new RemoveContainerApi());

            JsApiRegistry.register(handlers, new InsertScrollView());
            JsApiRegistry.register(handlers, new UpdateScrollView());
            JsApiRegistry.register(handlers, new RemoveScrollView());





            this.handlers = handlers;
        }

    }

    /**
     * Entry point from script for an API call. args must be JSON object text; input such as "[1]"
     * fails to parse. In that case an error object whose errMsg is "fail:fail, " plus the method
     * name is sent to eventId, and "" is returned without any handler lookup. A JsApiHandler
     * starts with the eventId and answers later through sendCallback, so "" comes back at once. A
     * SyncJsApi's string becomes the value the script call returns. Unknown methods are only
     * logged and also return "".
     */
    @JavascriptInterface
    public String invokeHandler(String method, String args, int eventId) {
        Logger.debug(TAG, "JavascriptInterface;invokeHandler" + ";method=" + method + ";args=<JSON>" + args + "</JSON>;eventId=" + eventId + ";from wvId=" + webView.getIndex());
        final JSONObject data;
        try {
            data = new JSONObject(args);
        } catch (Exception e) {
            Logger.debug(TAG, "sendError " + method);
            JSONObject error = new JSONObject();
            try {
                // JSONObject.put declares JSONException, so it must be caught here even though a
                // string value under a fixed key does not raise it.
                error.put("errMsg", "fail:fail, " + method);
            } catch (JSONException e1) {
                Logger.error(TAG, e1);
            }
            // The error still goes to the caller's eventId, so the script side gets a result for
            // that call.
            sendCallback(eventId, error.toString());
            return "";
        }

        final JsApiBase2 jsApiHandler = handlers.get(method);
        if (jsApiHandler != null) {
            // The asynchronous type is checked first, so an object that is an instance of both
            // types takes the JsApiHandler path.
            if (jsApiHandler instanceof JsApiHandler) {
                ((JsApiHandler) jsApiHandler).invoke(webView, data, eventId);
            } else if (jsApiHandler instanceof SyncJsApi) {
                return ((SyncJsApi) jsApiHandler).invokeSync(webView,data);

            }
        } else {
            // The log text names the entry point differently for service and page views, so the
            // two sources can be told apart in logs.
            Logger.error(TAG, "JavascriptInterface;" + (webView.shouldSkipIndex()?"invokeHandler;":"invokeHandlerPage,")+"unhandled" + ";method=" + method + ";args=<JSON>" + args + "</JSON>;eventId=" + eventId + ";from wvId=" + webView.getIndex());
        }
        return "";
    }

    /**
     * Relays an event published by script in one view to script in other views. In the service
     * view, webviewIds is a JSON array of page indexes such as "[3,5]". Each non-null entry is
     * looked up in WebViewCache, and that page, if still registered, receives
     * subscribeHandler(event, args, 0, webviewIds). In a page view the event always goes to the
     * service view, with this page's own index as the third argument. A JSONException from bad
     * webviewIds, a non-integer entry or bad args is logged, and the remaining deliveries are
     * dropped.
     */
    @JavascriptInterface
    public void publishHandler(String event, String args, String webviewIds) {
        Logger.debug(TAG, "JavascriptInterface;publishHandler" + ";event=" + event + ";args=<JSON>" + args + "</JSON>;webviewIds=" + webviewIds + ";from wvId=" + webView.getIndex());

        if(webView.shouldSkipIndex()) {
            try {
                JSONArray jSONArray = new JSONArray(webviewIds);
                for (int i = 0; i < jSONArray.length(); i++) {
                    // Null entries are skipped because getInt would throw on them and end the
                    // whole loop.
                    if (jSONArray.isNull(i)) {
                        continue;
                    }
                    int target = jSONArray.getInt(i);
                    // event and webviewIds become JS string literals through quote. String.valueOf
                    // turns a null into the text null first, so quote never gets null.
                    String js = "WeixinJSBridge.subscribeHandler(" + JSONObject.quote(String.valueOf(event)) + "," + toJsonLiteral(args) + ",0," + JSONObject.quote(String.valueOf(webviewIds)) + ")";
                    AppWebView targetWebView = WebViewCache.getInstance().getPageWebView(target);
                    // A page already removed through WebViewCache.removePageWebView is skipped
                    // without any log.
                    if (targetWebView != null) {
                        Logger.debug(TAG, "JavascriptInterface;publishHandler" + ";postEvaluateJavascript" + ";target=" + target + ";js=<JAVASCRIPT>" + js + "</JAVASCRIPT>");
                        targetWebView.runJavascript(js, null);
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        } else {
            try {
                String js = "WeixinJSBridge.subscribeHandler(" + JSONObject.quote(String.valueOf(event)) + "," + toJsonLiteral(args) + ","+ webView.getIndex() +"," + JSONObject.quote(String.valueOf(webviewIds)) +")";
                Logger.debug(TAG, "JavascriptInterface;publishHandler" + ";postEvaluateJavascript" + ";target=" + -1 + "；js=<JAVASCRIPT>" + js + "</JAVASCRIPT>");
                // getServiceWebView returns null until WebViewCache.createServiceWebView has run,
                // so this branch needs the service view to exist already.
                WebViewCache.getInstance().getServiceWebView().runJavascript(js,null);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Turns args text into a JavaScript expression by parsing one JSON value and writing it back.
     * Objects, arrays, numbers and booleans come back in JSON form, so {"a":1} stays {"a":1}. A
     * parsed string such as "hi" is quoted again so its escapes stay valid in script. A null
     * argument gives the literal null. Malformed text can throw JSONException, which both publish
     * branches catch.
     */
    private static String toJsonLiteral(String json) throws JSONException {
        if (json == null) {
            return "null";
        }
        Object value = new JSONTokener(json).nextValue();
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    /**
     * callback and invokeCallback both just forward to sendCallback, and dispatchEvent below
     * forwards to subscribeHandler.
     */
    public void callback(int eventId, String jsonString) {
        sendCallback(eventId, jsonString);
    }

    public void invokeCallback(int eventId, String jsonString) {
        sendCallback(eventId, jsonString);
    }

    public void dispatchEvent(String name, String jsonString, int eventId) {
        subscribeHandler(name, jsonString, eventId);
    }

    /**
     * jsonString is placed into the script unquoted, so it must already be a valid JSON or
     * JavaScript expression. For example, eventId 7 with {"errMsg":"ok"} runs
     * invokeCallbackHandler(7,{"errMsg":"ok"}) on the page's bridge object.
     */
    public void sendCallback(int eventId, String jsonString) {
        Logger.debug(TAG, "JavascriptInterface;invokeCallbackHandler" + ";jsonString=<JSON>" + jsonString + "</JSON>;eventId=" + eventId + ";from wvId=" + webView.getIndex());
        webView.runJavascript("WeixinJSBridge.invokeCallbackHandler(" + eventId + "," + jsonString + ")", null);
    }

    /**
     * Fires a named event into the owning view. A typeof check guards the call, so it does nothing
     * instead of throwing when the bridge object is not yet defined. name is placed between double
     * quotes as it is, jsonString is inserted raw, and an eventId of 0 becomes undefined. A fourth
     * argument carries nativeTime, the current time in milliseconds.
     */
    public void subscribeHandler(String name, String jsonString, int eventId) {
        Logger.debug(TAG, "JavascriptInterface;subscribeHandler" + ";name=" + name + ";jsonString=<JSON>" + jsonString + "</JSON>;eventId=" + eventId + ";from wvId=" + webView.getIndex());
        // The anonymous HashMap subclass with an initializer block builds the one-entry map that
        // JSONObject turns into the {"nativeTime": ...} object.
        webView.runJavascript(String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.subscribeHandler(\"%s\", %s, %s, %s)", name, jsonString, eventId == 0 ? "undefined" : String.valueOf(eventId), new JSONObject(new HashMap() {{
            put("nativeTime", System.currentTimeMillis());
        }}).toString()), null);
    }
}
