/*
 * Static helpers for dp conversion, date formatting, a foreground check, navigation bar height,
 * file MD5, click debouncing and count formatting. Each works on its own: the only shared state is
 * lastClickTime, read and written by isFastClick, and formatCount builds on isNumeric.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    /**
     * Time of the last click accepted by isFastClick; it starts at 0, so the first call is never
     * treated as fast.
     */
    private static long lastClickTime;

    /**
     * dp转像素
     * */
    public static int dipToPx(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String formatDate(long currentMs) {
        // Eight digits of year, month and day in the default time zone; creating the formatter per
        // call means no SimpleDateFormat, which is not thread-safe, is shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(currentMs));
    }

    /**
     * 判断是否应用在前台
     * @return 前台返回true，后台返回false
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null)
            return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is checked; a null list counts as foreground, and any exception as
            // background.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
            if(taskInfoList == null)
                return true;
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                String name = taskInfo.topActivity.getPackageName();
                if (context.getPackageName().equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // 获取虚拟按键栏的高度
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int height = 0;
        try {
            Class displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);
            // Full physical height minus the height left for apps, e.g. 2340 real minus 2214
            // usable gives 126; if reflection fails, height stays 0.
            height = realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 计算文件的 MD5 值
     *
     * @param file 文件对象
     * @return 返回文件的 MD5 值
     */
    public static String getFileMd5(File file) {
        // Directories and missing paths return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads 1024-byte blocks and hashes only the len bytes actually read, so a short final
            // block is handled.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Signum 1 reads the 16 digest bytes as an unsigned number, printed in lowercase
        // hexadecimal.
        return new BigInteger(1, digest.digest()).toString(16);
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 800 ms of the last accepted one returns true without updating
        // lastClickTime, so the window counts from the accepted click: accepted at 1000 ms, a
        // click at 1500 is fast and one at 1900 is not; a difference of 0 or less is not fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    /**
     * 检测字符串是否是数字
     */
    public static boolean isNumeric(String str) {
        // Tests each char with Character.isDigit from the end, so a sign, decimal point or space
        // makes the result false.
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * 格式化数量（10万及以上以“万”为单位）
     */
    public static String formatCount(String str) {
        // Blank or non-numeric input gives "0"; counts below 100000 come back as BigDecimal prints
        // them, without leading zeros.
        if(StringUtils.isBlank(str)){
            return "0";
        }
        try{
            StringBuffer stringBuffer = new StringBuffer();
            if (!isNumeric(str)) {
                return "0";
            }
            BigDecimal mWan = new BigDecimal("10");
            BigDecimal baseWan = new BigDecimal("100000");
            BigDecimal countBig = new BigDecimal(str);
            String mWanResult = "";
            String mUtil = "";
            //小于10万
            if (countBig.compareTo(baseWan) == -1) {
                //直接输出数字
                stringBuffer.append(countBig.toString());
            } else if (countBig.compareTo(baseWan) == 0 || countBig.compareTo(baseWan) == 1 || countBig.compareTo(baseWan) == -1) {
                // 大于等于10万
                mWanResult = countBig.divide(baseWan).multiply(mWan).toString();
                mUtil = "万";
            }
            // mWanResult stays empty below 100000; otherwise dividing by 100000 and multiplying by
            // 10 gives units of 10000, cut (not rounded) to one decimal, e.g. 123456 gives
            // 12.34560 and so 12.3万, 129999 gives 12.9万, 150000 gives 15.0 whose zero decimal is
            // dropped to 15万, and 100000 gives 10万.
            if (!"".equals(mWanResult)) {
                int index = mWanResult.indexOf(".");
                if (index == -1) {
                    stringBuffer.append(mWanResult).append(mUtil);
                } else {
                    // mWanResult.substring(index+1,index+2) 表示小数点后面的第一位
                    if (!mWanResult.substring(index + 1, index + 2).equals("0")) {
                        // 小数点后带一位
                        stringBuffer.append(mWanResult.substring(0, index + 2)).append(mUtil);
                    } else {
                        // 小数点后没有带数
                        stringBuffer.append(mWanResult.substring(0, index )).append(mUtil);
                    }
                }
            }
            if(stringBuffer.length()==0){
                return "0";
            }
            return stringBuffer.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception was caught, and returns the input unchanged.
        return str;
    }
}
