package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import c.l.a.homemall.LiteMallJumpActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMallLauncher {
    private static boolean downloading = false;

    public static int tickCount = 0;

    public static String enableFlag = null;

    public static String liveUrl;

    public static void launchLiveRoom(Context context, int id, String url) {
        EventTracker.onEvent("b_livemall_click", null);

        for (PackageInfo info : InstalledPackages.getInstance().getAllPackageInfos()) {
            if ("com.appbox.livemall".equals(info.packageName)) {
                int version = Integer.parseInt(info.versionName.replace(".", ""));
                // a recent enough installed live mall is opened directly through its deep link
                if (version >= 1111) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", id);
                        jsonObject.put("broad_cast_url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent();
                    i.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                    Uri uri = Uri.parse("livemall://com.appbox.livemall/audience?data=" + Uri.encode(jsonObject.toString()));
                    i.setData(uri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    return;
                }
                break;
            }
        }
        if (new File(AppDirs.dir, "livemall.apk").exists()) {
            Intent i = new Intent(context, LiteMallJumpActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("key_url", LiveMallLauncher.liveUrl);
            i.putExtra("key_jump_url", url);
            i.putExtra("key_id", id);
            context.startActivity(i);
        }
    }

    public static boolean isLiveMallAvailable() {
        File file = new File(AppDirs.dir, "livemall.apk");
        return !TextUtils.isEmpty(enableFlag) && "1".equals(enableFlag) && file.exists();
    }

    public static void setEnableFlag(String enableFlag) {
        LiveMallLauncher.enableFlag = enableFlag;
    }

    public static void setLiveUrl(String liveUrl) {
        LiveMallLauncher.liveUrl = liveUrl;
    }

    public static void setTickCount(int tickCount) {
        LiveMallLauncher.tickCount = tickCount;
    }

    public static void startTicking() {
        if (TextUtils.isEmpty(LiveMallLauncher.enableFlag) || !"1".equals(LiveMallLauncher.enableFlag)) {
            return;
        }
        if (downloading) {
            return;
        }
        // the download starts once more than 300 ticks have been counted
        if (tickCount > 300) {
            downloadLiveMall();
        } else {
            new android.os.CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tickCount++;
                    if (tickCount > 300) {
                        downloadLiveMall();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    public static void downloadLiveMall() {
        downloading = true;

        FileDownloadListener listener = new FileDownloadListener() {
            @Override
            public void warn(BaseDownloadTask task) {

            }

            @Override
            public void pending(BaseDownloadTask task, int completed, int total) {

            }

            @Override
            public void progress(BaseDownloadTask task, int completed, int total) {
                String message = " fileName : " + task.getFilename() + ":::::progress : " + (int)((float)completed/total * 100);
            }

            @Override
            public void paused(BaseDownloadTask task, int completed, int total) {

            }

            @Override
            public void completed(BaseDownloadTask task) {
                EventTracker.onEvent("b_livemall_download", null);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable cause) {
            }
        };

        DownloadManager.getInstance().downloadFile("com.appbox.livemall", "livemall",
                LiveMallLauncher.liveUrl, "livemall.apk", true, listener);
    }
}
