/*
 * Opens a url in a separately installed browser plugin and falls back to the in-app X5 web view
 * when the install fails. openPluginBrowser does its work on a new thread: after
 * ProcessWaiter.await it asks PluginManager2 whether the plugin is installed. If it is not, it
 * copies the plugin apk from assets into a private directory, installs it through PluginInstaller
 * and seeds the plugin's database with initHostDatabase. It then posts an ACTION_VIEW intent aimed
 * at the plugin's package to the main thread.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.format.Time;

import c.l.a.AppBoxApplication;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PluginBrowserLauncher {
    /**
     * Hosts seeded into the plugin's myhost table; a query before each insert keeps every host to
     * a single row.
     */
    private static final String[] appOpenHosts = {"m.iqiyi.com" };


    public static void openPluginBrowser(final Context context, final String url, final Bundle extras) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wait happens on this worker thread, so the caller's thread is not blocked.
                ProcessWaiter.await("open", 0L);

                try {
                    if(!PluginManager2.getInstance().isPluginInstalled("mixiaba.com.Browser")) {
                        // The apk is kept in the host app's private "mixia" directory; an existing
                        // file is reused without copying it again.
                        final File pluginFile = new File(AppBoxApplication.getHostContext().getDir("mixia", Context.MODE_PRIVATE), "mixia.apk");
                        if (!pluginFile.exists()) {
                            InputStream is = null;
                            FileOutputStream fos = null;
                            boolean copied = false;
                            try {
                                is = AppBoxApplication.getHostContext().getAssets().open("mixia.apk");
                                fos = new FileOutputStream(new File(pluginFile.getPath()));
                                byte[] buffer = new byte[1024];
                                int byteCount = 0;
                                while ((byteCount = is.read(buffer)) != -1)  //循环从输入流读取 buffer字节
                                {
                                    fos.write(buffer, 0, byteCount);
                                }
                                fos.flush();
                                is.close();
                                fos.close();
                                copied = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try { if (is != null) is.close(); } catch (Exception ignored) { }
                                try { if (fos != null) fos.close(); } catch (Exception ignored) { }
                            }
                            // A failed copy removes the partial file so that a later attempt
                            // copies afresh; the install call below runs either way.
                            if (!copied) {
                                pluginFile.delete();
                            }
                        }
                        PluginInstaller.normalInstall(pluginFile.getAbsolutePath(), "install_download_plugin", new PluginInstaller.InstallCallback() {
                            @Override
                            public void onInstallSucceed(final String packageName) {
                                // The apk copy is removed after install, so a later open that
                                // finds the plugin missing copies it from assets again.
                                pluginFile.delete();
                                if (context == null || url == null) {
                                    return;
                                }

                                // Seeding runs on the callback's thread before the intent is
                                // posted, so the rows exist before the view intent is sent.
                                initHostDatabase();

                                // startActivity is posted to the main looper, since the install
                                // callback's thread is not assumed to be the main one.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setPackage(packageName);
                                        Uri data = Uri.parse(url);
                                        intent.setData(data);
                                        if (extras != null) {
                                            intent.putExtras(extras);
                                        }
                                        context.startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onInstallFailed(int resultCode) {
                                // When the install fails, the url opens in the web view with the
                                // same extras.
                                X5WebViewActivity.startWebViewActivity(context, url, new X5WebViewActivity.StartPreCall() {
                                    @Override
                                    public void callIntent(Intent intent) {
                                        if (extras != null) {
                                            intent.putExtras(extras);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // With the plugin already installed there is no copy or database seeding,
                        // only the view intent, posted to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (url == null) {
                                    return;
                                }

                                if (context == null) {
                                    return;
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("mixiaba.com.Browser");
                                Uri data = Uri.parse(url);
                                intent.setData(data);

                                if (extras != null) {
                                    intent.putExtras(extras);
                                }
                                context.startActivity(intent);

                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void initHostDatabase() {
        try {
            // The path is <dataDir>/plugin/data/<plugin package>/databases, e.g. a dataDir of
            // "/data/data/x" gives "/data/data/x/plugin/data/<plugin package>/databases".
            File dbDirectory = new File(String.format("%1$s/plugin/data/%2$s/databases", AppBoxApplication.getHostContext().getApplicationInfo().dataDir, "mixiaba.com.Browser"));
            if(!dbDirectory.exists()) {
                dbDirectory.mkdirs();

            }
            File dbFile = new File(dbDirectory, "appopenhost.db");
            // The directory is created when missing, but the database file must already exist;
            // otherwise nothing is seeded.
            if(!dbFile.exists()) {
                return;
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            String sql = "CREATE TABLE IF NOT EXISTS myhost(" +
                    "_id integer primary key autoincrement," +
                    "host text," +
                    "time TIMESTAMP" +
                    ");";
            // The table is created if absent, and the version is set to 1 on every call.
            db.execSQL(sql);
            db.setVersion(1);

            for(String host : appOpenHosts) {
                Cursor cursor = db.query("myhost", new String[]{"host"}, "host=?", new String[]{host}, null, null, null, null);
                // A null cursor is treated like no match, so the host is inserted with the current
                // local time as "yyyy-MM-dd HH:mm:ss" text.
                if(cursor == null || cursor.getCount() == 0) {

                    Time time = new Time();
                    time.setToNow();
                    String insert = "INSERT INTO myhost(host, time) VALUES(?, ?);";
                    Object[] objects = {host, time.format("%Y-%m-%d %H:%M:%S")};
                    db.execSQL(insert, objects);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }


            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
