package IxdaLor;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;

/**
 * openLocation 打开的地图：以 latitude、longitude 为中心，按 scale 缩放，标出 name，下方写出名称和地址
 */
public class MapLocationFragment extends DialogFragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LatLng target = new LatLng(args.getDouble("latitude"), args.getDouble("longitude"));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(getActivity());
        mapView.getMap().setCenter(target);
        mapView.getMap().setZoom(args.getInt("scale"));
        mapView.getMap().addMarker(new MarkerOptions().position(target).title(args.getString("name")));
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView name = new TextView(getActivity());
        name.setText(args.getString("name"));
        name.setTextSize(17);
        root.addView(name);
        TextView address = new TextView(getActivity());
        address.setText(args.getString("address"));
        root.addView(address);
        return root;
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
