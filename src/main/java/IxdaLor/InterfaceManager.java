package IxdaLor;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.text.TextUtils;

import com.dralerio.weapp.engine.export.IExternalService;

public class InterfaceManager {

    private Activity activity;

    private ViewManager viewManager;


    private DialogManager dialogManager;
    private WebAppCallbacks serviceBridge;
    private FileInterfaceManager interfaceManager;
    private FileManager fileManager;
    private WxAppPackage appInfo;
    private String appId;

    private volatile OrientationSensor navigationManager;
    private final Object navigationLock = new Object();
    private volatile UiManager uiManager;
    private final Object uiLock = new Object();
    private volatile BluetoothHelper locationManager;
    private final Object locationLock = new Object();
    private volatile WebSocketManager audioManager;
    private final Object audioLock = new Object();
    private volatile AudioPlayerManager beaconManager;
    private final Object beaconLock = new Object();

    public InterfaceManager(Activity context, NavigationBar.NavigationListener listener, IExternalService es, WebAppCallbacks sb) {
        this.activity = context;
        this.externalService = es;
        this.serviceBridge = sb;
        this.viewManager = new ViewManager(context, listener, this);
        this.dialogManager = new DialogManager(context, this);
        this.interfaceManager = new FileInterfaceManager(context, this);
        this.fileManager = new FileManager(context, this);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAppInfo(WxAppPackage ai) {
        this.appInfo = ai;
        this.appId = ai.getAppId();
    }

    public WxAppPackage getAppInfo() {
        return appInfo;
    }

    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            try {
                return this.activity.getIntent().getStringExtra("appid");
            } catch (Exception e) {
                //ignore
            }
        }
        return appId;
    }

    public void dispatchShow(PageWebView pageWebView) {
        if (beaconManager != null) {
            beaconManager.onPageShown(pageWebView);
        }
    }

    public void dispatchHide(PageWebView pageWebView) {
        if (beaconManager != null) {
            beaconManager.onPageHidden(pageWebView);
        }
    }

    public void dispatchEvent(PageWebView pageWebView) {
        if (beaconManager != null) {
            beaconManager.onPageEvent(pageWebView);
        }
    }

    private IExternalService externalService;

    public IExternalService getExternalService() {
        return externalService;
    }

    public WebAppCallbacks getServiceBridge() {
        return serviceBridge;
    }

    public ViewManager getViewManager() {
        return viewManager;
    }

    public ViewManager getOverScroll() {
        return viewManager;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public DialogManager getAuthManager() {
        return dialogManager;
    }

    public FileInterfaceManager getInterfaceManager() {
        return interfaceManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public WebViewCache getConfig() {
        return WebViewCache.getInstance();
    }

    public OrientationSensor getNavigationManager() {
        if (navigationManager == null) {
            synchronized (navigationLock) {
                if (navigationManager == null) {
                    navigationManager = new OrientationSensor(activity);
                }
            }
        }
        return navigationManager;
    }

    public UiManager getUiManager() {
        if (uiManager == null) {
            synchronized (uiLock) {
                if (uiManager == null) {
                    uiManager = new UiManager(activity);
                }
            }
        }
        return uiManager;
    }

    public BluetoothHelper getLocationManager() {
        if (locationManager == null) {
            synchronized (locationLock) {
                if (locationManager == null) {
                    locationManager = new BluetoothHelper(activity);
                }
            }
        }
        return locationManager;
    }

    public WebSocketManager getAudioManager() {
        if (audioManager == null) {
            synchronized (audioLock) {
                if (audioManager == null) {
                    audioManager = new WebSocketManager();
                }
            }
        }
        return audioManager;
    }

    public AudioPlayerManager getBeaconManager() {
        if (beaconManager == null) {
            synchronized (beaconLock) {
                if (beaconManager == null) {
                    beaconManager = new AudioPlayerManager(this);
                }
            }
        }
        return beaconManager;
    }

    public void reportBeacon(String pkgName, String appId, String entryid, String pagePath) {
        String params = "pkgname:%s,appid:%s,entryid:%s,pagepath:%s";
        String msg = String.format(params, pkgName, appId, entryid, pagePath);
        Logger.info("UploadToBeacon", msg);
    }

    public void onPause() {
        if (navigationManager != null) {
            navigationManager.pause();
        }
        if(beaconManager != null){
            beaconManager.pauseAll();
        }
    }

    public void onResume() {
        if (navigationManager != null) {
            navigationManager.resume();
        }
    }

    public void onDestroy() {
        if (uiManager != null) {
            uiManager.onDestroy();
        }
        if (beaconManager != null) {
            beaconManager.releaseAll();
        }
        if (audioManager != null) {
            audioManager.closeAll();
        }
        if(locationManager != null){
            locationManager.close();
        }
        WebViewCache.getInstance().cleanup();
        final String[] tags = {"chooseLocation","openLocation"};
        for (String tag : tags) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                DialogFragment dialogFragment = (DialogFragment)fragment;
                dialogFragment.dismiss();
            }
        }
    }
}
