package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

/**
 * Test setup shared by the jobs that need a user: the backend stand-in on loopback and a user
 * signed in by SMS code through UserManager, as the login screen does.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void login(String phone) throws Exception {
        Backend.install();
        ApiClient.getInstance().api.sendLoginSmsCode(phone).execute();
        final String[] login = {null};
        UserManager.getInstance().loginWithCode(phone, Backend.lastSmsCode(phone), new UserManager.LoginCallback() {
            @Override
            public void onFailed(int code, String message) {
                login[0] = "failed " + message;
            }

            @Override
            public void onSucceed(String message) {
                login[0] = "ok";
            }
        });
        for (int i = 0; i < 200 && login[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(login[0] != null);
        assertEquals("ok", login[0]);
    }
}
