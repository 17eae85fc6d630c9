package c.l.a.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4, the network-change receiver named in the manifest: a connectivity broadcast tells the
 * listeners the network's type code and shows which network is now used.
 */
@RunWith(RobolectricTestRunner.class)
public class NetStateBroadcastReceiverTest {

    private void connect(int type, String typeName, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        // the system names the network's type ("WIFI", "MOBILE"); Robolectric's factory leaves it out
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setNetworkInfo(type, info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearTheNetworkType() {
        final List<Integer> types = new ArrayList<>();
        NetStateBroadcastReceiver.NetworkChangeListener listener = new NetStateBroadcastReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int type) {
                types.add(type);
            }
        };
        NetStateBroadcastReceiver.addListener(listener);
        try {
            connect(ConnectivityManager.TYPE_WIFI, "WIFI", 0);
            assertEquals("已切换到WiFi网络", ShadowToast.getTextOfLatestToast());

            connect(ConnectivityManager.TYPE_MOBILE, "MOBILE", android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
            assertEquals("已切换到移动网络，请注意流量消耗", ShadowToast.getTextOfLatestToast());

            assertEquals(2, types.size());
            assertEquals(1, (int) types.get(0));
            assertEquals(4, (int) types.get(1));
        } finally {
            NetStateBroadcastReceiver.removeListener(listener);
        }
    }
}
