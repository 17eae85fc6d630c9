package IxdaLor;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.content.IContentService;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.IContentObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.MediaStore;

import com.dralerio.droidplugin.DroidPluginInstallerActivityTest;
import com.dralerio.helper.NativeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A plugin's provider uris go through the content service hook; other apps' providers through a provider hook. */
@RunWith(RobolectricTestRunner.class)
public class PluginProviderHooksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Another app's provider: it keeps the last values inserted and answers queries with them. */
    public static class RowsProvider extends ContentProvider {
        ContentValues last = new ContentValues();

        @Override
        public boolean onCreate() {
            last.put(MediaStore.MediaColumns.DATA, "none");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{last.getAsString(MediaStore.MediaColumns.DATA)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            last = values;
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static IContentProvider hooked(String authority) {
        IContentProvider provider = Robolectric.setupContentProvider(RowsProvider.class, authority).getIContentProvider();
        HookRegistry.initialize();
        ProviderHook hook = HookRegistry.createProviderHook(RuntimeEnvironment.getApplication(), authority, provider);
        hook.configure(true, false);
        return (IContentProvider) DynamicProxies.createProxy(provider.getClass(), hook);
    }

    private static String query(IContentProvider provider, Uri uri) throws Exception {
        Cursor cursor = provider.query(RuntimeEnvironment.getApplication().getAttributionSource(), uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    @Test
    public void changeOfAPluginProviderUriReachesTheObserversRegisteredThroughTheHook() throws Throwable {
        PluginManager2 manager = PluginManager2.getInstance();
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.plugin");
        manager.install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING);
        ActivityInfo running = new ActivityInfo();
        running.packageName = "com.example.plugin";
        manager.getActivityPriority(running);
        // Robolectric has no content service: the hook is loaded over a binder that no plugin uri reaches.
        ContentServiceHook hook = new ContentServiceHook(RuntimeEnvironment.getApplication(), "content", IContentService.class, new Binder());
        hook.load(PluginProviderHooksTest.class.getClassLoader());
        IContentService service = (IContentService) hook.getProxy();

        final List<Uri> changed = new ArrayList<>();
        IContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        }.getContentObserver();
        service.registerContentObserver(Uri.parse("content://com.example.plugin.files/notes"), true, observer, 0, 35);
        Uri note = Uri.parse("content://com.example.plugin.files/notes/7");
        service.notifyChange(new Uri[]{note}, null, false, 0, 0, 35, "com.example.plugin");
        service.notifyChange(new Uri[]{Uri.parse("content://com.example.plugin.files/todo")}, null, false, 0, 0, 35, "com.example.plugin");
        service.unregisterContentObserver(observer);
        service.notifyChange(new Uri[]{note}, null, false, 0, 0, 35, "com.example.plugin");

        assertEquals(Arrays.asList(note), changed);
    }

    @Test
    public void providerHookAnswersAnAuthorityThePluginMayNotReadWithNoRows() throws Exception {
        IContentProvider provider = hooked("com.example.contacts");
        Uri uri = Uri.parse("content://com.example.contacts/people");
        assertEquals("none", query(provider, uri));
        PluginOps.ProviderRules.setAllowed("com.example.contacts", false, true);
        try {
            assertEquals(null, query(provider, uri));
        } finally {
            PluginOps.ProviderRules.setAllowed("com.example.contacts", true, true);
        }
    }

    @Test
    public void mediaProviderHookStoresTheRedirectedPathAndShowsThePluginItsOwn() throws Exception {
        IContentProvider provider = hooked(MediaStore.AUTHORITY);
        File guest = folder.newFolder("guest");
        File real = folder.newFolder("real");
        NativeHelper.redirectPath(guest.getPath(), real.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(guest, "a.jpg").getPath());
        provider.insert(RuntimeEnvironment.getApplication().getAttributionSource(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, null);

        assertEquals(new File(real, "a.jpg").getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(new File(guest, "a.jpg").getPath(), query(provider, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }
}
