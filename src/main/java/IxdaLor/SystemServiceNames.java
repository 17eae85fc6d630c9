/*
 * Holds a static list of Android system service name strings and a Handler bound to the main
 * looper, both set up once in the static initializer. init has an empty body, so calling it only
 * forces class initialization: the Handler is created and the list is filled at the moment of that
 * call. The list is an ordered ArrayList in which several names are added twice, so it is not a
 * set. Code that counts or indexes entries sees the repeats, while contains lookups are
 * unaffected.
 */
package IxdaLor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class SystemServiceNames {
    /**
     * Created in the static block with Looper.getMainLooper, so it posts to the main thread no
     * matter which thread first loads the class.
     */
    private static final Handler mainHandler;
    
    /**
     * Holds 18 names in an opening block, then a longer block. Every opening name except sensorhub
     * appears again in the longer block.
     */
    private static List<String> serviceNames = new ArrayList();

    private static WeakHashMap<Integer, Context> contextMap = new WeakHashMap(1);
    
    private static Object serviceCache = null;
    
    private static final String TAG = SystemServiceNames.class.getSimpleName();

    static {
        Handler handler = new Handler(Looper.getMainLooper());
        mainHandler = handler;
        
        serviceNames.add("layout_inflater");
        serviceNames.add("notification");
        serviceNames.add("storage");
        serviceNames.add("accessibility");
        serviceNames.add("audio");
        serviceNames.add("clipboard");
        serviceNames.add("media_router");
        serviceNames.add("wifi");
        serviceNames.add("captioning");
        serviceNames.add("account");
        serviceNames.add("activity");
        serviceNames.add("wifiscanner");
        serviceNames.add("rttmanager");
        serviceNames.add("tv_input");
        serviceNames.add("jobscheduler");
        serviceNames.add("sensorhub");
        serviceNames.add("servicediscovery");
        serviceNames.add("usagestats");
        // The longer block starts here and repeats every earlier name except sensorhub, so each of
        // those appears twice.
        serviceNames.add("accessibility");
        serviceNames.add("captioning");
        serviceNames.add("account");
        serviceNames.add("activity");
        serviceNames.add("alarm");
        serviceNames.add("audio");
        serviceNames.add("media_router");
        serviceNames.add("bluetooth");
        serviceNames.add("hdmi_control");
        serviceNames.add("clipboard");
        serviceNames.add("connectivity");
        serviceNames.add("country_detector");
        serviceNames.add("device_policy");
        serviceNames.add("download");
        serviceNames.add("batterymanager");
        serviceNames.add("nfc");
        serviceNames.add("dropbox");
        serviceNames.add("input");
        serviceNames.add("display");
        serviceNames.add("input_method");
        serviceNames.add("textservices");
        serviceNames.add("keyguard");
        serviceNames.add("layout_inflater");
        serviceNames.add("location");
        serviceNames.add("netpolicy");
        serviceNames.add("notification");
        serviceNames.add("servicediscovery");
        serviceNames.add("power");
        serviceNames.add("recovery");
        serviceNames.add("search");
        serviceNames.add("sensor");
        serviceNames.add("statusbar");
        serviceNames.add("storage");
        serviceNames.add("phone");
        serviceNames.add("telephony_subscription_service");
        serviceNames.add("carrier_config");
        serviceNames.add("telecom");
        serviceNames.add("uimode");
        serviceNames.add("usb");
        serviceNames.add("serial");
        serviceNames.add("vibrator");
        serviceNames.add("wallpaper");
        serviceNames.add("wifi");
        serviceNames.add("wifip2p");
        serviceNames.add("wifinan");
        serviceNames.add("wifiscanner");
        serviceNames.add("rttmanager");
        serviceNames.add("ethernet");
        serviceNames.add("window");
        serviceNames.add("user");
        serviceNames.add("appops");
        serviceNames.add("camera");
        serviceNames.add("launcherapps");
        serviceNames.add("restrictions");
        serviceNames.add("print");
        serviceNames.add("consumer_ir");
        serviceNames.add("media_session");
        serviceNames.add("trust");
        serviceNames.add("fingerprint");
        serviceNames.add("tv_input");
        serviceNames.add("network_score");
        serviceNames.add("usagestats");
        serviceNames.add("netstats");
        serviceNames.add("jobscheduler");
        serviceNames.add("persistent_data_block");
        serviceNames.add("media_projection");
        serviceNames.add("appwidget");
        serviceNames.add("midi");
        serviceNames.add("radio");
        serviceNames.add("hardware_properties");
        serviceNames.add("soundtrigger");
        serviceNames.add("shortcut");
        serviceNames.add("systemhealth");
        serviceNames.add("contexthub");
    }

    /**
     * Later calls do nothing, because the static initializer runs only once per class loader.
     */
    public static void init() {
    }
}
