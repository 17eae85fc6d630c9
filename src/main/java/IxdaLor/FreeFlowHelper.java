/*
 * Creates a launcher shortcut that fires a custom in-app action, using the INSTALL_SHORTCUT
 * broadcast. A preference flag makes sure the request is sent only once.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import c.l.a.R;

public class FreeFlowHelper {
    private static final String[] COLUMNS = { "_id", "title", "iconResource" };
    
    private static final Intent homeIntent;
    
    static {
        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
    }
    
    private static String lastShortcut;
    
    
    /**
     * 创建微信免流的桌面快捷方式
     *
     * @param context
     */
    public static void createWeixinShortcut(Context context) {
        // Defaults to true, so the first call proceeds.
        boolean isAppShortcutsWeixin = SharedPrefs.getBoolean2("file_user_data", "key_shortcut_weixin", true);//快捷方式是否尚未创建
        if(isAppShortcutsWeixin) {//安装过的就不再安装了
            Intent intent = new Intent("c.l.a.shortcut.weixin"); //自定义的intent
            // The shortcut intent is started from the launcher, outside any task of this app, so
            // it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String name = context.getString(R.string.weixin_free_flow);
            Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_weixi_free_flow);

            Log.d("ShortcutHelper", "createShortcut name, duplicate:" + "false" + ",name:" + name);

            Intent result = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);// 设置图标的 intent
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);// 设置图标的名字
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);// 设置图标
            // Asks the launcher not to add a second copy of the same shortcut.
            result.putExtra("duplicate", false);
            context.sendBroadcast(result);
            // Cleared right after sending, so later calls skip creation even if the launcher
            // ignored the broadcast.
            SharedPrefs.putBoolean("file_user_data", "key_shortcut_weixin", false);
        }
    }

    static {
        FreeFlowHelper.lastShortcut = null;
    }
}
