/*
 * Native side of a WeixinJSBridge-style channel for an HTML WebView. Outgoing messages are wrapped
 * with a hash of their JSON text and delivered through evaluateJavascript. The page reports
 * pending work through onReady, which asks it to flush its queue, and the queue returns through
 * onSetResult as a URL. onSetResult checks the hash, answers each "call" entry through
 * sendCallback, and ends each handled setresult URL with _continueSetResult so the page can go on.
 * setMiniProgram must be called before an invokeMiniProgramAPI call arrives.
 */
package IxdaLor;

import android.content.Context;

import com.tencent.smtt.utils.Apn;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridgeDispatcher implements JsBridgeInterface.JsBridgeListener {

    private static final String TAG = "vx";

    private InnerHTMLWebView webViewHost;
    /**
     * Set only through setMiniProgram; used only to reach the service WebView for
     * invokeMiniProgramAPI.
     */
    private InterfaceManager miniProgram;


    public JsBridgeDispatcher(InnerHTMLWebView webView) {
        webViewHost = webView;
    }

    /**
     * Mutates the caller's params by adding errMsg as the function name plus ":ok"; for example,
     * func "log" gives "log:ok".
     */
    private void sendCallback(String callbackId, JSONObject params, String func) throws Exception {
        params.put("errMsg", func + ":ok");
        JSONObject message = new JSONObject();
        message.put("__callback_id", callbackId);
        message.put("__params", params);
        message.put("__msg_type", "callback");
        dispatchMessage(message);
    }

    private void dispatchMessage(JSONObject message) throws Exception {
        // The hash is taken over the message text with org.json's escaped "\/" turned back into
        // "/", so its input is plain slashes.
        String key = Codec.hash(message.toString().replace("\\/", "/"));
        JSONObject obj = new JSONObject();
        obj.put("__json_message", message);
        obj.put("__sha_key", key);
        // The wrapper's toString is placed directly into the script as a JavaScript object literal
        // argument.
        webViewHost.evaluateJavascript("WeixinJSBridge._handleMessageFromWeixin(" + obj + ");", null);
    }

    public void init() {
        try {
            // Failures here are only printed, so init never throws.
            sendEvent("sys:init", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMiniProgram(InterfaceManager miniProgram) {
        this.miniProgram = miniProgram;
    }

    @Override
    public void onReady(String url) {
        try {
            // Only this exact URL triggers a queue fetch; any other ready URL is ignored.
            if (url.equals("weixin://dispatch_message/")) {
                webViewHost.evaluateJavascript("WeixinJSBridge._fetchQueue();", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEvent(String eventId, JSONObject params) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("__msg_type", "event");
        obj.put("__event_id", eventId);
        obj.put("__params", params);
        dispatchMessage(obj);
    }

    @Override
    public void onSetResult(String url) {
        if (!url.startsWith("weixin://private/setresult/")) {
            return;
        }
        String raw;
        try {
            // After the prefix the URL holds "scene&payload". For example,
            // ".../SCENE_FETCHQUEUE&X" gives scene SCENE_FETCHQUEUE and encoded payload X; without
            // an "&", reading index 1 throws into the catch below, which resumes the page.
            String[] specParams = url.substring("weixin://private/setresult/".length()).split("&");
            String scene = specParams[0];
            String payload = Codec.decode(specParams[1]);

            // Scenes other than the fetch-queue one, and the "dummy" payload, carry no requests,
            // so the page is only told to continue.
            if (!scene.equals("SCENE_FETCHQUEUE")) {
                webViewHost.evaluateJavascript("WeixinJSBridge._continueSetResult()", null);
                return;
            }

            if (payload.equals("dummy")) {
                webViewHost.evaluateJavascript("WeixinJSBridge._continueSetResult()", null);
                return;
            }

            // Every "/" is swapped for a placeholder while parsing and restored afterwards, so the
            // hash covers the message string with plain slashes; the expected hash comes from a
            // second parse of the untouched payload.
            JSONObject unraw = new JSONObject(payload.replace("/","_SLASH_ESCAPE_"));
            raw = unraw.optString("__json_message").replace("_SLASH_ESCAPE_", "/");
            String localSha = Codec.hash(raw);
            String remoteSha = new JSONObject(payload).optString("__sha_key");
            if (!localSha.equals(remoteSha)) {
                // Throwing here sends control to the catch, which logs, resumes the page and
                // dispatches nothing from this batch.
                throw new RuntimeException("SHA not match. pass: " + remoteSha + ", calc: " + localSha);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            webViewHost.evaluateJavascript("WeixinJSBridge._continueSetResult()", null);
            return;
        }

        try {
            int reqIndex = 0;
            // raw is a JSON array whose elements are JSON strings that are parsed a second time. A
            // non-string element makes the cast throw, which stops the loop for the remaining
            // entries while the final continue call still runs.
            JSONArray reqArray = new JSONArray(raw);
            int reqLength = reqArray.length();

            for (; reqIndex < reqLength; ++reqIndex) {
                String reqData = (String) reqArray.get(reqIndex);
                JSONObject reqJson = new JSONObject(reqData);
                String reqType = reqJson.optString("__msg_type");
                // Entries of any other message type are skipped without a reply.
                if (reqType.equals("call")) {
                    String method = reqJson.optString("func");
                    JSONObject params = reqJson.optJSONObject("params");
                    String callbackId = reqJson.optString("__callback_id");

                    Logger.debug("HTML_WEBVIEW_INVOKE", "METHOD: " + method + ", PARAMS: " + params + ", CALLBACKID: " + callbackId);

                    if (method.equals("preVerifyJSAPI")) {
                        // Answered with an empty success result and no checks.
                        sendCallback(callbackId, new JSONObject(), method);
                    } else if (method.equals("getNetworkType")) {
                        JSONObject result = new JSONObject();
                        Context context = webViewHost.getContext();
                        String networkType = "unknown";
                        // Without a network the result is "none". Otherwise the APN type maps 1 to
                        // 2g, 2 to 3g, 4 to 4g and 3 to wifi, and any other value to unknown.
                        if (!Apn.isNetworkAvailable(context)) {
                            networkType = "none";
                        } else {
                            int apn = Apn.getApnType(context);
                            if (apn == 1) {
                                networkType = "2g";
                            } else if (apn == 2) {
                                networkType = "3g";
                            } else if (apn == 4) {
                                networkType = "4g";
                            } else if (apn == 3) {
                                networkType = "wifi";
                            } else {
                                networkType = "unknown";
                            }
                        }
                        result.put("networkType", networkType);
                        sendCallback(callbackId, result, method);
                    } else if (method.equals("log")) {
                        // Logs the page's msg field and acknowledges with an empty success
                        // callback.
                        Logger.debug("HTML_WEBVIEW_LOG", params.optString("msg"));
                        sendCallback(callbackId, new JSONObject(), method);
                    } else if (method.equals("invokeMiniProgramAPI")) {
                        // Forwards the raw params to the service WebView as an
                        // onWebInvokeAppService event; no callback goes back to this page here.
                        miniProgram.getConfig().getServiceWebView().evaluateJavascript("WeixinJSBridge.subscribeHandler(\"onWebInvokeAppService\", " + params + ")", null);
                    } else {
                        // Unrecognised methods get no callback at all, so their JavaScript
                        // callback is never answered.
                        Logger.debug("HTML_WEBVIEW_UNHANDLED", "METHOD: " + method);
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        // Runs whether dispatch finished or stopped on a caught exception.
        webViewHost.evaluateJavascript("WeixinJSBridge._continueSetResult()", null);
    }
}
