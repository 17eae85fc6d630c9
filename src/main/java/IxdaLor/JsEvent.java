/*
 * Base for events pushed from native code into a web view's JS core. Callers chain setTarget or
 * setTargetPage, then setData, then dispatch. Dispatch sends the event name and the JSON built
 * from the map to the chosen target under its target id.
 */
package IxdaLor;

import com.dralerio.weapp.engine.jsapi.JsApiBase;

import java.util.Map;

import org.json.JSONObject;

public abstract class JsEvent extends JsApiBase {
    public static final String TAG = "mr";
    private String payloadJson;

    private AppWebView target;
    private int targetId;

    /**
     * A null web view leaves any earlier target in place; with no target at all, dispatch returns
     * false.
     */
    public final JsEvent setTarget(AppWebView webView, int targetId) {
        if (webView != null) {
            this.target = webView;
            this.targetId = targetId;
        }

        return this;
    }

    /**
     * Uses the page's hashCode as the target id.
     */
    public final JsEvent setTargetPage(ServiceWebView page) {
        if (page != null) {
            this.target = page;
            this.targetId = page.hashCode();
        }

        return this;
    }

    /**
     * The map goes through JsonParams.fill before conversion. If setData is never called, dispatch
     * passes a null payload.
     */
    public final JsEvent setData(Map map) {
        JsonParams.fill(map);
        JSONObject jsonObj = new JSONObject(map);
        payloadJson = jsonObj.toString();
        return this;
    }

    /**
     * Returns false without sending anything when no target was set.
     */
    public final boolean dispatch() {
        Logger.debug(TAG, "invokeJsApiEvent:" + getName());
        if (this.target != null) {
            this.target.getWeixinJSCore().dispatchEvent(this.getName(), this.payloadJson, targetId);
            return true;
        } else {
            return false;
        }
    }
}
