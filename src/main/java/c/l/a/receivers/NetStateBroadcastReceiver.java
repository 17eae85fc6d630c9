/*
 * Turns connectivity-change broadcasts into one integer network code and hands it to listeners
 * registered through static methods. onReceive maps a connected WIFI network to 1, mobile subtypes
 * to 3 (2G), 2 (3G) or 4 (LTE), and everything else, including no active connection, to 5. For
 * every code it then calls tryAutoLogin, notifies the listeners, and shows a short toast. The
 * listener list is static state shared by all receiver instances and guarded by locking on the
 * list itself.
 */
package c.l.a.receivers;

import IxdaLor.UserManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

public class NetStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so a listener registered once is seen by every receiver instance; the list holds
     * strong references until removeListener is called.
     */
    private static final List<NetworkChangeListener> listeners = new ArrayList<>();

    /**
     * Callbacks run synchronously on the thread that called onReceive, in registration order,
     * while the list lock is held, so a callback should not add or remove listeners.
     */
    private static void notifyListeners(int type) {
        synchronized (listeners) {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }
    }


    /**
     * Null is ignored; duplicates are not filtered, so a listener added twice is called twice per
     * change.
     */
    public static void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes only the first equal entry; removing a listener that was never added does nothing.
     */
    public static void removeListener(NetworkChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored without touching listeners.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();

            // Default code 5 covers no active network, a disconnected one, and type names other
            // than WIFI or MOBILE.
            int type = 5;
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                if (typeName.equalsIgnoreCase("WIFI")) {
                    type = 1;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {

                    // The subtype is read from a separate TYPE_MOBILE query rather than from the
                    // active network info; if that query returns null the code stays 5.
                    NetworkInfo mobileNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (null != mobileNetInfo) {
                        int netType = mobileNetInfo.getType();//先获取integer的类型
                        int netcor = mobileNetInfo.getSubtype();//如果类型为数据流量，再去分别运营商和网路类型
                        // Any type other than TYPE_MOBILE falls through to code 5.
                        switch (netType) {
                            case ConnectivityManager.TYPE_MOBILE:
                                // For example, EDGE gives 3, HSPA gives 2, LTE gives 4, and any
                                // subtype not listed here, such as an unknown one, gives 5.
                                switch (netcor) {
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_GPRS://2g网络-- 移动和联通
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        type = 3;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0://cdma网络-- 电信
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_UMTS://3g网
                                        type = 2;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE://4g 几乎全球都在用
                                        type = 4;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    default:

                                        type = 5;
                                }
                                break;
                            default:
                                type = 5;
                        }
                    }


                }
            }


            // Every branch runs the same three steps in this order: auto-login attempt, listener
            // notification, toast. Only code 1 uses the wifi message; codes 2 to 5 share the
            // mobile message. Because type is always 1 to 5, exactly one branch runs.
            switch (type) {
                case 1:
                    UserManager.getInstance().tryAutoLogin();
                    notifyListeners(type);
                    Toast.makeText(context, AppBoxApplication.getRootContext().getString(R.string.network_change_to_wifi), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    UserManager.getInstance().tryAutoLogin();
                    notifyListeners(type);
                    Toast.makeText(context, AppBoxApplication.getRootContext().getString(R.string.network_change_to_mobile), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    UserManager.getInstance().tryAutoLogin();
                    notifyListeners(type);
                    Toast.makeText(context, AppBoxApplication.getRootContext().getString(R.string.network_change_to_mobile), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    UserManager.getInstance().tryAutoLogin();
                    notifyListeners(type);
                    Toast.makeText(context, AppBoxApplication.getRootContext().getString(R.string.network_change_to_mobile), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    UserManager.getInstance().tryAutoLogin();
                    notifyListeners(type);
                    Toast.makeText(context, AppBoxApplication.getRootContext().getString(R.string.network_change_to_mobile), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    /**
     * Receives the code 1 to 5 computed in onReceive.
     */
    public interface NetworkChangeListener {
        /**
         * @param type 网络类型 后期有需求 可以通过其他方式获取其他网络详细信息
         */
        void onNetworkChanged(int type);
    }
}
