package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import IxdaLor.PluginManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DroidPluginContentProviderProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays the provider that the installed plugin declares; it answers with the uri it was asked for. */
    public static class PluginFilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"uri"});
            cursor.addRow(new Object[]{uri.toString()});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void proxyUriReachesOnlyTheProviderOfAnInstalledPlugin() throws Exception {
        File apk = DroidPluginInstallerActivityTest.buildPluginApk(folder.getRoot(), "com.example.plugin");
        assertEquals(1, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        Robolectric.setupContentProvider(PluginFilesProvider.class, "com.example.plugin.files");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri target = Uri.parse("content://com.example.plugin.files/notes/7");
        Cursor cursor = resolver.query(DroidPluginContentProviderProxy.toProxyUri(target), null, null, null, null);
        cursor.moveToFirst();
        assertEquals(target.toString(), cursor.getString(0));
        // An encoded space in the path reaches the plugin still encoded.
        Uri spaced = Uri.parse("content://com.example.plugin.files/my%20notes/7");
        cursor = resolver.query(DroidPluginContentProviderProxy.toProxyUri(spaced), null, null, null, null);
        cursor.moveToFirst();
        assertEquals(spaced.toString(), cursor.getString(0));

        Uri other = Uri.parse("content://com.example.other/notes/7");
        assertNull(resolver.query(DroidPluginContentProviderProxy.toProxyUri(other), null, null, null, null));
    }
}
