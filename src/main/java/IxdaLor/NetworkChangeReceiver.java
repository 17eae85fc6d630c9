/*
 * Broadcast receiver that acts only on connectivity-change broadcasts: it turns the current
 * network state into a short string and hands it to the listener given at construction. With no
 * listener it does nothing.
 */
package IxdaLor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.smtt.utils.Apn;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkTypeListener listener;
    public interface NetworkTypeListener {
        void onNetworkTypeChanged(String networkType);
    }

    public NetworkChangeReceiver(NetworkTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (listener != null) {
                String networkType;
                if (Apn.isNetworkAvailable(context)){
                    // The mapping is not in numeric order: 3 is "wifi" and 4 is "4g". Any other
                    // type, such as 0 or 5, yields "unknown", and "none" appears only when no
                    // network is available.
                    int apnType = Apn.getApnType(context);
                    if (apnType == 1) {
                        networkType = "2g";
                    } else if (apnType == 2) {
                        networkType = "3g";
                    } else if (apnType == 4) {
                        networkType = "4g";
                    } else if (apnType == 3) {
                        networkType = "wifi";
                    } else {
                        networkType = "unknown";
                    }

                }else{
                    networkType = "none";
                }

                listener.onNetworkTypeChanged(networkType);
            }
        }
    }
}
