/*
 * Base for script APIs that return a result string synchronously, dispatching by web view type to
 * a service hook or a page hook.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * 同步执行逻辑接口
 */
public abstract class SyncJsApi extends JsApiBase2 {
    public String invokeSync(AppWebView appWebView, JSONObject argsJsonObj) {
        if (appWebView instanceof ServiceWebView) {
            Logger.debug(TAG,"invokeSyncJsApiS:" + getName());
            return invokeSyncApp((ServiceWebView) appWebView, argsJsonObj);
        } else if (appWebView instanceof PageWebView) {
            Logger.debug(TAG,"invokeSyncJsApiP:" + getName());
            return invokeSyncPage((PageWebView) appWebView, argsJsonObj);
        } else {
            // Any other web view type yields an empty string, as does either hook when not
            // overridden.
            return "";
        }
    }

    public String invokeSyncPage(PageWebView pageWebView, JSONObject argsJsonObj) {
        return "";
    }

    public String invokeSyncApp(ServiceWebView serviceWebView, JSONObject argsJsonObj) {
        return "";
    }
}
