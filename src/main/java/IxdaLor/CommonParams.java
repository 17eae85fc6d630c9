/*
 * Keeps a shared key/value map and a prebuilt string of it. The string is rebuilt under the map's
 * lock on each put, each remove of a present key and each refresh, so getCommonParams only returns
 * the last build. The map's pairs come first in HashMap iteration order, then device_id and the
 * DeviceIdUtils and device-serial values, read fresh at every build.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.utils.GlobalConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CommonParams {
	/**
	 * Also the lock that guards commonParams, so a reader never sees a half-built string.
	 */
	private static Map<String, String> params=new HashMap<String, String>();
	/**
	 * Empty until the first put or refresh.
	 */
	private static String commonParams = "";
	public static void putParam(String key,String value){
		synchronized (params) {
			params.put(key, value);
			buildParamString();
		}
	}

	public static void removeParam(String key){
		synchronized (params) {
			if(params.containsKey(key)){
				params.remove(key);
				buildParamString();
			}
		}
	}

	/**
	 * Needed when only the device values changed, since they are read only while building.
	 */
	public static void refreshParams(){
		synchronized (params) {
			CommonParams.buildParamString();
		}
	}

	private static void buildParamString(){
		String param="";

		Set<Map.Entry<String, String>> entrys = params.entrySet();
		for (Iterator<Map.Entry<String, String>> iterator = entrys.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			// Puts ";" before every pair but the first. With map {a=1} and device id D, the string
			// starts "a=1;device_id=D"; with an empty map it starts "device_id=D".
			if(StringUtils.isNotBlank(param)){
				param+=";";
			}
			param+=entry.getKey()+"="+entry.getValue();

		}
		if(TextUtils.isEmpty(param)){
			param+="device_id="+ GlobalConfig.getInstance().getDeviceId();
		}else{
			param+=";device_id="+ GlobalConfig.getInstance().getDeviceId();
		}

        param += ";madr="+DeviceIdUtils.getMacAddress();
        param += ";aid="+DeviceIdUtils.getAid();
        param += ";ii="+DeviceIdUtils.getIi();
		param += ";device_serial="+ GlobalConfig.getInstance().getDeviceSerial();

		param += ";wmr="+DeviceIdUtils.getWmr();
		param += ";rii="+DeviceIdUtils.getRii();
		param += ";mdi="+DeviceIdUtils.getMdi();
		commonParams = param;
	}


	public static String getCommonParams(){
		synchronized (params) {
			return commonParams;
		}
	}
}
