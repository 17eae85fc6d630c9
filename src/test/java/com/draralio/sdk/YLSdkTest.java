package com.draralio.sdk;

import android.os.Looper;

import backend.Backend;

import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.entity.PrePlayEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.net.request.PlayerRequest;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.user.YLUser;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The YL SDK as its host uses it: init, then feed, user and report calls against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class YLSdkTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The SDK's one HTTP client takes the trust store it finds when it is built: the backend's. */
    @BeforeClass
    public static void trustTheBackend() {
        Backend.install();
        Backend.stop();
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"data\":{\"yltoken\":\"t1\",\"user_hash\":\"h1\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // the fixed config domain goes to the loopback server as a proxy and fails there
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getAddress().getPort()));
        Urls.COMMON_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        Urls.REPORT_URL = Urls.COMMON_URL;
        YLInit.hasInit = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void feedIsRequestedOnlyAfterInit() {
        NSubscriber<MediaList> subscriber = new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
            }
        };
        YLFeedRequest.instance().feedList("c1", 1, subscriber);
        assertTrue(requests.isEmpty());

        YLInit.getInstance().build(RuntimeEnvironment.getApplication(), "key1");
        YLFeedRequest.instance().feedList("c1", 1, subscriber);
        await(() -> requests.stream().anyMatch(r -> r.startsWith("GET /video/feed")));
        assertTrue(requests.toString(), requests.contains("GET /video/feed?load_type=1&channel_id=c1")
                || requests.contains("GET /video/feed?channel_id=c1&load_type=1"));
    }

    @Test
    public void loginKeepsTheTokenAndVideoShowIsReportedOnce() {
        YLInit.getInstance().build(RuntimeEnvironment.getApplication(), "key1");
        YLUser.getInstance().login("nick", "", "13800000000", "u1");
        await(() -> YLUser.getInstance().isLogin());
        assertEquals("t1", YLUser.getInstance().getToken());

        MediaInfo info = new Gson().fromJson("{\"video_id\":\"v1\",\"log_id\":\"l1\"}", MediaInfo.class);
        YLReport.instance().reportVideoShow(info);
        YLReport.instance().reportVideoShow(info);
        await(() -> requests.stream().anyMatch(r -> r.startsWith("POST /log?")));
        long posts = requests.stream().filter(r -> r.startsWith("POST /log?")).count();
        assertEquals(1, posts);
        String report = requests.stream().filter(r -> r.startsWith("POST /log?")).findFirst().orElse(null);
        assertNotNull(report);
        assertTrue(report, report.matches("POST /log\\?ts=\\d+&access_key=key1&udid=\\w+&m=[0-9a-f]{32}"));
    }

    /**
     * On the backend stand-in: init hands out the service domains, a login gets a token and user
     * hash for its user id, and the feed, channels, a video's detail and its play address come
     * parsed.
     */
    @Test
    public void initLoginAndFeedOnTheBackend() {
        Backend.install();
        Urls.COMMON_URL = "https://common.vendor.example";
        Urls.REPORT_URL = "https://report.vendor.example";
        YLInit.getInstance().build(RuntimeEnvironment.getApplication(), "key1");
        await(() -> "http://common.vendor.example".equals(Urls.COMMON_URL));
        YLUser.getInstance().logout();
        YLUser.getInstance().login("nick", "", "13800000001", "u2");
        await(() -> YLUser.getInstance().isLogin());
        assertTrue(YLUser.getInstance().isValid());
        assertEquals(Integer.toHexString("yl:u2".hashCode()), YLUser.getInstance().getUserHash());

        AtomicReference<MediaList> result = new AtomicReference<>();
        YLFeedRequest.instance().feedList("video", 1, new NSubscriber<MediaList>() {
            @Override
            public void onNext(MediaList mediaList) {
                result.set(mediaList);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AtomicReference<ChannelList> channels = new AtomicReference<>();
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() {
            @Override
            public void onNext(ChannelList channelList) {
                channels.set(channelList);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AtomicReference<MediaDetail> detail = new AtomicReference<>();
        YLFeedRequest.instance().getVideoDetail("v4002", new NSubscriber<MediaDetail>() {
            @Override
            public void onNext(MediaDetail mediaDetail) {
                detail.set(mediaDetail);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AtomicReference<PlayUrlList> play = new AtomicReference<>();
        PlayerRequest.instance().getPlayUrl(System.currentTimeMillis(), "s1", "v4002", new NSubscriber<PlayUrlList>() {
            @Override
            public void onNext(PlayUrlList playUrlList) {
                play.set(playUrlList);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        AtomicReference<PrePlayEntity> prePlay = new AtomicReference<>();
        PlayerRequest.instance().getPreUrl(System.currentTimeMillis(), "s1", "v4003", new NSubscriber2<PrePlayEntity>() {
            @Override
            public void onNext(PrePlayEntity prePlayEntity) {
                prePlay.set(prePlayEntity);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        await(() -> result.get() != null && channels.get() != null && detail.get() != null
                && play.get() != null && prePlay.get() != null);
        assertEquals(3, result.get().getData().size());
        assertEquals("v4001", result.get().getData().get(0).getVideo_id());
        assertEquals("video", channels.get().getData().get(0).getChannel_id());
        assertEquals("v4002", detail.get().getData().getVideo_id());
        assertEquals("http://video.cdn.example/v4002.mp4", play.get().getData().getPlay_url().get(0).getUrl());
        assertEquals("http://video.cdn.example/v4003.mp4", prePlay.get().getData().getPlay_url().get(0).getUrl());
        Backend.stop();
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
