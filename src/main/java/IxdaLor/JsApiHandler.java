/*
 * Base for script-callable handlers. invoke routes each call to invokePage or invokeService
 * according to the web view's type. The send helpers answer the call's callback id with a message
 * and optional extra data. Subclasses override only the side they support, and both sides do
 * nothing by default.
 */
package IxdaLor;

import java.util.Map;

import org.json.JSONObject;

public abstract class JsApiHandler extends JsApiBase2 {

	protected void sendFail(AppWebView webView, int callbackId) {
		sendResult(webView, callbackId, "fail", null);
	}

	protected void sendMessage(AppWebView webView, int callbackId, String message) {
		sendResult(webView, callbackId, message, null);
	}

	/**
	 * Every other send helper funnels into this one, which passes the id and the result from
	 * buildResult to the web view's script core.
	 */
	protected void sendResult(AppWebView webView, int callbackId, String message, Map<String, Object> extraData) {
		webView.getWeixinJSCore().callback(callbackId, buildResult(message, extraData));
	}

	protected void sendOk(AppWebView webView, int callbackId, Map<String, Object> extraData) {
		sendResult(webView, callbackId, "ok", extraData);
	}

	public void invokePage(PageWebView page, JSONObject data, int callbackId) {
	}

	public void invokeService(ServiceWebView service, JSONObject jsonObject, int callbackId) {
	}

	protected void sendSuccess(AppWebView webView, int callbackId) {
		sendOk(webView, callbackId, null);
	}

	protected void sendCancel(AppWebView webView, int callbackId) {
		sendMessage(webView, callbackId, "cancel");
	}

	/**
	 * An engine callback whose result answers this call: its values with "ok", or the reason
	 * after "fail:".
	 */
	protected ImageInfoCallback resultCallback(final AppWebView webView, final int callbackId) {
		return new ImageInfoCallback() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				sendOk(webView, callbackId, result);
			}

			@Override
			public void onFail(String errMsg) {
				sendMessage(webView, callbackId, "fail:" + errMsg);
			}
		};
	}

	/**
	 * A view that is neither a service nor a page web view is ignored, so no callback is sent for
	 * it.
	 */
	public void invoke(AppWebView webView, JSONObject data, int callbackId) {
		if (webView instanceof ServiceWebView) {
			Logger.debug(TAG, "invokeAsynJsApiS:" + getName());
			ServiceWebView service = (ServiceWebView) webView;
			invokeService(service, data, callbackId);
		} else if (webView instanceof PageWebView) {
			Logger.debug(TAG, "invokeAsynJsApiP:" + getName());
			PageWebView page = (PageWebView) webView;
			invokePage(page, data, callbackId);
		}
	}
	

}
