package sdkscratch;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Context;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zhy.view.flowlayout.FlowLayout;
import com.tencent.map.geolocation.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SdkScratchTest {
    @Test
    public void all() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(a);
        for (int i = 0; i < 10; i++) { TextView t = new TextView(a); t.setText("word number " + i); flow.addView(t, new android.view.ViewGroup.MarginLayoutParams(100, 40)); }
        a.setContentView(flow);
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        System.out.println("flow h=" + flow.getMeasuredHeight() + " last top=" + flow.getChildAt(9).getTop());
        assertTrue(flow.getChildAt(9).getTop() > 0);

        final ArrayList<String> shown = new ArrayList<>();
        Banner banner = new Banner(a);
        banner.setImageLoader(new ImageLoader() { public void displayImage(Context c, Object p, ImageView v) { shown.add((String) p); } });
        banner.ʻ(Arrays.asList("a", "b", "c")); banner.ʻ(true); banner.ʻ(1000); banner.ʼ(6);
        final int[] clicked = {-1};
        banner.ʻ(new com.youth.banner.listener.OnBannerListener() { public void OnBannerClick(int p) { clicked[0] = p; } });
        banner.ʻ();
        a.setContentView(banner, new FrameLayout.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("banner shown=" + shown);
        assertTrue(shown.contains("a"));

        MapView map = new MapView(a);
        a.setContentView(map, new FrameLayout.LayoutParams(400, 400));
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0,0,400,400);
        map.getMap().addMarker(new MarkerOptions().position(new LatLng(30, 120)).title("x"));
        map.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(Arrays.asList(new LatLng(30, 120), new LatLng(31, 121))).build(), 10));
        LatLngBounds b = map.getProjection().getVisibleRegion().getLatLngBounds();
        System.out.println("zoom=" + map.getMap().getZoomLevel() + " center=" + map.getMap().getMapCenter().getLatitude() + "," + map.getMap().getMapCenter().getLongitude()
            + " sw=" + b.getSouthwest().getLatitude() + "," + b.getSouthwest().getLongitude() + " ne=" + b.getNortheast().getLatitude() + "," + b.getNortheast().getLongitude());
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        map.draw(new android.graphics.Canvas(bmp));

        System.setProperty("tencent.location", "30.5,114.3");
        final double[] got = {0};
        TencentLocationManager.getInstance(a).requestLocationUpdates(TencentLocationRequest.create(), new TencentLocationListener() {
            public void onLocationChanged(TencentLocation l, int e, String r) { got[0] = l.getLatitude(); }
            public void onStatusUpdate(String p, int s, String r) {}
        });
        ShadowLooper.idleMainLooper();
        System.out.println("loc=" + got[0]);
        assertEquals(30.5, got[0], 1e-9);
    }
}
