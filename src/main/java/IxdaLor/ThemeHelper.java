package IxdaLor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Reads attributes of a plugin activity's theme from the plugin's own resources.
 */
public class ThemeHelper {

    private static ThemeHelper instance;

    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context);
        }
        return instance;
    }

    /** Null when the package is no plugin or neither the activity nor the plugin names a theme. */
    public ThemeResult resolve(String packageName, int theme, int[] attrs) throws Exception {
        ApplicationInfo info = PluginManager2.getInstance().getPluginApplicationInfo(packageName, 0);
        if (info == null) {
            return null;
        }
        int themeId = theme != 0 ? theme : info.theme;
        if (themeId == 0) {
            return null;
        }
        final Resources resources = context.getPackageManager().getResourcesForApplication(info);
        Resources.Theme pluginTheme = resources.newTheme();
        pluginTheme.applyStyle(themeId, true);
        Context pluginContext = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        return new ThemeResult(pluginContext, pluginTheme.obtainStyledAttributes(attrs));
    }

    public static final class ThemeResult {
        public final Context context;
        public final TypedArray attrs;

        ThemeResult(Context context, TypedArray attrs) {
            this.context = context;
            this.attrs = attrs;
        }
    }
}
