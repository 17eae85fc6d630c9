package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import com.tencent.smtt.sdk.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A mini app made here runs in the engine: its service view answers JS API calls by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniAppEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private InterfaceManager engine;
    private JsBridge service;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() throws Exception {
        File dir = folder.newFolder("wxdemo");
        write(new File(dir, "app-config.json"), "{\"entryPagePath\":\"pages/index/index.html\"}");
        write(new File(dir, "app-service.js"), "var started = true;");
        write(new File(dir, "pages/index/index.html"), "<div>hello</div>");
        final AtomicReference<WxAppPackage> opened = new AtomicReference<>();
        WxAppPackage.open("wxdemo", dir.getAbsolutePath(), new Intent(), new ValueCallback<WxAppPackage>() {
            @Override
            public void onReceiveValue(WxAppPackage value) {
                opened.set(value);
            }
        });
        for (int i = 0; i < 200 && opened.get() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("appid", "wxdemo")).setup().get();
        engine = new InterfaceManager(activity, null, new NoOpExternalService(), null);
        engine.setAppInfo(opened.get());
        WebViewCache.getInstance().createServiceWebView(activity, engine);
        service = WebViewCache.getInstance().getServiceWebView().getWeixinJSCore();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(String api, String args) throws Exception {
        return new JSONObject(service.invokeHandler(api, args, 0));
    }

    private String lastScript() {
        android.webkit.WebView view = (android.webkit.WebView) WebViewCache.getInstance().getServiceWebView().getView();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /** The result the last invokeCallbackHandler script hands to JS. */
    private JSONObject callbackResult() throws Exception {
        return new JSONObject(lastScript().replaceAll("^[^{]*|\\)$", ""));
    }

    @Test
    public void entryPageOpensInItsPageView() {
        engine.getViewManager().launch("", new Intent(), null, 0);
        idle();
        assertEquals("pages/index/index.html", engine.getViewManager().getCurrentPage().getCurrentPageWebView().getPagePath());
    }

    @Test
    public void bridgeAnswersSyncAndAsyncCallsAndRejectsBadOnes() throws Exception {
        assertEquals("mkdirSync:ok", call("mkdirSync", "{\"dirPath\":\"wxfile://usr/docs\"}").getString("errMsg"));
        service.invokeHandler("mkdir", "{\"dirPath\":\"wxfile://usr/async\"}", 5);
        idle();
        assertEquals("WeixinJSBridge.invokeCallbackHandler(5,{\"errMsg\":\"mkdir:ok\"})", lastScript());
        // An unknown name has no handler and answers nothing; unreadable arguments get the error.
        assertEquals("", service.invokeHandler("noSuchApi", "{}", 6));
        service.invokeHandler("noSuchApi", "not json", 7);
        idle();
        assertEquals("WeixinJSBridge.invokeCallbackHandler(7,{\"errMsg\":\"fail:fail, noSuchApi\"})", lastScript());
    }

    @Test
    public void keyboardInputShowsOnThePageAndTakesValues() throws Exception {
        PageWebView page = WebViewCache.getInstance().createPageWebView(activity, engine);
        page.getWeixinJSCore().invokeHandler("showKeyboard", "{\"defaultValue\":\"hi\",\"style\":{\"left\":0,\"top\":0,\"width\":100,\"height\":30}}", 4);
        idle();
        EditableInput input = (EditableInput) page.getNativeDeck().getFixedLayer().getChildAt(0);
        assertEquals("hi", input.getText().toString());
        android.webkit.WebView view = (android.webkit.WebView) page.getView();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("\"onKeyboardShow\", {\"inputId\":" + input.getInputId()));
    }

    @Test
    public void getLocationAnswersWithTheDeviceFix() throws Exception {
        System.setProperty("tencent.location", "22.5,114.1");
        try {
            service.invokeHandler("getLocation", "{\"type\":\"wgs84\"}", 11);
            idle();
            JSONObject location = callbackResult();
            assertEquals("getLocation:ok", location.getString("errMsg"));
            assertEquals(22.5, location.getDouble("latitude"), 1e-6);
            assertEquals(114.1, location.getDouble("longitude"), 1e-6);
        } finally {
            System.clearProperty("tencent.location");
        }
    }

    @Test
    public void insertedMapReportsItsCenter() throws Exception {
        engine.getViewManager().launch("", new Intent(), null, 0);
        idle();
        PageWebView page = engine.getViewManager().getCurrentPage().getCurrentPageWebView();
        page.getWeixinJSCore().invokeHandler("insertMap", "{\"mapId\":3,\"centerLatitude\":31.2,\"centerLongitude\":121.5,\"scale\":14,"
                + "\"position\":{\"left\":0,\"top\":0,\"width\":200,\"height\":200}}", 1);
        idle();
        service.invokeHandler("getMapCenterLocation", "{\"mapId\":3}", 9);
        idle();
        JSONObject center = callbackResult();
        assertEquals("getMapCenterLocation:ok", center.getString("errMsg"));
        assertEquals(31.2, center.getDouble("latitude"), 1e-6);
        assertEquals(121.5, center.getDouble("longitude"), 1e-6);
        // once the page removes the map, removing it again and asking its center both fail
        page.getWeixinJSCore().invokeHandler("removeMap", "{\"mapId\":3}", 2);
        page.getWeixinJSCore().invokeHandler("removeImageView", "{\"viewId\":3}", 3);
        idle();
        assertEquals("WeixinJSBridge.invokeCallbackHandler(3,{\"errMsg\":\"removeImageView:fail\"})",
                shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript());
        service.invokeHandler("getMapCenterLocation", "{\"mapId\":3}", 10);
        idle();
        assertEquals("getMapCenterLocation:fail", callbackResult().getString("errMsg"));
    }

    @Test
    public void requestTaskReachesServerAndReportsResponse() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            JSONObject created = call("createRequestTask", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/ping\",\"method\":\"GET\"}");
            assertEquals("createRequestTask:ok", created.getString("errMsg"));
            String script = "";
            for (int i = 0; i < 300 && !script.contains("onRequestTaskStateChange"); i++) {
                Thread.sleep(10);
                idle();
                script = String.valueOf(lastScript());
            }
            assertTrue(script.contains("\"state\":\"success\""));
            assertTrue(script.contains("\"data\":\"pong\""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileSystemWritesReadsStatsAndUnlinks() throws Exception {
        call("mkdirSync", "{\"dirPath\":\"wxfile://usr/docs\"}");
        assertEquals("writeFileSync:ok", call("writeFileSync", "{\"filePath\":\"wxfile://usr/docs/a.txt\",\"data\":\"hello\",\"encoding\":\"utf8\"}").getString("errMsg"));
        JSONObject read = call("readFileSync", "{\"filePath\":\"wxfile://usr/docs/a.txt\",\"encoding\":\"utf8\"}");
        assertEquals("hello", read.getString("data"));
        // A path without wxfile:// names a file of the package itself.
        assertEquals("<div>hello</div>", call("readFileSync", "{\"filePath\":\"pages/index/index.html\",\"encoding\":\"utf8\"}").getString("data"));
        assertEquals(5, call("statSync", "{\"path\":\"wxfile://usr/docs/a.txt\"}").getInt("size"));
        assertEquals("unlinkSync:ok", call("unlinkSync", "{\"filePath\":\"wxfile://usr/docs/a.txt\"}").getString("errMsg"));
        assertEquals("unlinkSync:fail no such file or directory 'wxfile://usr/docs/a.txt'",
                call("unlinkSync", "{\"filePath\":\"wxfile://usr/docs/a.txt\"}").getString("errMsg"));
    }

    /** A mini app that has saved no file yet gets an empty saved-file list. */
    @Test
    public void savedFileListOfAFreshAppIsEmpty() throws Exception {
        service.invokeHandler("getSavedFileList", "{}", 8);
        idle();
        JSONObject result = callbackResult();
        assertEquals("getSavedFileList:ok", result.getString("errMsg"));
        assertEquals(0, result.getJSONArray("fileList").length());
    }

    @Test
    public void canvasActionsDrawIntoBitmap() throws Exception {
        PageWebView page = WebViewCache.getInstance().createPageWebView(activity, engine);
        page.getWeixinJSCore().invokeHandler("insertCanvas", "{\"canvasId\":7,\"position\":{\"left\":0,\"top\":0,\"width\":20,\"height\":20}}", 1);
        page.getWeixinJSCore().invokeHandler("drawCanvas", "{\"canvasId\":7,\"actions\":["
                + "{\"method\":\"setFillStyle\",\"data\":[\"normal\",[255,0,0,255]]},"
                + "{\"method\":\"fillRect\",\"data\":[0,0,10,10]},"
                + "{\"method\":\"setStrokeStyle\",\"data\":[\"normal\",[0,0,255,255]]},{\"method\":\"setLineWidth\",\"data\":[2]},"
                + "{\"method\":\"strokeRect\",\"data\":[11,11,8,8]}]}", 2);
        idle();
        CanvasView canvas = page.getNativeDeck().getViewAs(7, CanvasView.class);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        canvas.drawCommands(new BitmapCanvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        // The stroked rect is an outline: its edge is drawn, its inside is left as it was.
        assertEquals(Color.BLUE, bitmap.getPixel(11, 15));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 15));
    }

    /** A radial stroke style takes [x, y, r]; a plain colour set after it strokes in that colour. */
    @Test
    public void strokeStyleRadialThenNormalDrawsInTheNormalColour() throws Exception {
        PageWebView page = WebViewCache.getInstance().createPageWebView(activity, engine);
        page.getWeixinJSCore().invokeHandler("insertCanvas", "{\"canvasId\":9,\"position\":{\"left\":0,\"top\":0,\"width\":20,\"height\":20}}", 1);
        page.getWeixinJSCore().invokeHandler("drawCanvas", "{\"canvasId\":9,\"actions\":["
                + "{\"method\":\"setStrokeStyle\",\"data\":[\"radial\",[5,5,5],[[0,[255,0,0,255]],[1,[0,255,0,255]]]]},"
                + "{\"method\":\"setLineWidth\",\"data\":[2]},{\"method\":\"strokeRect\",\"data\":[1,1,8,8]},"
                + "{\"method\":\"setStrokeStyle\",\"data\":[\"normal\",[0,0,255,255]]},"
                + "{\"method\":\"strokeRect\",\"data\":[11,11,8,8]}]}", 2);
        idle();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        page.getNativeDeck().getViewAs(9, CanvasView.class).drawCommands(new BitmapCanvas(bitmap));
        // the corner lies past the radius 5 around (5, 5), so it takes the last stop's colour
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, bitmap.getPixel(11, 15));
    }

    /** setTransform(a, b, c, d, e, f) maps (x, y) to (a x + c y + e, b x + d y + f): the offset is not skewed. */
    @Test
    public void setTransformPlacesASkewedRectAtItsOffset() throws Exception {
        PageWebView page = WebViewCache.getInstance().createPageWebView(activity, engine);
        page.getWeixinJSCore().invokeHandler("insertCanvas", "{\"canvasId\":8,\"position\":{\"left\":0,\"top\":0,\"width\":20,\"height\":20}}", 1);
        page.getWeixinJSCore().invokeHandler("drawCanvas", "{\"canvasId\":8,\"actions\":["
                + "{\"method\":\"setFillStyle\",\"data\":[\"normal\",[255,0,0,255]]},"
                + "{\"method\":\"setTransform\",\"data\":[1,0,0.5,1,0,10]},"
                + "{\"method\":\"fillRect\",\"data\":[0,0,4,4]}]}", 2);
        idle();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        page.getNativeDeck().getViewAs(8, CanvasView.class).drawCommands(new BitmapCanvas(bitmap));
        // the rect's row y = 1 lands on y 11 and spans x 0.5 to 4.5
        assertEquals(Color.RED, bitmap.getPixel(2, 11));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(7, 11));
    }

    /** The payload of the last event of that name the service view heard. */
    private JSONObject eventPayload(String name) throws Exception {
        String script = lastScript();
        assertTrue(script, script.contains("subscribeHandler(\"" + name + "\", "));
        return new JSONObject(script.substring(script.indexOf(", {") + 2, script.indexOf("}, ") + 1));
    }

    @Test
    public void chooseLocationHandsBackTheMapCentreAndOpenLocationCentresItsMap() throws Exception {
        service.invokeHandler("chooseLocation", "{}", 12);
        idle();
        LocationPickerFragment picker = (LocationPickerFragment) activity.getFragmentManager().findFragmentByTag("chooseLocation");
        ViewGroup dialog = (ViewGroup) picker.getView();
        MapView picking = (MapView) dialog.getChildAt(0);
        assertTrue(picking.getHeight() > picking.getWidth() / 2);
        // The user drags the map down; the place that comes under its centre is the one picked.
        LatLng start = picking.getMap().getMapCenter();
        float x = picking.getWidth() / 2f;
        float y = picking.getHeight() / 2f;
        picking.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picking.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        picking.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + 100, 0));
        LatLng picked = picking.getMap().getMapCenter();
        assertTrue(picked.getLatitude() > start.getLatitude());
        dialog.getChildAt(1).performClick();
        idle();
        JSONObject chosen = callbackResult();
        assertEquals("chooseLocation:ok", chosen.getString("errMsg"));
        assertEquals(picked.getLatitude(), chosen.getDouble("latitude"), 1e-9);
        assertEquals(start.getLongitude(), chosen.getDouble("longitude"), 1e-9);

        service.invokeHandler("openLocation", "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"gate\"}", 13);
        idle();
        MapView map = (MapView) ((ViewGroup) activity.getFragmentManager().findFragmentByTag("openLocation").getView()).getChildAt(0);
        assertEquals(39.9, map.getMap().getMapCenter().getLatitude(), 1e-6);
        assertEquals(116.4, map.getMap().getMapCenter().getLongitude(), 1e-6);
    }

    @Test
    public void bluetoothAdapterOpensReportsItsStateAndHearsItTurnOff() throws Exception {
        service.invokeHandler("getBluetoothAdapterState", "{}", 20);
        idle();
        assertEquals("getBluetoothAdapterState:fail:not init", callbackResult().getString("errMsg"));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service.invokeHandler("openBluetoothAdapter", "{}", 14);
        idle();
        assertEquals("openBluetoothAdapter:ok", callbackResult().getString("errMsg"));
        service.invokeHandler("getBluetoothAdapterState", "{}", 15);
        idle();
        assertTrue(callbackResult().getBoolean("available"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(false, eventPayload("onBluetoothAdapterStateChange").getBoolean("available"));
    }

    @Test
    public void compassAndAccelerometerReportTheDevicesOrientation() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(rotation);
        shadowOf(sensors).addSensor(accelerometer);
        service.invokeHandler("startCompass", "{}", 16);
        service.invokeHandler("startAccelerometer", "{}", 17);
        idle();
        // Turned a quarter left from north, the device faces west.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0f, 0f, 0.70710677f, 0.70710677f}).build());
        idle();
        assertEquals(270, eventPayload("onCompassChange").getDouble("direction"), 0.01);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, SensorManager.GRAVITY_EARTH}).build());
        idle();
        assertEquals(1, eventPayload("onAccelerometerChange").getDouble("z"), 1e-6);

        service.invokeHandler("stopCompass", "{}", 18);
        service.invokeHandler("stopAccelerometer", "{}", 19);
        idle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
