package c.l.a.utils;

import IxdaLor.AdFlags;
import IxdaLor.CommonParams;
import IxdaLor.SharedPrefs;
import IxdaLor.StringUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 获取或设置UUID, Channel等信息 
 */
public class GlobalConfig {
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static GlobalConfig instance = null;
	
	private Context context = null;
	private UUID deviceUuid = null;//设备编号
	private String imei = null;
	private String androidId = null;	
	private String networkOperator = "";
	private String wifiMacAddress = null;
    private String interfaceMac = "unknow";
	private String versionName = "0";
	private int versionCode = 0;
	private String channel = null;
	private ArrayList<String> brands = new ArrayList<>();
	public String getSerial() {
		return serial;
	}
	private String serial = "unknow";
	// Tags of the feed's plain HTTP requests (HttpSender).
	public String requestConfig = "request_config";
	public String apiHost = "api_host";
	public String appKey = "app_key";

	static{
		// The native library must provide stringFromJNI. If loading fails, this class cannot
		// initialise.
		System.loadLibrary("net");
	}
	public GlobalConfig(){}
	
	public static GlobalConfig getInstance(){
		if (instance == null){
			instance = new GlobalConfig();
		}
		return instance;
	}

	/**
	 * Static, so init does its work at most once per process, even across instances. Later calls
	 * only replace the context, and a null argument clears it.
	 */
	private static boolean initialized = false;
	
	// 生成UUID, 先取用户保存的ID, 没有则
	// imei + wifi mac 拼接生成
	// android id 生成
	// random 生成
	public void init(Context ctx){
		context = ctx;
		if (context == null || initialized == true){
			return;
		}
		// Set before any work, so an init that fails partway is never retried.
		initialized = true;
		String pkgName = context.getPackageName();
		try {
			PackageInfo userInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionName = userInfo.versionName;
			versionCode = userInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		brands = new ArrayList<>();
		brands.add("baidu");
		brands.add("vivo");
		brands.add("huawei");
		brands.add("meizu");
		brands.add("samsung");
		brands.add("lianxiang");
		brands.add("chuizi");
		brands.add("oppo");

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Each lookup has its own try, so a denied permission or missing service leaves only
			// that field at its default.
			phoneNumber = tm.getLine1Number();
		} catch (Exception e) {
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			networkOperator = tm.getNetworkOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
	        wifiMacAddress = wifiInf.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), 
				    Settings.Secure.ANDROID_ID); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		cpuInfo = readCpuInfo();
		cpuCoreCount = countCpuCores();
		memorySize = readMemorySize();
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenResolution = dm.widthPixels + "x" + dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String key = "key_device_id";
			// Device ID precedence: the stored ID first, then IMEI + Wi-Fi MAC, then Android ID +
			// MAC, otherwise a random UUID. Storing the ID keeps it stable across launches.
			String strDeviceID = SharedPrefs.getString2("file_user_data", key, null);
			if(strDeviceID != null){//如果已经存过设备Id, 先记录安装之前的版本号
				// ins_version is written only once. A new ID records the current versionCode, and
				// an existing ID without the key gets a fixed value.
				long lVersion = SharedPrefs.getLong2("file_user_data", "ins_version", 0L);		//安装版本号
				if(lVersion == 0){//标记安装的版本
					SharedPrefs.putLong("file_user_data", "ins_version", 20171227L);
				}
				deviceUuid = UUID.fromString(strDeviceID);
			}
			else{
				SharedPrefs.putLong("file_user_data", "ins_version", versionCode);
				// A missing IMEI or one of all zeros is treated as unusable.
				if(imei == null || StringUtils.isEqual("000000000000000", imei)){
					String androidId = getAndroidId();
					try{
						// This listed Android ID gets a random UUID instead of a derived one. A
						// null Android ID is hashed as the text "null".
						if("9774d56d682e549c".equals(androidId)){
							deviceUuid = UUID.randomUUID();
						}else{
							// nameUUIDFromBytes is deterministic, so the same inputs always give
							// the same ID. A null MAC is concatenated as "null".
							deviceUuid = UUID.nameUUIDFromBytes((androidId + wifiMacAddress).getBytes("utf8"));
						}
					}catch (Exception e){
					}
				}else{
					deviceUuid = UUID.nameUUIDFromBytes((imei + wifiMacAddress).getBytes("utf8"));

					// Derived IDs equal to these listed values are replaced by random ones.
					if(StringUtils.isEqual(deviceUuid.toString(), "4ba36d23-a78c-3393-b490-0ef38019d8ff")){
						deviceUuid = UUID.randomUUID();
					}
					else if(StringUtils.isEqual(deviceUuid.toString(), "a739e25e-1b02-3ac2-89d8-f5d10fbc8856")){
						deviceUuid = UUID.randomUUID();
					}
				}
			}
			// If deviceUuid is still null here, toString throws. The catch then returns before
			// serial and interfaceMac are set.
			if(deviceUuid.toString().equals("d41d8cd9-8f00-3204-a980-0998ecf8427e")){
				deviceUuid = UUID.randomUUID();
			}
			CommonParams.putParam("device_id", deviceUuid.toString());

