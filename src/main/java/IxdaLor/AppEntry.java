package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Display data for one package. The first constructor reads resources straight from the APK file,
 * and the second asks PackageManager.
 */
public class AppEntry {
    public PackageInfo packageInfo = null;
    public Intent launchIntent = null;
    public Drawable icon = null;
    public CharSequence label = null;
    public int versionCode = 0;
    public String versionName = null;
    public String packagePath = null;
    boolean enabled = false;

    /**
     * This constructor never sets launchIntent.
     */
    public AppEntry(Context context, PackageInfo packageInfo, String apkPath)
    {

        PackageManager packageManager = context.getPackageManager();

        // Load the resources of a not-installed APK through a hidden AssetManager
        Resources resources = null;
        try {
            Class assetMagCls = Class.forName("android.content.res.AssetManager");
            // Null parameter types select the public no-argument constructor.
            Constructor assetMagCt = assetMagCls.getConstructor((Class[]) null);
            Object assetMag = assetMagCt.newInstance((Object[]) null);
            Method assetMag_addAssetPath = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
            assetMag_addAssetPath.invoke(assetMag, apkPath);

            Resources contextResource = context.getResources();
            Class resourcesCls = Resources.class;
            // The APK's assets are paired with the host context's display metrics and
            // configuration, so drawables resolve for the current screen.
            Constructor resourcesCt =
                    resourcesCls.getConstructor(assetMag.getClass(), contextResource.getDisplayMetrics().getClass(), contextResource.getConfiguration().getClass());
            try {
                resources = (Resources) resourcesCt.newInstance(assetMag, contextResource.getDisplayMetrics(), contextResource.getConfiguration());
            } catch (Exception e) {

            }
        }catch (Exception e){

        }

        // If resources could not be built, icon and label stay null, because fallbacks apply only
        // when a lookup fails.
        if(resources != null){
            try {
                this.icon = resources.getDrawable(packageInfo.applicationInfo.icon);
            }catch (Exception e){
                this.icon = packageManager.getDefaultActivityIcon();
            }

        }

        if(resources != null) {
            try {
                this.label = resources.getString(packageInfo.applicationInfo.labelRes);
            }catch (Exception e){

                this.label = packageInfo.packageName;

            }
        }
        this.versionName = packageInfo.versionName;
        this.versionCode = packageInfo.versionCode;
        this.packagePath = apkPath;
        this.packageInfo = packageInfo;
    }

    public AppEntry(PackageManager packageManager, PackageInfo packageInfo, String apkPath)
    {
        try {
            this.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        }catch (Exception e){
            this.icon = packageManager.getDefaultActivityIcon();
        }
        this.label = packageManager.getApplicationLabel(packageInfo.applicationInfo);
        this.versionName = packageInfo.versionName;
        this.versionCode = packageInfo.versionCode;
        this.packagePath = apkPath;
        this.packageInfo = packageInfo;
        // This is null when the package has no launcher activity.
        this.launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
    }
}
