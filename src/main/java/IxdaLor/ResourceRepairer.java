/*
 * When a marker string in a context's resources is missing or differs, rebuilds those resources
 * from the app's own APK by reflection, and can also swap the framework's static
 * preloaded-drawable cache out and back in. Each method returns without acting when isHostPackage
 * is true. repairResources builds an AssetManager on the app's sourceDir and puts it into
 * Resources, or into ResourcesImpl from N on. It then resets the theme and recreates the
 * TypedArray pool. clearPreloadedDrawables returns the old cache and installs two empty arrays,
 * and restorePreloadedDrawables writes back the value it is given, so a caller passes the first
 * one's result to the second.
 */
package IxdaLor;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import c.l.a.R;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResourceRepairer {
    /**
     * Returns false when the lookup throws, so the repairs then go ahead.
     */
    private static boolean isHostPackage() {
        try {
            return TextUtils.equals(PluginManager2.getInstance().getHostPackageName(), "c.l.a");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void repairResources(Context context) {
        if (isHostPackage()) {
            return;
        }
        Resources resources = context.getResources();
        // Repair is skipped only when the marker resource exists and matches; a missing resource
        // leaves needRepair true.
        boolean needRepair = true;
        try {
            if ("open_sesame_KC5C59736UF".equals(resources.getString(R.string.resourcerepairer_magic))) {
                needRepair = false;
            }
        } catch (Resources.NotFoundException e) {
        }
        if (!needRepair) {
            return;
        }
        try {
            // Builds a fresh AssetManager holding only the app's sourceDir, and calls
            // ensureStringBlocks so its string blocks exist before it is installed.
            Constructor<?> RTRAssertManager = AssetManager.class.getConstructor(new Class[0]);
            Object assertManager = RTRAssertManager.newInstance(new Object[0]);
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", new Class[]{String.class});
            addAssetPath.setAccessible(true);
            Method ensureStringBlocks = AssetManager.class.getDeclaredMethod("ensureStringBlocks", new Class[0]);
            ensureStringBlocks.setAccessible(true);
            addAssetPath.invoke(assertManager, new Object[]{context.getApplicationInfo().sourceDir});
            ensureStringBlocks.invoke(assertManager, new Object[0]);
            // From N the assets live on ResourcesImpl and before that on Resources itself, so the
            // field is set on whichever one holds them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Field mResourcesImpl = Resources.class.getDeclaredField("mResourcesImpl");
                mResourcesImpl.setAccessible(true);
                Object resourceImpl = mResourcesImpl.get(resources);
                Field implAssets = Class.forName("android.content.res.ResourcesImpl", false, resources.getClass().getClassLoader()).getDeclaredField("mAssets");
                implAssets.setAccessible(true);
                implAssets.set(resourceImpl, assertManager);
            } else {
                Field mAssets = Resources.class.getDeclaredField("mAssets");
                mAssets.setAccessible(true);
                mAssets.set(resources, assertManager);
            }
            // Reapplies the current configuration and display metrics against the swapped assets.
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            // The context's theme is reset and the base context's mTheme is nulled, so the next
            // theme lookup builds a new theme from the new assets.
            context.setTheme(0);
            Field mBase = Class.forName("android.content.ContextWrapper", true, context.getClassLoader()).getDeclaredField("mBase");
            mBase.setAccessible(true);
            Object base = mBase.get(context);
            Field mTheme = base.getClass().getDeclaredField("mTheme");
            mTheme.setAccessible(true);
            mTheme.set(base, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop the TypedArray pool is replaced with a new pool of the same size,
                // read from its superclass's mPool array, so no pooled array from the old assets
                // is reused.
                Field mTypedPool = Resources.class.getDeclaredField("mTypedArrayPool");
                mTypedPool.setAccessible(true);
                Object typedArrayPool = mTypedPool.get(resources);
                Field mPool = typedArrayPool.getClass().getSuperclass().getDeclaredField("mPool");
                mPool.setAccessible(true);
                Constructor<?> constructor = typedArrayPool.getClass().getConstructor(new Class[]{Integer.TYPE});
                constructor.setAccessible(true);
                mTypedPool.set(resources, constructor.newInstance(new Object[]{Integer.valueOf(((Object[]) mPool.get(typedArrayPool)).length)}));
            }
        } catch (Exception exception) {
            // Any reflection failure is printed and reported to Bugly, and changes made before the
            // failure stay in place.
            exception.printStackTrace();
            CrashReport.postCatchedException(exception);
        }
    }

    /**
     * Reads the static sPreloadedDrawables field (on ResourcesImpl from N on, on Resources before
     * that), returns its old value and puts two empty LongSparseArrays in its place; returns null
     * when isHostPackage is true or on any failure.
     */
    public static Object clearPreloadedDrawables(Resources resources) {
        if (isHostPackage()) {
            return null;
        }
        try {
            Field field;
            Object savedPreloadedDrawables;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                field = Class.forName("android.content.res.ResourcesImpl", false, resources.getClass().getClassLoader()).getDeclaredField("sPreloadedDrawables");
            } else {
                field = Resources.class.getDeclaredField("sPreloadedDrawables");
            }
            field.setAccessible(true);
            savedPreloadedDrawables = field.get(null);
            field.set(null, new LongSparseArray[]{new LongSparseArray(), new LongSparseArray()});
            return savedPreloadedDrawables;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return null;
        }
    }

    /**
     * Writes the given value back into the same static field that clearPreloadedDrawables
     * replaced.
     */
    public static void restorePreloadedDrawables(Resources resources, Object savedPreloadedDrawables) {
        if (isHostPackage()) {
            return;
        }
        try {
            Field field;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                field = Class.forName("android.content.res.ResourcesImpl", false, resources.getClass().getClassLoader()).getDeclaredField("sPreloadedDrawables");
            } else {
                field = Resources.class.getDeclaredField("sPreloadedDrawables");
            }
            field.setAccessible(true);
            field.set(null, savedPreloadedDrawables);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
}
