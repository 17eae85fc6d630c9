/*
 * Finds the app's channel string and caches it in a static field. getChannel returns the cached
 * value unless it is empty or "unknown_channel". Otherwise it scans the installed APK for a zip
 * entry starting with "META-INF/channel" and keeps the text after the first underscore. If that
 * gives "unknown_channel", it falls back to a manifest meta-data value. An unresolved result is
 * not treated as cached, so every later call repeats the lookup.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * "unknown_channel" doubles as the default and the not-yet-resolved marker that getChannel
     * checks.
     */
    private static String channelName = "unknown_channel";
    private static boolean debugLog=false;

    private static String readChannelFromApk(Context context, String idKey) {
        if(context==null){
            return "unknown_channel";
        }
        long start=System.currentTimeMillis();
        // Path of the installed APK file, opened below as a zip archive.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String mEntryName = "META-INF/"+idKey;
        // Stays empty when no entry matches or the archive cannot be read, which leads to
        // "unknown_channel" below.
        String retValue = "";

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // A prefix match, so the first entry in archive order wins. For example,
                // "META-INF/channel_abc" matches here.
                if (entryName.startsWith(mEntryName)) {
                    retValue = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel="";
        if(!TextUtils.isEmpty(retValue)){
            // Takes everything after the first underscore. For "META-INF/channel_a_b", split[0]
            // has 16 characters, so startIndex is 17 and the channel is "a_b". A matched name with
            // no underscore gives split length 1 and returns "", not "unknown_channel".
            String[] split = retValue.split("_");
            if (split != null && split.length >= 2) {
                int startIndex = split[0].length()+1;
                channel= retValue.substring(startIndex);
            }
            if(debugLog){
                Log.d("ChannelUtils", "-----------------------------");
                Log.d("ChannelUtils", "渠道号："+channel+"，解压获取渠道号耗时:" + (System.currentTimeMillis() - start) + "ms");
                Log.d("ChannelUtils", "-----------------------------");
            }
        }else{
            if(debugLog){
                Log.d("ChannelUtils", "未解析到相应的渠道号，使用默认内部渠道号");
            }
            channel="unknown_channel";
        }
        return channel;
    }


    public static  String getChannel(Context ctx) {
        // Falls through to a fresh lookup only when the cache is empty or holds the default; any
        // other value is returned at once.
        if("unknown_channel".equals(channelName)||TextUtils.isEmpty(channelName)){
        }else{
            if(debugLog){
                Log.d("ChannelUtils", "channel 1---------------="+channelName);
            }
            return channelName;
        }
        String channel="";
        try {
            // If this throws, channelName keeps its old value while channel stays "", so the
            // method returns "" and the next call looks up again.
            channelName=readChannelFromApk(ctx, "channel");
            channel=channelName;
            if(debugLog){
                Log.d("ChannelUtils", "channel 2---------------="+channelName);
            }
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }

        // The meta-data fallback is tried only when the APK scan produced the default, and only
        // with a non-null context.
        if("unknown_channel".equals(channel)) {
            if (TextUtils.equals("unknown_channel", channelName) && ctx != null) {
                ApplicationInfo appInfo = null;
                try {
                    appInfo = ctx.getPackageManager()
                            .getApplicationInfo(ctx.getPackageName(),
                                    PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    // ignore
                }
                try {
                    if (null != appInfo) {
                        if (appInfo.metaData != null && appInfo.metaData.containsKey("BUGLY_APP_CHANNEL")) {
                            // String.valueOf also covers non-string meta-data values such as
                            // numbers; if the key is missing, channelName stays "unknown_channel".
                            channelName =  String.valueOf(appInfo.metaData.get("BUGLY_APP_CHANNEL"));
                        }
                    }
                } catch (Exception e) {
                }
            }
            if(debugLog){
                Log.d("ChannelUtils", "channel 3-------------="+channelName);
            }
            return channelName;
        }
        return channel;
    }
}
