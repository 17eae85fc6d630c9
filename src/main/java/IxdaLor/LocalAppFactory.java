/*
 * Stores, reads and prunes a last-used app record for each miniapp id, kept as a JSON string in
 * the host preference store named wx_last_use with the miniapp id as key. saveLastUse writes the
 * record, getLastUse turns it back into a SuperApk, and removeUnlistedData drops every stored id
 * that is absent from a given list.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.model.SuperApk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalAppFactory {
    // 记录最后使用的小程序信息
    public static void saveLastUse(String minappId, SuperApk superApk){
        // A null app writes nothing, so any earlier record for this id stays in place.
        if(superApk == null){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", superApk.getAppName());
            jsonObject.put("iconUrl", superApk.getIconUrlOrDefault());
            jsonObject.put("packageName", superApk.getPackageName());
            jsonObject.put("apkUrl", superApk.getApkUrl());
            jsonObject.put("md5", superApk.getMd5());
            jsonObject.put("appType", superApk.getAppType());

            SharedPrefs.putString("wx_last_use", minappId, jsonObject.toString());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static SuperApk getLastUse(String minappId){
        SuperApk superApk = null;
        // The empty default means a missing key and a stored empty string both end in a null
        // return.
        String json = SharedPrefs.getString2("wx_last_use", minappId, "");
        if(!TextUtils.isEmpty(json)) {
            try {
                // A record that is not valid JSON is only logged, and null is returned.
                superApk = SuperApk.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return superApk;
    }

    public static void removeData(String minappId){
        SharedPrefs.remove("wx_last_use", minappId);
    }

    public static void removeUnlistedData(LinkedList<String> minappIdList){
        if (minappIdList == null) return;

        try{
            Map<String, ?> map = AppBoxApplication.getHostContext().getSharedPreferences("wx_last_use", Context.MODE_PRIVATE).getAll();
            if(map == null) return;

            // Used only as a set for membership checks; an empty list leaves every stored id
            // unmatched, so every record is removed.
            Map<String, String> tempMap = new HashMap<>();
            for (String item : minappIdList) {
                tempMap.put(item, item);
            }

            for (Map.Entry<String, ?> entry : map.entrySet()){
                if(!tempMap.containsKey(entry.getKey())){
                    removeData(entry.getKey());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
