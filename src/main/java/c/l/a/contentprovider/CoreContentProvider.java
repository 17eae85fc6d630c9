/*
 * A content provider that serves no table data: query, getType and insert return null, and delete
 * and update report zero rows. Its working entry point is call(), which dispatches on a method
 * name. For the launch-task method, call() takes a package name, a source directory and a feed
 * flag from the extras and hands them to PluginLaunchManager to bind a plugin process. Every call
 * returns a null bundle.
 */
package c.l.a.contentprovider;

import IxdaLor.PluginLaunchManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class CoreContentProvider extends ContentProvider {
    public static final String CONTENT_URI = String
            .format("content://%1$s.contentprovider.CoreContentProvider",
                    "c.l.a");
    public static String TAG = "CoreContentProvider";

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; nothing is set up here because no data
        // is stored.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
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

    public static final String METHOD_ADD_LAUNCH_TASK = "method_add_launch_task";
    public static final String METHOD_START_PROXY_ACTIVITY = "method_start_proxy_activity";

    @Override
    public Bundle call(String method, String arg, Bundle extras){
        switch (method) {
            case METHOD_START_PROXY_ACTIVITY:
                break;
            case METHOD_ADD_LAUNCH_TASK:
                // Missing keys yield null strings and a false feed flag, and these values are
                // passed on unchanged.
                String packageName = extras.getString("packageName");
                String publicSrcDir = extras.getString("publicSrcDir");
                boolean isfeed = extras.getBoolean("isfeed", false);

                PluginLaunchManager.getInstance().bindPluginProcess(
                        getContext(),packageName,publicSrcDir, isfeed);

                break;
            default:
                break;
        }
        return null;
    }

}
