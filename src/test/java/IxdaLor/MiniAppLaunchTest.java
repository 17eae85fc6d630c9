package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import c.l.a.minapp.MinAppActivityStub;
import c.l.a.model.SuperApk;
import c.l.a.presenters.FeedHelper;

import com.dralerio.weapp.hull.ProcessActivity;
import com.dralerio.weappimpl.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A mini app opened from a feed item goes through the appbox://weapp intent to its MinApp activity,
 * downloads and opens its package, and answers its pages' API calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniAppLaunchTest {

    private HttpServer packageServer;
    private MinAppActivityStub.MinAppActivity1 activity;
    private JsBridge service;

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.met());
    }

    /** Runs the main looper's tasks of the next millis one by one; returns the scripts the view ran meanwhile. */
    private static List<String> scriptsWithin(AppWebView view, long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        List<String> scripts = new ArrayList<>();
        String last = lastScript(view);
        for (long next = looper.getNextScheduledTaskTime().toMillis(); next != 0 && next <= end;
                next = looper.getNextScheduledTaskTime().toMillis()) {
            looper.runOneTask();
            if (!lastScript(view).equals(last)) {
                last = lastScript(view);
                scripts.add(last);
            }
        }
        looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
        return scripts;
    }

    private static PageWebView currentPage() {
        WeAppPage page = WebViewCache.getInstance().getServiceWebView().getCurrentAppPage();
        return page == null ? null : page.getCurrentPageWebView();
    }

    private static String lastScript(AppWebView view) {
        return String.valueOf(shadowOf((android.webkit.WebView) view.getView()).getLastEvaluatedJavascript());
    }

    @Before
    public void launchFromFeed() throws Exception {
        backend.Backend.install();
        Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("/app-config.json", ("{\"entryPagePath\":\"pages/index/index.html\",\"global\":{\"window\":{\"enablePullDownRefresh\":true}},"
                + "\"tabBar\":{\"list\":[{\"pagePath\":\"pages/index/index\",\"text\":\"Home\"},{\"pagePath\":\"pages/me/me\",\"text\":\"Profile\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        files.put("/app-service.js", "var started = true;".getBytes(StandardCharsets.UTF_8));
        files.put("/pages/index/index.html", "<div>index</div>".getBytes(StandardCharsets.UTF_8));
        files.put("/pages/logs/logs.html", "<div>logs</div>".getBytes(StandardCharsets.UTF_8));
        files.put("/pages/me/me.html", "<div>me</div>".getBytes(StandardCharsets.UTF_8));
        files.put("/images/dot.png", png.toByteArray());
        final byte[] pkg = WxAppPackageTest.packageBytes(files);
        packageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        packageServer.createContext("/wxlaunch.wxapkg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, pkg.length);
                exchange.getResponseBody().write(pkg);
                exchange.close();
            }
        });
        packageServer.start();
        // The mini app's info as an earlier preload cached it.
        SuperApk apk = new SuperApk();
        apk.setPackageName("wxlaunch");
        apk.setAppName("Demo");
        apk.setApkUrl("http://127.0.0.1:" + packageServer.getAddress().getPort() + "/wxlaunch.wxapkg");
        apk.setMd5(new BigInteger(1, MessageDigest.getInstance("MD5").digest(pkg)).toString(16));
        apk.setIconUrl("");
        MiniAppInfoCache.saveMiniAppInfo(apk);

        Application app = RuntimeEnvironment.getApplication();
        FeedHelper.FeedItem item = new FeedHelper.FeedItem();
        item.applet_id = "wxlaunch";
        item.applet_path = "pages/index/index.html";
        item.apkName = "Demo";
        FeedHelper.launchFeedItem(app, item, null, "home", "1");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ProcessActivity router = Robolectric.buildActivity(ProcessActivity.class, view).create().get();
        Intent start = shadowOf(router).getNextStartedActivity();
        assertEquals(MinAppActivityStub.MinAppActivity1.class.getName(), start.getComponent().getClassName());
        activity = Robolectric.buildActivity(MinAppActivityStub.MinAppActivity1.class, start).setup().get();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return WebViewCache.getInstance().getServiceWebView() != null && currentPage() != null
                        && currentPage().getParent() != null && ((View) currentPage().getParent()).isAttachedToWindow();
            }
        });
        service = WebViewCache.getInstance().getServiceWebView().getWeixinJSCore();
    }

    @After
    public void stopServers() {
        packageServer.stop(0);
        backend.Backend.stop();
    }

    @Test
    public void splashShowsTheServedIconThenTheFirstPageASecondPageComesAndGoesAndAModalAnswers() throws Exception {
        final ImageView icon = activity.findViewById(R.id.weapp_iv_splash_icon);
        final Bitmap served = BitmapFactory.decodeStream(new URL(SuperApk.pluginIconUrl("wxlaunch")).openStream());
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == served.getPixel(0, 0);
            }
        });
        final PageWebView first = currentPage();
        assertEquals("pages/index/index.html", first.getPagePath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weapp_fl_splash).getVisibility());
        first.getWeixinJSCore().invokeHandler("initReady", "{}", 1);
        assertTrue(scriptsWithin(first, 1000).contains("WeixinJSBridge.invokeCallbackHandler(1,{\"errMsg\":\"initReady:ok\"})"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.weapp_fl_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weapp_content).getVisibility());

        AppWebView serviceView = WebViewCache.getInstance().getServiceWebView();
        service.invokeHandler("navigateTo", "{\"url\":\"pages/logs/logs.html\"}", 2);
        assertTrue(scriptsWithin(serviceView, 1000).contains("WeixinJSBridge.invokeCallbackHandler(2,{\"errMsg\":\"navigateTo:ok\"})"));
        assertEquals("pages/logs/logs.html", currentPage().getPagePath());
        assertEquals(View.VISIBLE, WebViewCache.getInstance().getServiceWebView().getCurrentAppPage().getVisibility());
        service.invokeHandler("navigateBack", "{}", 3);
        assertTrue(scriptsWithin(serviceView, 1000).contains("WeixinJSBridge.invokeCallbackHandler(3,{\"errMsg\":\"navigateBack:ok\"})"));
        assertEquals(first, currentPage());
        // The first page has nothing to go back to.
        service.invokeHandler("navigateBack", "{}", 5);
        assertTrue(scriptsWithin(serviceView, 100).contains("WeixinJSBridge.invokeCallbackHandler(5,{\"errMsg\":\"navigateBack:fail\"})"));

        service.invokeHandler("showModal", "{\"title\":\"Hi\",\"content\":\"Go on?\"}", 4);
        scriptsWithin(serviceView, 100);
        android.app.Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals("Go on?", ((TextView) modal.findViewById(R.id.tv_content)).getText().toString());
        modal.findViewById(R.id.tv_confirm).performClick();
        scriptsWithin(serviceView, 100);
        JSONObject answer = new JSONObject(lastScript(serviceView).replaceAll("^[^{]*|\\)$", ""));
        assertEquals("showModal:ok", answer.getString("errMsg"));
        assertTrue(answer.getBoolean("confirm"));
    }

    @Test
    public void barApisHideTheTabBarRenameAnItemShowTheLoadingAndStartAndStopTheRefresh() throws Exception {
        AppWebView serviceView = WebViewCache.getInstance().getServiceWebView();
        WeAppPage page = WebViewCache.getInstance().getServiceWebView().getCurrentAppPage();
        List<View> found = new ArrayList<>();
        page.findViewsWithText((ArrayList<View>) found, "Profile", View.FIND_VIEWS_WITH_TEXT);
        TabItemView me = (TabItemView) found.get(0).getParent().getParent();
        service.invokeHandler("hideTabBar", "{}", 21);
        assertTrue(scriptsWithin(serviceView, 100).contains("WeixinJSBridge.invokeCallbackHandler(21,{\"errMsg\":\"hideTabBar:ok\"})"));
        assertEquals(View.GONE, ((View) me.getParent()).getVisibility());
        service.invokeHandler("showTabBar", "{}", 22);
        service.invokeHandler("setTabBarItem", "{\"index\":1,\"text\":\"Mine\"}", 23);
        scriptsWithin(serviceView, 100);
        assertEquals(View.VISIBLE, ((View) me.getParent()).getVisibility());
        assertEquals("Mine", me.label.getText().toString());
        // Two tabs: index 2 has no item.
        service.invokeHandler("setTabBarBadge", "{\"index\":2,\"text\":\"1\"}", 29);
        assertTrue(scriptsWithin(serviceView, 100).contains("WeixinJSBridge.invokeCallbackHandler(29,{\"errMsg\":\"setTabBarBadge:fail:invalide index\"})"));

        View progress = page.getNavigationBar().findViewById(R.id.weapp_progress);
        service.invokeHandler("showNavigationBarLoading", "{}", 24);
        scriptsWithin(serviceView, 100);
        assertEquals(View.VISIBLE, progress.getVisibility());
        service.invokeHandler("hideNavigationBarLoading", "{}", 25);
        scriptsWithin(serviceView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        service.invokeHandler("startPullDownRefresh", "{}", 26);
        int id = currentPage().getIndex();
        String refresh = "WeixinJSBridge.subscribeHandler(\"onPullDownRefresh\",{}," + id + ",\"[" + id + "]\")";
        assertTrue(scriptsWithin(serviceView, 100).contains(refresh));
        // Once stopped, the page can refresh again.
        service.invokeHandler("stopPullDownRefresh", "{}", 27);
        assertTrue(scriptsWithin(serviceView, 1000).contains("WeixinJSBridge.invokeCallbackHandler(27,{\"errMsg\":\"stopPullDownRefresh:ok\"})"));
        service.invokeHandler("startPullDownRefresh", "{}", 28);
        assertTrue(scriptsWithin(serviceView, 100).contains(refresh));
    }

    @Test
    public void toastShowsTheImageItIsGivenInPlaceOfTheEarlierIcon() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "toast.png");
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.dralerio.weapp.hull.ui.ToastView toast = WebViewCache.getInstance().getServiceWebView().getCurrentAppPage().getToastView();
        final ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) toast.getChildAt(0)).getChildAt(0)).getChildAt(1);
        toast.show("Done", "success", null, 1500, false);
        toast.show("Saved", null, file.getPath(), 1500, false);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED;
            }
        });
    }

    @Test
    public void videoPlayerOnThePagePlaysPausesAndEndsOnServiceCallsAndTellsTheService() throws Exception {
        PageWebView page = currentPage();
        AppWebView serviceView = WebViewCache.getInstance().getServiceWebView();
        page.getWeixinJSCore().invokeHandler("insertVideoPlayer", "{\"videoPlayerId\":5,\"data\":\"v5\",\"filePath\":\"http://127.0.0.1/v.mp4\","
                + "\"position\":{\"left\":0,\"top\":0,\"width\":200,\"height\":120}}", 41);
        scriptsWithin(serviceView, 100);
        ViewGroup player = (ViewGroup) page.getNativeDeck().getViewAs(5, VideoPlayerView2.class).getChildAt(0);
        VideoView video = (VideoView) player.getChildAt(0);
        // The device's player has the video's length and moves on as it plays.
        shadowOf(video).setDuration(3000);
        service.invokeHandler("operateVideoPlayer", "{\"videoPlayerId\":5,\"type\":\"play\"}", 42);
        video.seekTo(1500);
        String events = scriptsWithin(serviceView, 1000).toString();
        assertTrue(events, events.matches("(?s).*subscribeHandler\\(\"onVideoPlay\", \\{[^}]*\"data\":\"v5\".*"));
        assertTrue(events, events.contains("invokeCallbackHandler(42,{\"errMsg\":\"operateVideoPlayer:ok\"})"));
        // Time updates give the position and duration in seconds.
        assertTrue(events, events.contains("\"position\":1") && events.contains("\"duration\":3"));
        assertTrue(video.isPlaying());

        service.invokeHandler("operateVideoPlayer", "{\"videoPlayerId\":5,\"type\":\"pause\"}", 43);
        events = scriptsWithin(serviceView, 100).toString();
        assertTrue(events, events.contains("invokeCallbackHandler(43,{\"errMsg\":\"operateVideoPlayer:ok\"})") && events.contains("\"onVideoPause\""));
        assertTrue(!video.isPlaying());
        List<View> danmu = new ArrayList<>();
        player.findViewsWithText((ArrayList<View>) danmu, "弹幕", View.FIND_VIEWS_WITH_TEXT);
        danmu.get(0).performClick();
        assertTrue(scriptsWithin(serviceView, 100).toString().contains("\"onVideoClickDanmuBtn\""));
        // Played to its end, the video stops there.
        service.invokeHandler("operateVideoPlayer", "{\"videoPlayerId\":5,\"type\":\"play\"}", 44);
        scriptsWithin(serviceView, 100);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        events = scriptsWithin(serviceView, 100).toString();
        assertTrue(events, events.contains("\"onVideoEnded\"") && !events.contains("onVideoPlay"));
        // A player the page never inserted is not there.
        service.invokeHandler("operateVideoPlayer", "{\"videoPlayerId\":6,\"type\":\"play\"}", 45);
        assertTrue(scriptsWithin(serviceView, 100).contains("WeixinJSBridge.invokeCallbackHandler(45,{\"errMsg\":\"operateVideoPlayer:fail:input not exists\"})"));
    }

    @Test
    public void nativeViewsCanvasUploadAndSocketAnswerThePage() throws Exception {
        final PageWebView page = currentPage();
        final AppWebView serviceView = WebViewCache.getInstance().getServiceWebView();
        JsBridge bridge = page.getWeixinJSCore();
        bridge.invokeHandler("insertScrollView", "{\"viewId\":10,\"position\":{\"left\":0,\"top\":0,\"width\":200,\"height\":100},"
                + "\"style\":{\"bgColor\":\"#00ff00\"},\"scrollTop\":50}", 1);
        bridge.invokeHandler("insertTextView", "{\"viewId\":11,\"parentId\":10,\"label\":{\"content\":\"hello\"},"
                + "\"position\":{\"left\":0,\"top\":0,\"width\":100,\"height\":30}}", 2);
        bridge.invokeHandler("insertImageView", "{\"viewId\":12,\"parentId\":10,\"iconPath\":\"images/dot.png\","
                + "\"position\":{\"left\":0,\"top\":140,\"width\":40,\"height\":40}}", 3);
        scriptsWithin(serviceView, 100);
        assertEquals("WeixinJSBridge.invokeCallbackHandler(3,{\"errMsg\":\"insertImageView:ok\"})", lastScript(page));
        // The children sit in the scrolling view; scrollTop (in dp) moves it, the first one too, and
        // bgColor fills the view.
        ScrollView scroll = page.getNativeDeck().getViewAs(10, ScrollView.class);
        assertEquals((int) (50 * scroll.getResources().getDisplayMetrics().density), scroll.getScrollY());
        assertEquals(scroll.getChildAt(0), page.getNativeDeck().getView(11).getParent());
        assertEquals(scroll.getChildAt(0), page.getNativeDeck().getView(12).getParent());
        assertEquals("hello", page.getNativeDeck().getViewAs(11, TextView.class).getText().toString());
        bridge.invokeHandler("updateScrollView", "{\"viewId\":10,\"scrollTop\":20}", 13);
        scriptsWithin(serviceView, 100);
        assertEquals((int) (20 * scroll.getResources().getDisplayMetrics().density), scroll.getScrollY());
        assertEquals(Color.GREEN, ((android.graphics.drawable.GradientDrawable) page.getNativeDeck().getView(10).getBackground()).getColor().getDefaultColor());

        bridge.invokeHandler("insertCanvas", "{\"canvasId\":7,\"position\":{\"left\":0,\"top\":0,\"width\":20,\"height\":20}}", 4);
        bridge.invokeHandler("drawCanvas", "{\"canvasId\":7,\"actions\":[{\"method\":\"setFillStyle\",\"data\":[\"normal\",[255,0,0,255]]},"
                + "{\"method\":\"fillRect\",\"data\":[0,0,20,20]}]}", 5);
        scriptsWithin(serviceView, 100);
        service.invokeHandler("canvasToTempFilePath", "{\"canvasId\":7,\"width\":20,\"height\":20}", 6);
        scriptsWithin(serviceView, 100);
        JSONObject exported = new JSONObject(lastScript(serviceView).replaceAll("^[^{]*|\\)$", ""));
        assertEquals("canvasToTempFilePath:ok", exported.getString("errMsg"));
        String tempFilePath = exported.getString("tempFilePath");
        File png = new File(serviceView.getInterfaceManager().getInterfaceManager().resolveStorePath(tempFilePath));
        byte[] exportedBytes = java.nio.file.Files.readAllBytes(png.toPath());
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeByteArray(exportedBytes, 0, exportedBytes.length).getPixel(10, 10));

        JSONObject created = new JSONObject(service.invokeHandler("createUploadTask",
                "{\"url\":\"http://api.appserver.example/upload/file\",\"filePath\":\"" + tempFilePath + "\",\"name\":\"canvas\"}", 7));
        assertEquals("createUploadTask:ok", created.getString("errMsg"));
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return lastScript(serviceView).contains("\"state\":\"success\"");
            }
        });
        assertTrue(lastScript(serviceView).contains("onUploadTaskStateChange"));
        assertTrue(lastScript(serviceView).contains("received"));
        assertTrue(backend.Backend.received("/upload/file").get(0).get("size").getAsInt() > png.length());

        final ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                echoOneMessage(echo);
            }
        }).start();
        try {
            String socketTaskId = new JSONObject(service.invokeHandler("createSocketTask",
                    "{\"url\":\"ws://127.0.0.1:" + echo.getLocalPort() + "/\"}", 8)).getString("socketTaskId");
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return lastScript(serviceView).contains("\"state\":\"open\"");
                }
            });
            service.invokeHandler("operateSocketTask", "{\"socketTaskId\":\"" + socketTaskId + "\",\"operationType\":\"send\",\"data\":\"ping\"}", 9);
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return lastScript(serviceView).contains("\"data\":\"ping\"");
                }
            });
            assertTrue(lastScript(serviceView).contains("onSocketTaskStateChange"));
        } finally {
            echo.close();
        }
    }

    /** A loopback WebSocket server: the handshake, then one short text frame sent back as it came. */
    private static void echoOneMessage(ServerSocket server) {
        try (Socket socket = server.accept()) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String key = null;
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String header = line.toString().trim();
                line.setLength(0);
                if (header.isEmpty()) {
                    break;
                }
                if (header.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = header.substring(18).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            in.read();
            int length = in.read() & 0x7f;
            byte[] mask = new byte[4];
            byte[] data = new byte[length];
            for (int i = 0; i < 4; i++) {
                mask[i] = (byte) in.read();
            }
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (in.read() ^ mask[i % 4]);
            }
            out.write(new byte[]{(byte) 0x81, (byte) length});
            out.write(data);
            out.flush();
            in.read();
        } catch (Exception ignored) {
        }
    }
}
