package c.l.a.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import c.l.a.views.ShadowGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The provider that plugins reach from their own process: the hot-app table behind its content URI
 * and the shared preferences it saves and reads for them through call().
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
    }
}
