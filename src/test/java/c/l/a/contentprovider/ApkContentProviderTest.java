package c.l.a.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import IxdaLor.ApiClient;
import IxdaLor.RewardFloatView;
import IxdaLor.RewardVideoManager2;
import IxdaLor.SignedIn;

import c.l.a.R;
import c.l.a.views.AppBoxWalletBalanceActivity;

import c.l.a.views.ShadowGlobalConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The provider that plugins reach from their own process: the hot-app table behind its content URI
 * and the shared preferences it saves, reads and removes for them through call().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class ApkContentProviderTest {

    @Test
    public void pluginsKeepHotAppsAndPreferencesThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(ApkContentProvider.CONTENT_URI);
        ContentValues values = new ContentValues();
        values.put("packagename", "com.example.notes");
        values.put("time", "1700000000000");
        assertTrue(resolver.insert(uri, values).toString().startsWith(ApkContentProvider.CONTENT_URI + "/"));
        Cursor cursor = resolver.query(uri, new String[]{"packagename"}, "time = ?", new String[]{"1700000000000"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("com.example.notes", cursor.getString(0));
        cursor.close();
        assertEquals(1, resolver.delete(uri, "packagename = ?", new String[]{"com.example.notes"}));

        Bundle save = new Bundle();
        save.putString("file_name", "file_user_data_plugin");
        save.putString("key_name", "key_has_show_novice_window_2");
        save.putString("value_type", "boolean");
        save.putBoolean("request_value", true);
        resolver.call(uri, "saveSharedPreference", null, save);
        Bundle read = new Bundle();
        read.putString("file_name", "file_user_data_plugin");
        read.putString("key_name", "key_has_show_novice_window_2");
        read.putString("value_type", "boolean");
        assertTrue(resolver.call(uri, "getSharedPreference", null, read).getBoolean("response_value"));
        resolver.call(uri, "removeSharedPreference", null, read);
        assertFalse(resolver.call(uri, "getSharedPreference", null, read).getBoolean("response_value"));
    }

    private static long coins() throws Exception {
        String body = ApiClient.getInstance().api.getBalance("").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getLong("flash_coin_balance");
    }

    /** Job 32: a full box shows on the app's screens, and a plugin's box call pays the box's coins. */
    @Test
    public void aFullBoxShowsAndAPluginsBoxCallPaysItsCoins() throws Exception {
        SignedIn.login("13900003241");
        AppBoxWalletBalanceActivity screen = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().visible().get();
        RewardVideoManager2.getInstance().startReward(screen);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(ApkContentProvider.CONTENT_URI);
        for (int i = 0; i < 200 && !RewardVideoManager2.getInstance().hasReward; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        View box = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(box instanceof RewardFloatView);
        assertEquals(View.VISIBLE, box.getVisibility());

        Bundle open = new Bundle();
        open.putInt("currentStamp", resolver.call(uri, "method_show_plugin_box", null, null).getInt("currentStamp"));
        open.putInt("type", 2);
        long before = coins();
        resolver.call(uri, "method_show_reward_video", null, open);
        for (int i = 0; i < 200 && coins() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(before + 30, coins());
        // the server has paid; its answer may still be on its way to the app
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("获得30闪电币", toast.getText().toString());
    }
}
