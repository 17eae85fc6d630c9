package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4, the home-key receiver: a press of the home key is passed to the main process's provider;
 * other reasons for closing the system dialogs are not.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyReceiverTest {

    public static class RecordingProvider extends ContentProvider {
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            RecordingProvider.method = method;
            RecordingProvider.extras = extras;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void press(String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intent.putExtra("reason", reason);
        new HomeKeyReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void homeKeyIsReportedToTheProvider() {
        Robolectric.setupContentProvider(RecordingProvider.class, "c.l.a.contentprovider.ApkContentProvider");
        RecordingProvider.method = null;

        press("recentapps");
        assertNull(RecordingProvider.method);

        press("homekey");
        assertEquals("on_plugin_home_click", RecordingProvider.method);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), RecordingProvider.extras.getString("pkg_name"));
    }
}
