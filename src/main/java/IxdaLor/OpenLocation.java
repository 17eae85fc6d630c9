/*
 * Shows a MapLocationFragment dialog for the latitude, longitude, name, address and scale sent by
 * the mini-app, and replies success without waiting for the dialog. Missing fields default to 1
 * for each coordinate, empty strings for name and address, and 18 for scale.
 */
package IxdaLor;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 在地图中打开位置
 */
public class OpenLocation extends JsApiHandler {
    public static final int CTRL_INDEX = 38;
    public static final String NAME = "openLocation";

    @Override
    public void invokeService(final ServiceWebView context, final JSONObject data, int headPoint) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                MapLocationFragment mapLocationFragment = new MapLocationFragment();

                Bundle arguments = new Bundle();
                arguments.putDouble("latitude", data.optDouble("latitude", 1d));
                arguments.putDouble("longitude", data.optDouble("longitude", 1d));
                arguments.putString("name", data.optString("name", ""));
                arguments.putString("address", data.optString("address", ""));
                arguments.putInt("scale", data.optInt("scale", 18));

                mapLocationFragment.setArguments(arguments);

                mapLocationFragment.show(context.getInterfaceManager().getActivity().getFragmentManager(),
                        "openLocation");
            }
        });

        // This runs before the posted runnable, so success is reported even if showing the dialog
        // later fails.
        sendSuccess(context, headPoint);
    }
}
