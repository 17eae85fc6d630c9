package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import c.l.a.minapp.MinAppActivityStub;

/**
 * Camera, recording, audio and video calls of a mini app, with the mini-app activity's own service
 * client as the engine's host bridge; the device's camera, microphone and players are the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniAppMediaTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MinAppActivityStub.MinAppActivity1 activity;
    private InterfaceManager engine;
    private JsBridge service;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() throws Exception {
        File dir = folder.newFolder("wxmedia");
        write(new File(dir, "app-config.json"), "{\"entryPagePath\":\"pages/index/index.html\"}");
        write(new File(dir, "app-service.js"), "var started = true;");
        write(new File(dir, "pages/index/index.html"), "<div>media</div>");
        final AtomicReference<WxAppPackage> opened = new AtomicReference<>();
        WxAppPackage.open("wxmedia", dir.getAbsolutePath(), new Intent(), new ValueCallback<WxAppPackage>() {
            @Override
            public void onReceiveValue(WxAppPackage value) {
                opened.set(value);
            }
        });
        for (int i = 0; i < 200 && opened.get() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        activity = Robolectric.buildActivity(MinAppActivityStub.MinAppActivity1.class, new Intent().putExtra("appid", "wxmedia")).get();
        engine = new InterfaceManager(activity, null, new NoOpExternalService(), activity.getServiceClient());
        engine.setAppInfo(opened.get());
        WebViewCache.getInstance().createServiceWebView(activity, engine);
        service = WebViewCache.getInstance().getServiceWebView().getWeixinJSCore();
        engine.getViewManager().launch("", new Intent(), null, 0);
        idle();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String lastScript() {
        android.webkit.WebView view = (android.webkit.WebView) WebViewCache.getInstance().getServiceWebView().getView();
        return String.valueOf(shadowOf(view).getLastEvaluatedJavascript());
    }

    /** Runs the main looper task by task and keeps each script the service view evaluates. */
    private String scripts() {
        StringBuilder all = new StringBuilder();
        String last = lastScript();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (!lastScript().equals(last)) {
                last = lastScript();
                all.append(last).append('\n');
            }
        }
        return all.toString();
    }

    /** Idles the main looper until the service view has answered the given call. */
    private JSONObject awaitCallback(int callbackId) throws Exception {
        String prefix = "WeixinJSBridge.invokeCallbackHandler(" + callbackId + ",";
        for (int i = 0; i < 300 && !lastScript().startsWith(prefix); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(lastScript(), lastScript().startsWith(prefix));
        return new JSONObject(lastScript().replaceAll("^[^{]*|\\)$", ""));
    }

    private PageWebView page() {
        return engine.getViewManager().getCurrentPage().getCurrentPageWebView();
    }

    @Test
    public void recordingWritesAFileAndStopReportsItsPath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service.invokeHandler("startRecord", "{\"format\":\"aac\",\"sampleRate\":16000,\"encodeBitRate\":200000,"
                + "\"numberOfChannels\":1,\"duration\":60000}", 21);
        idle();
        service.invokeHandler("stopRecord", "{}", 22);
        // The path comes back on the startRecord call.
        String path = awaitCallback(21).getString("tempFilePath");
        assertTrue(path, path.startsWith("wxfile://tmp_") && path.endsWith(".aac"));
        assertTrue(new File(engine.getInterfaceManager().resolveStorePath(path)).isFile());
    }

    @Test
    public void audioStateReachesThePageAndBackgroundAudioPausesIt() throws Exception {
        String src = "http://127.0.0.1/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(5000, 0));
        service.invokeHandler("setAudioState", "{\"audioId\":\"a1\",\"src\":\"" + src + "\",\"autoplay\":true}", 31);
        String events = scripts();
        assertTrue(events, events.contains("subscribeHandler(\"onAudioStateChange\", {\"audioId\":\"a1\",\"state\":\"play\"}"));

        String bgm = "http://127.0.0.1/bgm.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bgm), new ShadowMediaPlayer.MediaInfo(5000, 0));
        service.invokeHandler("setBackgroundAudioState", "{\"src\":\"" + bgm + "\",\"title\":\"bgm\"}", 32);
        events = scripts();
        assertEquals(1, engine.getBeaconManager().getDefaultPlayer().getState().status);
        // Background music pauses the other audio, and the page hears of it.
        assertTrue(events, events.contains("{\"audioId\":\"a1\",\"state\":\"stop\"}"));
        assertEquals(0, engine.getBeaconManager().getPlayer("a1").getState().status);
    }

    @Test
    public void audioOperationsChangeTheStatesTheirQueriesAnswer() throws Exception {
        String src = "http://127.0.0.1/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(5000, 0));
        service.invokeHandler("setAudioState", "{\"audioId\":\"a1\",\"src\":\"" + src + "\",\"autoplay\":true}", 71);
        scripts();
        service.invokeHandler("getAudioState", "{\"audioId\":\"a1\"}", 72);
        assertEquals(src, awaitCallback(72).getString("dataUrl"));
        service.invokeHandler("operateAudio", "{\"audioId\":\"a1\",\"operationType\":\"pause\"}", 73);
        assertEquals("operateAudio:ok", awaitCallback(73).getString("errMsg"));
        service.invokeHandler("getAudioState", "{\"audioId\":\"a1\"}", 74);
        assertEquals(0, awaitCallback(74).getInt("status"));
        service.invokeHandler("operateAudio", "{\"audioId\":\"a1\",\"operationType\":\"destroy\"}", 75);
        awaitCallback(75);
        service.invokeHandler("getAudioState", "{\"audioId\":\"a1\"}", 76);
        assertEquals("getAudioState:fail:no player", awaitCallback(76).getString("errMsg"));

        String bgm = "http://127.0.0.1/bgm.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bgm), new ShadowMediaPlayer.MediaInfo(5000, 0));
        service.invokeHandler("setBackgroundAudioState", "{\"src\":\"" + bgm + "\"}", 77);
        scripts();
        service.invokeHandler("getBackgroundAudioState", "{}", 78);
        assertEquals(1, awaitCallback(78).getInt("status"));
        service.invokeHandler("operateBackgroundAudio", "{\"operationType\":\"stop\"}", 79);
        awaitCallback(79);
        service.invokeHandler("getBackgroundAudioState", "{}", 80);
        assertEquals(2, awaitCallback(80).getInt("status"));
    }

    @Test
    public void cameraOnThePageRecordsAVideoWithAThumbnail() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page().getWeixinJSCore().invokeHandler("insertCamera", "{\"cameraId\":9,\"position\":{\"left\":0,\"top\":0,\"width\":200,\"height\":200}}", 50);
        idle();
        android.webkit.WebView pageView = (android.webkit.WebView) page().getView();
        assertEquals("WeixinJSBridge.invokeCallbackHandler(50,{\"errMsg\":\"insertCamera:ok\"})", shadowOf(pageView).getLastEvaluatedJavascript());
        CameraView camera = page().getNativeDeck().getViewAs(9, CameraView.class);
        // The system creates the preview surface, and the view opens the camera on it.
        SurfaceView surface = (SurfaceView) camera.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        service.invokeHandler("operateCamera", "{\"cameraId\":9,\"type\":\"startRecord\"}", 51);
        assertEquals("operateCamera:ok", awaitCallback(51).getString("errMsg"));
        // The device's decoder gives the recorded video's first frame.
        Field field = CameraView.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String video = shadowOf((MediaRecorder) field.get(camera)).getOutputPath();
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        service.invokeHandler("operateCamera", "{\"cameraId\":9,\"type\":\"stopRecord\"}", 52);
        JSONObject result = awaitCallback(52);
        assertEquals(engine.getInterfaceManager().resolveTmpPath(video), result.getString("tempVideoPath"));
        assertTrue(result.getString("tempVideoPath"), result.getString("tempVideoPath").matches("wxfile://tmp_\\w+\\.mp4"));
        assertTrue(new File(engine.getInterfaceManager().resolveStorePath(result.getString("tempThumbPath"))).length() > 0);
        assertTrue(!result.has("type"));
    }

    @Test
    public void imageAndVideoSaveToTheAlbumAndADocumentOpensInItsViewer() throws Exception {
        for (String name : new String[]{"shot.png", "clip.mp4", "notes.pdf"}) {
            service.invokeHandler("writeFileSync", "{\"filePath\":\"wxfile://usr/" + name + "\",\"data\":\"x\",\"encoding\":\"utf8\"}", 0);
        }
        service.invokeHandler("saveImageToPhotosAlbum", "{\"filePath\":\"wxfile://usr/shot.png\"}", 61);
        assertEquals("saveImageToPhotosAlbum:ok", awaitCallback(61).getString("errMsg"));
        service.invokeHandler("saveVideoToPhotosAlbum", "{\"filePath\":\"wxfile://usr/clip.mp4\"}", 62);
        assertEquals("saveVideoToPhotosAlbum:ok", awaitCallback(62).getString("errMsg"));
        assertTrue(new File(ImageLoaderProvider.getCacheDir(), "shot.png").isFile());
        assertTrue(new File(ImageLoaderProvider.getCacheDir(), "clip.mp4").isFile());
        service.invokeHandler("saveImageToPhotosAlbum", "{\"filePath\":\"wxfile://usr/none.png\"}", 63);
        assertEquals("saveImageToPhotosAlbum:fail:file not exist", awaitCallback(63).getString("errMsg"));

        service.invokeHandler("openDocument", "{\"filePath\":\"wxfile://usr/notes.pdf\"}", 64);
        assertEquals("openDocument:ok", awaitCallback(64).getString("errMsg"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("notes.pdf"));
    }
}
