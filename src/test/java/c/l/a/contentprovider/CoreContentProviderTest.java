package c.l.a.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 65: a launch task added through the core provider binds the plug-in's process and reports
 * each step to the main process's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreContentProviderTest {

    public static class MainProcessProvider extends ContentProvider {
        static final List<Bundle> statistics = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("core_process_statistics".equals(method)) {
                statistics.add(extras);
            }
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

    @Test
    public void launchTaskBindsThePluginProcess() throws Exception {
        Robolectric.setupContentProvider(CoreContentProvider.class, "c.l.a.contentprovider.CoreContentProvider");
        Robolectric.setupContentProvider(MainProcessProvider.class, "c.l.a.contentprovider.ApkContentProvider");
        MainProcessProvider.statistics.clear();

        // an installed app that is not a plug-in: its process is looked up, then reported unbound
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Bundle task = new Bundle();
        task.putString("packageName", packageName);
        task.putBoolean("isfeed", true);
        RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse(CoreContentProvider.CONTENT_URI),
                CoreContentProvider.METHOD_ADD_LAUNCH_TASK, null, task);

        for (int i = 0; i < 200 && MainProcessProvider.statistics.size() < 2; i++) {
            Thread.sleep(25);
        }
        assertTrue(MainProcessProvider.statistics.size() >= 2);
        Bundle first = MainProcessProvider.statistics.get(0);
        assertEquals("bind_app_start", first.getString("action"));
        assertEquals(packageName, first.getString("packageName"));
        assertTrue(first.getBoolean("isfeed"));
        Bundle last = MainProcessProvider.statistics.get(1);
        assertEquals("bind_app_fail", last.getString("action"));
        assertEquals(packageName, last.getString("packageName"));
    }
}
