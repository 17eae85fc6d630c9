package c.l.a;

import IxdaLor.DisplayUtil;
import IxdaLor.OaidHelper;
import IxdaLor.WeAppInitializer;

import android.app.Application;
import android.content.Context;

import c.l.a.utils.GlobalConfig;

import com.lannevel.adx.sdk.ad.video.VideoCacheUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class AppBoxApplication extends Application {
    public static AppBoxApplication instance;
    public static long launchStartTime;
    private static FileCache fileCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        launchStartTime = System.currentTimeMillis();
        DisplayUtil.init(this);
        FileDownloader.setup(this);
        WeAppInitializer.initWeApp(this);
        // device info is read only once the user agreement has been accepted
        if (!getSharedPreferences("file_user_data", Context.MODE_PRIVATE).getBoolean("is_first_enter", true)) {
            reinitialize();
        }
    }

    public void reinitialize() {
        GlobalConfig.getInstance().init(this);
        new OaidHelper().getOaid(this, new OaidHelper.OaidCallback() {
            @Override
            public void onIdsAvailed(boolean support, String oaid) {
                GlobalConfig.getInstance().setOaid(oaid);
            }
        });
    }

    public static AppBoxApplication getInstance() {
        return instance;
    }

    public static Context getHostContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getRootContext() {
        return instance;
    }

    public static FileCache getFileCache() {
        if (fileCache == null) {
            fileCache = new FileCache(new File(instance.getCacheDir(), VideoCacheUtil.CACHE_DIR));
        }
        return fileCache;
    }

    public static class FileCache {
        private final File dir;

        FileCache(File dir) {
            this.dir = dir;
        }

        public String getCachedUrl(String url) {
            return VideoCacheUtil.getVideoDataSource(dir, url);
        }
    }
}
