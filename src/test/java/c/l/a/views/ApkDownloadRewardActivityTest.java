package c.l.a.views;

import IxdaLor.SignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import IxdaLor.ApiClient;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The download reward page counts coins up while its app installs; closing it after the install
 * has the server grant the count once.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadRewardActivityTest {

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    private static long coins() throws Exception {
        String body = ApiClient.getInstance().api.getBalance("").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getLong("flash_coin_balance");
    }

    @Test
    public void closingAfterInstallGrantsTheCountedCoins() throws Exception {
        String phone = "13900003030";
        SignedIn.login(phone);
        long before = coins();

        Intent intent = new Intent().putExtra(ApkDownloadRewardActivity.key_packageName, "com.sample.match")
                .putExtra(ApkDownloadRewardActivity.key_apk_name, "消消乐");
        ActivityController<ApkDownloadRewardActivity> controller = Robolectric.buildActivity(ApkDownloadRewardActivity.class, intent).setup();
        ApkDownloadRewardActivity activity = controller.get();
        final TextView count = (TextView) activity.findViewById(R.id.reward_text1);
        await(() -> activity.findViewById(R.id.reward_area).getVisibility() == View.VISIBLE
                && count.getText().toString().startsWith("+"));
        int counted = Integer.parseInt(count.getText().toString().substring(1));
        assertTrue(counted >= 200);

        activity.onInstallSucceed("com.sample.match", "消消乐");
        controller.pause().stop().destroy();
        await(() -> coins() > before);
        assertEquals(before + counted, coins());
    }
}
