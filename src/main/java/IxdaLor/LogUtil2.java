package IxdaLor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志打印输出到窗口和文件保存
 */
public class LogUtil2 {

    private static Boolean enabled = true;
    /**
     * 日志保存是否开启
     */
    private static Boolean saveToFile = true;
    /**
     * 需要打印的日志的等级，默认为ewid五个等级都打印
     */
    private static char logLevel = 'v';
    /**
     * 保存日志的目录路径
     */
    private static String logDirectory = "/sdcard/mdsdk/log";
    /**
     * 保存日志的天数，暂时未实现
     */
    private static int reserved = 0;
    /**
     * 保存日志的名称
     */
    private static String logFileName = "Log.txt";

    private static String cid;
    private static String cuid;
    private static String imei;

    /**
     * 日期时间格式
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd_HH");


    public static void i(String TAG, String msg) {
        log(TAG, msg, 'i');
    }

    /**
     * Console and file output depend only on MdadSdkManager.isDebug. The remote upload further
     * down runs whether or not debug is on, as long as appContext has been set.
     */
    private static void log(String TAG, String msg, char level) {
        if (MdadSdkManager.isDebug) {
            // logLevel 'v' lets every level through. An 'i' message passes only when logLevel is
            // 'd' or 'v'. Any level and logLevel pair not matched here falls through to the
            // verbose branch.
            if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {
                Log.e(TAG, msg);
            } else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(TAG, msg);
            } else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(TAG, msg);
            } else if ('i' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.i(TAG, msg);
            } else {
                Log.v(TAG, msg);
            }
            // 方便调式，把TAG也进行输出，所以存储到文件的时候也进行拼接
            if (saveToFile) {
                try {
                    writeToFile(String.valueOf(level), TAG, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Until appContext is assigned, the method stops here and nothing is sent remotely.
        if(appContext == null){
            return;
        }

        String tags = PrefsHelper.getInstance(appContext).getString(Constants.logTagsKey);
        String logUrl = PrefsHelper.getInstance(appContext).getString(Constants.logUrlKey);

        // An empty tag list disables upload, and "*" sends every tag. Otherwise contains() is a
        // substring test, so TAG "Net" matches a stored list "Network".
        if(!TextUtils.isEmpty(tags)&&(tags.contains(TAG)||tags.equals("*"))) {
            if (!TextUtils.isEmpty(logUrl)) {
                // These values are cached in statics after the first non-empty read. An empty
                // result is read again on the next call.
                if (TextUtils.isEmpty(cid)) {
                    cid = PrefsHelper.getInstance(appContext).getString(Constants.appIdKey);
                }
                if (TextUtils.isEmpty(cuid)) {
                    cuid = PrefsHelper.getInstance(appContext).getString(Constants.userIdKey);
                }
                if (TextUtils.isEmpty(imei)) {
                    imei = DeviceUtil.getImei(appContext);
                }
                // Parameters are appended with '&', so logUrl must already carry a query part.
                // Only msg is URL-encoded; the other values are appended as they are.
                String url = logUrl + "&cid=" + cid;
                url += "&cuid=" + cuid;
                url += "&imei=" + imei;
                url += "&sdkversion=" + MdadSdkManager.sdkVersion;
                url += "&tag=" + TAG;
                url += "&msg=" + URLEncoder.encode(msg);
                // Both outcomes are ignored, so a failed upload is never retried or reported.
                HttpClient.sendRequest(url, new TaskStateCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            }
        }
    }

    public static Context appContext;
    /**
     * Writes one file per hour, named hourFormat output plus logFileName. A message logged during
     * hour 14 goes to a file ending "_14Log.txt".
     */
    private static void writeToFile(String level, String TAG, String msg) {
        Date now = new Date();
        String  hour = hourFormat.format(now);
        String nowStr = dateTimeFormat.format(now);
        String needWriteMessage = nowStr + "    " + level + "    " + TAG + "    " + msg;
        File file = null;
        File dir = null;
        // 记录log保存
        Environment.getExternalStorageDirectory();
        dir = new File(logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir.toString(), hour+logFileName);
        if (!file.exists()) {
            try {
                // 在指定的文件夹中创建文件
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        try {
            // Append mode, and the file is opened and closed on every call.
            FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            // Closing the BufferedWriter flushes it and closes filerWriter as well.
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void v(String TAG, String msg) {
        log(TAG, msg, 'v');
    }

    public static void w(String TAG, String msg) {
        log(TAG, msg, 'w');
    }

    public static void e(String TAG, String msg) {
        log(TAG, msg, 'e');
    }

    public static void d(String TAG, String msg) {
        log(TAG, msg, 'd');
    }

    /**
     * Two gates apply: DebugConfig.debugEnabled here, then log()'s own checks.
     */
    public static void debugIfEnabled(String tag, String msg) {
        if (DebugConfig.debugEnabled) {
            LogUtil2.d(tag, msg);
        }
    }
}
