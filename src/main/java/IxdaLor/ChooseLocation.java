/*
 * Handles the mini-app's chooseLocation call by showing a LocationPickerFragment dialog and
 * sending the user's choice back through the fragment's listener. The dialog is built and shown on
 * the main thread. The callback id goes into the fragment arguments, so the listener's methods
 * receive it again as headPoint. A success adds an errMsg of getName() plus ":ok" to the picked
 * parameters before invoking the JS callback. Cancel and message results go through the base
 * handler's send methods.
 */
package IxdaLor;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地理位置
 */
public class ChooseLocation extends JsApiHandler {
    public static final int CTRL_INDEX = 103;
    public static final String NAME = "chooseLocation";

    @Override
    public void invokeService(final ServiceWebView context, JSONObject data, final int headPoint) {
        // Fragment creation and dialog display are posted to the main thread, where fragment
        // transactions run.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                LocationPickerFragment chooseLocationFragment = new LocationPickerFragment();

                Bundle argument = new Bundle();
                // The fragment later hands this value back to the listener as headPoint, so the
                // result reaches the right JS callback.
                argument.putInt("callbackId", headPoint);
                argument.putString("method", getName());
                chooseLocationFragment.setArguments(argument);

                chooseLocationFragment.setListener(new ChooseLocationListener(context));
                chooseLocationFragment.show(context.getInterfaceManager().getActivity().getFragmentManager(), "chooseLocation");

            }
        });
    }

    /**
     * A non-static inner class, so it can reach the outer handler's getName and send helpers; it
     * keeps the webview whose JS core receives the results.
     */
    class ChooseLocationListener implements LocationPickerFragment.Listener {
        ServiceWebView context;

        ChooseLocationListener(ServiceWebView context) {
            this.context = context;
        }

        @Override
        public void onCancel(int headPoint, String eventName) {
            sendCancel(context, headPoint);
        }

        @Override
        public void onMessage(int headPoint, String eventName, String reason) {
            sendMessage(context, headPoint, reason);
        }

        @Override
        public void onSuccess(int headPoint, String eventName, JSONObject params) {
            try {
                // params is modified in place; if the put throws, the error is only logged and no
                // callback reaches the JS side.
                params.put("errMsg", getName() + ":ok");
                context.getWeixinJSCore().invokeCallback(headPoint, params.toString());
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }
}
