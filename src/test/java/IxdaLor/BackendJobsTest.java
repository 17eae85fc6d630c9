package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/**
 * The account and wallet jobs through the app's own client (ApiClient, UserManager) against the
 * backend stand-in, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    private static JSONObject call(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static String login(String phone, String code) throws Exception {
        final String[] result = new String[1];
        UserManager.getInstance().loginWithCode(phone, code, new UserManager.LoginCallback() {
            @Override
            public void onSucceed(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = code + " " + message;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Job 5: a wrong code is refused; the code the server sent logs in and fills the session. */
    @Test
    public void loginBySmsCode() throws Exception {
        String phone = "13812340001";
        assertEquals(1, call(ApiClient.getInstance().api.sendLoginSmsCode(phone)).getInt("code"));
        assertTrue(login(phone, "000000").startsWith("-5"));

        assertEquals("ok", login(phone, Backend.lastSmsCode(phone)));
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLoggedIn());
        // the new account's registration reward, as the server keeps it
        await(() -> user.getCashBalance() == 0.3 && phone.equals(user.getPhoneNumber()));
        // the client's calls, with the session's ids, go over TLS
        assertNotNull(ApiClient.getInstance().api.getBalance("").execute().raw().handshake());
    }

    /** A shopping request that meets a network error fails to its caller, sent once. */
    @Test
    public void shoppingRequestFailsOnNetworkErrorWithoutResending() throws Exception {
        // a proxy that drops each connection it takes
        final ServerSocket proxy = new ServerSocket(0);
        final AtomicInteger taken = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    Socket connection = proxy.accept();
                    taken.incrementAndGet();
                    connection.close();
                }
            } catch (IOException closed) {
            }
        }).start();
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            ApiClient.getInstance().api.post("https://api.shopping.boxservice.example/litemall/config").execute();
            fail();
        } catch (IOException expected) {
        } finally {
            System.setProperty("https.proxyPort", port);
            proxy.close();
        }
        assertEquals(1, taken.get());
    }

    /** Jobs 27 and 14: a red packet charged by app use pays out, and a withdrawal takes it away. */
    @Test
    public void redPacketRewardThenWithdrawal() throws Exception {
        String phone = "13812340002";
        call(ApiClient.getInstance().api.sendLoginSmsCode(phone));
        assertEquals("ok", login(phone, Backend.lastSmsCode(phone)));
        UserManager user = UserManager.getInstance();
        RedPacketManager packets = RedPacketManager.getInstance();
        // the login's own list load may still run, and the task's reload would yield to it: wait
        // until a refresh of this test's own has run whole
        final boolean[] listed = new boolean[1];
        await(() -> {
            if (!listed[0]) {
                packets.refreshPacketList(loaded -> listed[0] |= loaded);
            }
            return listed[0];
        });

        final String[] started = new String[1];
        packets.completeTask("daily_1", new RedPacketManager.TaskCallback() {
            @Override
            public void onSuccess() {
                started[0] = "ok";
            }

            @Override
            public void onFailed2(String message) {
                started[0] = message;
            }
        });
        await(() -> started[0] != null);
        assertEquals("ok", started[0]);
        await(() -> packets.getCurrentPacket() != null);
        assertEquals("ongoing", packets.getCurrentPacket().getStatus());

        final double[] opened = {-1};
        final String[] refused = new String[1];
        RedPacketManager.OpenPacketCallback open = new RedPacketManager.OpenPacketCallback() {
            @Override
            public void onSucceed(double balance, String details, long crit, long flashCoin, int diamond,
                                  int yomob, long cashFlashCoin, boolean guideToCash) {
                opened[0] = balance;
            }

            @Override
            public void onFailed(String message) {
                refused[0] = message;
            }
        };
        // not yet charged by app use: the packet stays shut; the refusal reloads the list, and a
        // charge reported while that load runs would not reload it again, so wait for it to land
        Object shut = packets.getCurrentPacket();
        packets.openRedPacket("daily_1", open);
        await(() -> refused[0] != null && packets.getCurrentPacket() != shut);
        packets.reportReadTime(180, "com.sample.match", true);
        await(() -> packets.getCurrentPacket() == null);
        packets.openRedPacket("daily_1", open);
        await(() -> opened[0] >= 0);
        assertEquals(0.3, opened[0], 1e-9);

        // registration reward 0.3 + red packet 0.3; more than that is refused
        String yid = user.getYid();
        ApiService api = ApiClient.getInstance().api;
        assertEquals(-21, call(api.extractCash(yid, "5", "user@example.com", "张三", "normal")).getInt("code"));
        assertEquals(1, call(api.extractCash(yid, "0.6", "user@example.com", "张三", "normal")).getInt("code"));
        user.refreshUserInfo(true);
        await(() -> user.getCashBalance() == 0.0 && user.hasAlipayAccount());
    }
}
