package IxdaLor;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.weappimpl.R;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * chooseLocation 打开的选点地图：确定时交回地图中心的经纬度，取消或关闭时报告取消
 */
public class LocationPickerFragment extends DialogFragment {

    public interface Listener {
        void onCancel(int callbackId, String method);

        void onMessage(int callbackId, String method, String reason);

        void onSuccess(int callbackId, String method, JSONObject params);
    }

    private Listener listener;
    private MapView mapView;
    private boolean answered;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(getActivity());
        // A pin marks the map centre, the place that confirming picks.
        final Marker pin = mapView.getMap().addMarker(new MarkerOptions().position(mapView.getMap().getMapCenter()));
        mapView.getMap().setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                pin.setPosition(cameraPosition.getTarget());
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView confirm = new TextView(getActivity());
        confirm.setText(R.string.weapp_picker_confirm);
        confirm.setTextSize(17);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm);
        return root;
    }

    /**
     * Hands back the map centre as the chosen place; a failure to build the result is reported as
     * a message.
     */
    void confirm() {
        int callbackId = getArguments().getInt("callbackId");
        String method = getArguments().getString("method");
        LatLng center = mapView.getMap().getMapCenter();
        answered = true;
        try {
            JSONObject params = new JSONObject();
            params.put("name", "");
            params.put("address", "");
            params.put("latitude", center.getLatitude());
            params.put("longitude", center.getLongitude());
            listener.onSuccess(callbackId, method, params);
        } catch (JSONException e) {
            listener.onMessage(callbackId, method, "fail:" + e.getMessage());
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!answered && listener != null) {
            answered = true;
            listener.onCancel(getArguments().getInt("callbackId"), getArguments().getString("method"));
        }
    }

    /**
     * The dialog takes the whole screen, so the map has room to show.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