			SharedPrefs.putString("file_user_data", "key_device_id", deviceUuid.toString());

			serial = Build.SERIAL;

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

        try {
            // Walks every interface. interfaceMac keeps the last non-empty hardware address as
            // uppercase hex without separators, e.g. bytes 0A FF 00 00 00 01 give "0AFF00000001".
            java.util.Enumeration<java.net.NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets.hasMoreElements()) {
                java.net.NetworkInterface nif = nets.nextElement();
                byte[] mac = nif.getHardwareAddress();
                if((mac == null) || (mac.length == 0)){
                    continue;
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length()>0) {
                    sb.deleteCharAt(sb.length()-1);
                }
                interfaceMac = sb.toString();
                interfaceMac = interfaceMac.replaceAll(":", "");
                String info = "interfaceName=" + nif.getName() + ", mac=" + interfaceMac;
            }
        } catch (Exception e) {
        }
	}

	/**
	 * Read lazily from manifest meta-data and cached once found. It stays null without a context
	 * or the key, and is looked up again on each call until found.
	 */
	public String getChannel(){
		if(channel == null && context != null){
			ApplicationInfo applicationInfo = null;
			try {
			    applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			}catch (Exception e){}
			try {
				if (applicationInfo != null) {
				    if (applicationInfo.metaData.containsKey("BUGLY_APP_CHANNEL")) {
				        this.channel = String.valueOf(applicationInfo.metaData.get("BUGLY_APP_CHANNEL"));
				    }
				}				
			} catch (Exception e) {
			}
		}
		
		return channel;
	}

	/**
	 * False while the channel is null, and before init, because brands is empty.
	 */
	public boolean isBrandChannel(){
		return brands.contains(getChannel());
	}

	public String getMacAddress2(){
		String result = wifiMacAddress == null?"":wifiMacAddress;
		result = result.replaceAll(":", "");
		return result;
	}

    public String getInterfaceMac(){
        return interfaceMac;
    }
	
	/**
	 * Returns "device_id_not_init" until init has set deviceUuid.
	 */
	public String getUuid(){
		String str = "device_id_not_init";
		try {
			str = deviceUuid.toString();
		} catch (Exception e) {

		}
		return str;
	}
	
	public String getImei(){
		return imei;
	}

	public String getAndroidId(){
		return androidId;
	}
	
	public String getVersionName(){
		return versionName;
	}
	
	/**
	 * Two hex digits per byte, in either case. Expects an even length, e.g. "0aFF" gives {0x0A,
	 * (byte)0xFF}.
	 */
	public static byte[] hexToBytes(String hex) {    
        byte[] bts = new byte[hex.length() / 2];    
        
        char[] chs = hex.toCharArray();
        int[] b = new int[2];
        int pos = 0;
        
        for(int ii = 0; ii < chs.length; ii += 2, pos++){
            for(int jj = 0; jj < 2; jj++){
                if(chs[ii + jj] >= '0' && chs[ii + jj] <= '9'){
                    b[jj] = chs[ii + jj] - '0';
                }else if(chs[ii + jj] >= 'A' && chs[ii + jj] <= 'F'){
                    b[jj] = chs[ii + jj] - 'A' + 10;
                }else if(chs[ii + jj] >= 'a' && chs[ii + jj] <= 'f'){
                    b[jj] = chs[ii + jj] - 'a' + 10;
                }                
            }
            
            // High digit shifted into the upper nibble, e.g. 'a','f' gives 0xAF.
            b[0] = (b[0] & 0x0f) << 4;
            b[1] = (b[1] & 0x0f);
            bts[pos] = (byte)(b[0] | b[1]);
        } 
        
        return bts;    
    }  	
	
	/**
	 * Null inputs are passed to native code as the text "null", except md5, which becomes "". Any
	 * Throwable, including an unlinked native method, yields "".
	 */
	public String generateToken(String md5, String timestamp, String methodName){
		String result = "";
		try {
			if(md5 == null){
				md5 = "";
			}
			
			String strUUID = getUuid();
			String strIMEI = getImei();
			String strMac = getMacAddress2();
			String strAndroidId = getAndroidId();
			String strChannel = getChannel();
			String strVersionName = getVersionName();
			
			String args[] = {
				md5,
				timestamp,
				strUUID,
				strIMEI,
				strMac,
				strAndroidId,
				strChannel,
				strVersionName,
			};
			for(int ii = 0; ii < args.length; ++ii){
				if(args[ii] == null){
					args[ii] = "null";
				}
			}
			
			// Copy back from args so the null replacements reach the native call.
			timestamp = args[1];
			strUUID = args[2];
			strIMEI = args[3];
			strMac = args[4];
			strAndroidId = args[5];
			strChannel = args[6];
			strVersionName = args[7];			
			
			String strRes = stringFromJNI(this.context, md5, timestamp, strUUID, strIMEI, strMac, 
					strAndroidId, strChannel, strVersionName, methodName);
			
			// Left-pad the native result to 32 hex characters
			while(strRes.length() < 32){
				// A 32-digit string gives 16 bytes. Longer results are not trimmed.
				strRes = "0" + strRes;
			}
			
			byte bts[] = hexToBytes(strRes); 
			byte b3 = 3;
			
			result = Base64.encodeToString(bts, b3);
			
            result = result.replaceAll("\\+", new String(new byte[]{45}));
            result = result.replaceAll(new String(new byte[]{47}), "_");
            result = result.replaceAll(new String(new byte[]{61}), "");
		} catch (Throwable e) {
			
		}

		return result;
	}	
	
	public native String stringFromJNI(Context context, String md5, String timestamp, String strUUID, String strIMEI, 
			String strMac, String strAndroidId, String strChannel, String strVersionName, String method);

	private String phoneNumber = "unknow";

	public String getPhoneNumber() {
		return phoneNumber;
	}

	private String cpuInfo = "unknow";
	private String cpuCoreCount = "unknow";
	private String memorySize = "unknow";
	
	private String screenResolution = "unknow";

	public String getCpuInfo() {
		return cpuInfo;
	}
	public String getCpuCoreCount() {
		return cpuCoreCount;
	}

	public String getMemorySize() {
		return memorySize;
	}
	public String getScreenResolution(){
		return screenResolution;
	}

	private String readCpuInfo() {
		try {
			// Establish a connection to the /proc/cpuinfo file in the system.
			FileReader fileReader = new FileReader("/proc/cpuinfo");

			// Wrap the FileReader in a buffered reader for easier reading.
			BufferedReader bufferedReader = new BufferedReader(
				fileReader
			);

			// Read the first line and take the value after the colon.
			String firstLine = bufferedReader.readLine();
			bufferedReader.close();

			// Limit 2 keeps later colons in the value, e.g. "Processor\t: AArch64 rev 4" gives
			// "AArch64 rev 4".
			String sps[] = firstLine.split(":\\s+", 2);

			return sps[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return "unknow";
	}// readCpuInfo()

	// Method for reading the number of cores from the /sys/devices/system/cpu/
	// folder. Cores show up in files with labels like "cpu0, cpu1, cpu2,
	// cpu3..." so we use a regular expression to match on the "cpu". The
	// number of files that this expression is true for is the number of cores.
	// If we are unable to read from this directory, we will return "unknow".
	private String countCpuCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// listFiles returns null for an unreadable directory. The resulting exception is
			// caught and gives "unknow".
			return "" + files.length;
		} catch (Exception e) {
            e.printStackTrace();
			return "unknow";
		}
	}

	private String readMemorySize(){
		int totalMem = 0;
		String readStr;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			// Open file for reading with a buffered reader.
			BufferedReader bufReader = new BufferedReader(fileReader, 8192);

			// The first line has the form "MemTotal:  3891240 kB", so index 1 is the number.
			String sps[] = bufReader.readLine().split("\\s+");
			readStr = sps[1];
			bufReader.close();
		} catch (Exception e) {
            e.printStackTrace();
			return "unknow";
		}
		// MemTotal is given in kB; convert to GB and round up
		if (readStr != null) {
			// kB divided by 1048576 and rounded up, e.g. 3891240 kB gives 3.71, reported as "4GB".
			totalMem = (int) Math.ceil(new Float(Float
					.valueOf(readStr.trim()).floatValue() / (1024 * 1024))
					.doubleValue());
		}
		return totalMem+"GB";
	}

	public String latitude = "";
	public String longitude = "";
	private static boolean oaidSupport = false;
	private String oaid = "";

	public static void setOaidSupport(boolean support) {
		oaidSupport = support;
	}

	public String getOaid() {
		return oaidSupport ? oaid : "";
	}

	public void setOaid(String value) {
		oaid = value == null ? "" : value;
	}

	public String getDeviceId() {
		return getUuid();
	}

	public String getChannelName() {
		return getChannel();
	}

	public String getDeviceSerial() {
		return serial;
	}

	public String getSerialNumber() {
		return serial;
	}

	public String getDeviceType() {
		if (context != null && (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return "pad";
		}
		return "phone";
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getPhoneBrand() {
		return Build.BRAND;
	}

	public String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getSystemVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getAppVersion() {
		return versionName;
	}

	public String getClientVersion() {
		return versionName;
	}

	public String getUpdateUrl() {
		return String.valueOf(versionCode);
	}

	/**
	 * The app's id towards partner SDKs: its package name.
	 */
	public String getAppId() {
		return getPackageName();
	}

	public String getPackageName() {
		return context == null ? "c.l.a" : context.getPackageName();
	}

	public String getMacAddress() {
		return getMacAddress2();
	}

	public String getWifiMacAddr() {
		return wifiMacAddress == null ? "" : wifiMacAddress;
	}

	public String getMacAddr() {
		return interfaceMac;
	}

	public String getCpuCoreNum() {
		return cpuCoreCount;
	}

	public String getTotalRam() {
		return memorySize;
	}

	public String getDisplayMetrics() {
		return screenResolution;
	}

	public String getUserAgent() {
		return System.getProperty("http.agent", "");
	}

	/**
	 * Store builds carry a channel; only they ask the server whether the version is under review.
	 */
	public boolean isReviewCheckEnabled() {
		return !StringUtils.isEmpty(getChannel());
	}

	private final ArrayList<String> blockedPackages = new ArrayList<>();

	public boolean isPreInstallEnabled() {
		return AdFlags.isPreInstallEnabled();
	}

	/**
	 * Packages the pre-installer skips.
	 */
	public ArrayList<String> getBlockedPackages() {
		return blockedPackages;
	}

	public String sign(String path, String timestamp, String nonceStr) {
		return generateToken(path, timestamp, nonceStr);
	}

	public String getSign(String path, String timestamp, String nonceStr) {
		return generateToken(path, timestamp, nonceStr);
	}
}
