package com.fenvario.icg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.fenvario.icg.sdk.common.WorkMode;
import com.fenvario.icg.sdk.service.InHttpServerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 70: the ICG proxy manager applies for an agent at its server, starts its local forwarding
 * server on loopback and sends requests through the proxy it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ICGProxyManagerTest {

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Intent started(Application app) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(InHttpServerService.class.getName())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("local server not started");
    }

    @Test
    public void agentIsAppliedForAndRequestsGoThroughTheProxy() throws Exception {
        Backend.install();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> states = new ArrayList<>();
        ICGProxyManager manager = ICGProxyManager.getInstance();
        manager.initProxy(app, "party", "secret", "app1", "sign", "http://icg.appserver.example", "13800000000",
                WorkMode.NORMAL, new OnICGProxyListener() {
                    public void onAgentStateChanged(boolean started, int status, String message) {
                        states.add(started + ":" + status);
                    }

                    public void onExceptionResult(int status, String message) {
                    }

                    public void onAppUserInfoReceive(int type, String desc, long balance, long limit) {
                    }

                    public void onAppUserInfoReceiveForManual(int type, String desc, long balance, long limit) {
                    }
                });

        ServiceController<InHttpServerService> server = Robolectric.buildService(InHttpServerService.class, started(app))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true:0", states.get(states.size() - 1));
        assertTrue(manager.getProxyStatus());

        int port = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.fenvario.icg.sdk".equals(sent.getAction())) {
                port = sent.getIntExtra("port", 0);
            }
        }
        Socket local = new Socket(InetAddress.getLoopbackAddress(), port);
        local.getOutputStream().write("GET /search/hot_words HTTP/1.1\r\nHost: api.appserver.example\r\n\r\n".getBytes("UTF-8"));
        String forwarded = read(local.getInputStream());
        local.close();
        assertTrue(forwarded.startsWith("HTTP/1.1 200"));

        String direct = manager.getDirectUrl("http://api.appserver.example/search/hot_words");
        assertTrue(direct.startsWith("http://127.0.0.1:" + Backend.start() + "/search/hot_words?x_app_host=api.appserver.example&"));
        HttpURLConnection conn = (HttpURLConnection) new URL(direct).openConnection(Proxy.NO_PROXY);
        String body = read(conn.getInputStream());
        assertTrue(body.length() > 0 && forwarded.endsWith(body));
        // a query with no path keeps its query and gets the proxy's parameters after it
        String proxy = "http://127.0.0.1:" + Backend.start();
        assertTrue(manager.getDirectUrl("http://api.appserver.example?a=1").startsWith(proxy + "?a=1&x_app_host=api.appserver.example&"));
        assertTrue(manager.getDirectAddress("http://api.appserver.example?a=1").startsWith(proxy + "?a=1&x_app_auth=app1|"));

        manager.closeProxy();
        server.destroy();
        assertEquals("false:70004", states.get(states.size() - 1));
    }
}
