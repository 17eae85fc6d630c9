/*
 * Decides whether a View counts as exposed. The screen must be on, checked by a reflective
 * isScreenOn call. The view must be shown and meet size limits. It must also be visible, attached
 * and in a focused window. Finally, its on-screen rectangle must cover at least percents of its
 * own area. Any exception, including a null view, makes the result false.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Method;

public class ViewVisibilityChecker {

    /**
     * 判断View当前是否可曝光
     *
     * @param view      目标View
     * @param percents  可见面积占自身面积的最小百分比 如: 50
     * @param type      为3时宽度下限取屏幕宽的70%，高度下限取屏幕高的一半
     */
    public static boolean isViewVisible(View view, int percents, int type) {
        boolean result = false;
        try {
            //如果屏幕熄灭 其他情况的判定都可以忽略
            PowerManager pm = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
            Method isScreenOn = null;
            if (pm != null) {
                // The method is looked up by name at runtime. If the lookup or invoke throws, the
                // catch returns false, and a null PowerManager counts as screen off.
                isScreenOn = pm.getClass().getMethod("isScreenOn");
            }
            boolean flagScreen = isScreenOn != null ? (boolean) isScreenOn.invoke(pm) : false;
            if (!flagScreen) {return result;}//屏幕是否锁屏
            boolean flagView;
            // A null view has already thrown at getContext above, so it ends in the catch with
            // false.
            flagView = view != null ? view.isShown() : false;
            if (!flagView) {
                return result;
            }

            //宽高下限默认为50
            boolean widthOk = true;
            // Types other than 3 use fixed limits of 50 pixels for width and height.
            int widthLmt = 50;
            int heightLmt = 50;
            //type为3时 宽度下限为屏幕宽的70%
            if(type == 3) {
                Context ctx = view.getContext().getApplicationContext();
                int sw = 0;
                if(ctx != null) {
                    DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
                    if(displayMetrics != null) sw = displayMetrics.widthPixels;
                }
                // For example, a 1080-pixel-wide screen gives a width limit of 756. Without a
                // context, sw stays 0 and the limit becomes 0.
                widthLmt = (int) ((sw) * 0.7);
            }
            // Width fails only when strictly below its limit, while height passes at exactly its
            // limit.
            if(view.getWidth() < widthLmt) widthOk = false;
            boolean heightOk = false;
            if(widthOk) {
                //type为3时 高度下限为屏幕高的一半
                if(type == 3) {
                    Context ctx = view.getContext().getApplicationContext();
                    int sh = 0;
                    if(ctx != null) {
                        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
                        if(displayMetrics != null) sh = displayMetrics.heightPixels;
                    }
                    // For example, a 2340-pixel-tall screen gives a height limit of 1170.
                    heightLmt = sh / 2;
                }
                if(view.getHeight() >= heightLmt) {
                    heightOk = true;
                }
            }
            if(!widthOk || !heightOk) { return result; }

            // Requiring window focus means a view under a dialog or in an unfocused window is not
            // counted.
            boolean visible = view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null && view.hasWindowFocus();
            if(visible) {
                Rect rect = new Rect();
                // getGlobalVisibleRect returns false when the view is fully clipped, and rect then
                // holds its on-screen part.
                if(view.getGlobalVisibleRect(rect)) {
                    // Areas are long so big views cannot overflow int. Comparing visibleArea*100 with
                    // viewArea*percents avoids integer division, and viewArea > 0 rejects zero-size views.
                    // Example: visible 500x400 of 500x800 at percents 50 gives 20,000,000 >=
                    // 20,000,000, so true.
                    long visibleArea = (long) rect.height() * rect.width();
                    long viewArea = ((long)view.getHeight()) * ((long)view.getWidth());
                    //可见区域需达到自身面积的percents%
                    visible = viewArea > 0 && visibleArea * 100L >= viewArea * percents ? true : false;
                }
                else {
                    visible = false;
                }
            }
            else {
                visible = false;
            }
            if(visible) { result = true; }
        }
        catch (Exception e) {
        }
        return result;
    }
}
