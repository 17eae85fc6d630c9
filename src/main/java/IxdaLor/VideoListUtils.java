/*
 * Provides helpers for feed video lists: numbering items with positions, building the
 * comma-separated from tag used in click events, and serialising the plugin manager's installed
 * packages to JSON. The JSON comes either as a wrapped string or as a bare array.
 */
package IxdaLor;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import c.l.a.gson.VideoListBean;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListUtils {

    /**
     * 设置列表项的位置，从 initialPosition 开始
     */
    public static void setPositions(int initialPosition, List<VideoListBean> videoListBeans) {
        // A null list is ignored. Otherwise positions are consecutive, so initialPosition 10 over
        // three beans gives 10, 11 and 12.
        if (videoListBeans != null) {
            int i = 0;
            for (VideoListBean videoListBean : videoListBeans) {
                videoListBean.position = initialPosition + i;
                i += 1;
            }
        }
    }

    /**
     * 拼 from tag
     * <p/>
     * from,vid:<urlencode>(资源id),fid:<urlencode>(节目id),pos:位置
     */
    public static String buildFromTag(String from, String resouceId, String
            programmeId, int position) {
        // For from "feed", resource id "a b", no programme id and position 2, the result is
        // "feed,vid:a+b,pos:2". An empty resource id writes "empty", and the fid part appears only
        // for a non-empty programme id.
        StringBuilder builder = new StringBuilder();
        builder.append(from);
        builder.append(",").append("vid:");
        if (TextUtils.isEmpty(resouceId)) {
            builder.append("empty");
        } else {
            builder.append(URLEncoder.encode(resouceId));
        }
        if (!TextUtils.isEmpty(programmeId)) {
            builder.append(",").append("fid:").append(URLEncoder.encode(programmeId));
        }
        builder.append(",").append("pos:");
        builder.append(position);
        return builder.toString();
    }

    /**
     * 获取已安装插件信息的 JSON 字符串
     */
    public static String getPluginInfo() {
        // Returns {"plugin_info":[...]} when at least one package is listed. It returns "{}" when
        // none are listed or when any step throws, since the exception is swallowed.
        JSONObject resObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            PluginManager2 pluginManager = PluginManager2.getInstance();
            List<PackageInfo> packageInfos = pluginManager.getInstalledPackages(0);
            //遍历安装的插件信息
            for (PackageInfo packageInfo : packageInfos) {
                // 添加插件信息
                JSONObject json = new JSONObject();

                // Every entry is marked installed and carries the package name, version code and
                // version name.
                json.put("package_name", packageInfo.packageName);
                json.put("is_installed", true);
                json.put("version_code", packageInfo.versionCode);
                json.put("version_name", packageInfo.versionName);

                array.put(json);
            }
            //添加插件信息
            if(array.length() > 0) {
                resObject.put("plugin_info", array);
                String resStr = resObject.toString();
                return resStr;
            }
        } catch(Exception e) {

        }
        return resObject.toString();
    }

    /**
     * 获取已安装插件信息的列表，没有时返回 null
     */
    public static JSONArray getPluginInfoArray(){
        // Builds the same per-package entries as getPluginInfo but returns the bare array. It
        // returns null instead of an empty array when nothing is listed or an error occurs.
        try {
            JSONArray array = new JSONArray();
            PluginManager2 pluginManager = PluginManager2.getInstance();
            List<PackageInfo> packageInfos = pluginManager.getInstalledPackages(0);
            //遍历安装的插件信息
            for (PackageInfo packageInfo : packageInfos) {
                // 添加插件信息
                JSONObject json = new JSONObject();

                json.put("package_name", packageInfo.packageName);
                json.put("is_installed", true);
                json.put("version_code", packageInfo.versionCode);
                json.put("version_name", packageInfo.versionName);
                array.put(json);
            }
            //添加插件信息
            if(array.length() > 0) {
                return array;
            }
        } catch(Exception e) {

        }
        return null;
    }
}
