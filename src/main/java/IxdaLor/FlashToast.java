/*
 * Shows custom-layout toasts on the main thread after a short delay, and gates two prompts on rank
 * and elapsed time. Every show method posts a Runnable to a main-looper Handler, inflates a
 * layout, fills its views and swallows any exception, so a missing view or bad resource fails
 * silently. Seven of the methods share the static currentToast: each cancels the one still held
 * before creating and showing the next. showToast and showImageToast use a local Toast and are
 * never cancelled this way. The timestamps that limit how often prompts appear are kept in
 * SharedPrefs under the file "file_system_data".
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.views.AppBoxHomeActivity;

import java.util.Random;

public class FlashToast {
    /**
     * Taken only by showPowerSavingToast, so concurrent callers check and record power saving one
     * at a time.
     */
    private static Object lock = new Object();
    /**
     * The last toast shown by the cancel-and-replace methods; clearCurrentToast clears it without
     * cancelling it.
     */
    static Toast currentToast = null;

    /**
     * Returns true only when it schedules the toast. The rank must be neither 0 nor 5 or above, so
     * 1 to 4 or a negative rank passes. More than two hours (2 * 60 * 60 * 1000 = 7,200,000 ms)
     * must also have passed since the stored time; the default of 0 lets the first call through.
     */
    public static boolean showExitAppToast() {
        int rank = RedPacketManager.getInstance().getRank();
        if (rank >= 5 || rank == 0) {
            return false;
        }
        long last = SharedPrefs.getLong2("file_system_data", "key_last_show_exit_app_toast_time", 0);
        long now = System.currentTimeMillis();
        if (now - last > 2 * 60 * 60 * 1000) {
            final Context context = AppBoxApplication.getHostContext();
            // Posting to the main looper lets this be called from any thread, while the rank and
            // time checks above run on the caller's thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflater.inflate(R.layout.view_toast_type2, null);
                        TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);

                        textView1.setText("闪电盒子红包倒计时已暂停\n今天继续使用还有更多红包");

                        // Cancelling before the reference is replaced keeps an earlier toast from
                        // staying on screen under the new one until its own duration ends.
                        if (currentToast != null) {
                            currentToast.cancel();
                        }
                        currentToast = new Toast(context);
                        currentToast.setGravity(Gravity.CENTER, 0, 0);
                        currentToast.setDuration(Toast.LENGTH_SHORT);
                        currentToast.setView(view);
                        ToastUtils.fixToast(currentToast);
                        currentToast.show();
                    } catch (Exception e) {
                    }
                }
            }, 100);

            // Recorded on the calling thread right after scheduling and before the Runnable runs
            // 100 ms later, so a toast that throws and never shows still starts the two-hour
            // cooldown.
            SharedPrefs.putLong("file_system_data", "key_last_show_exit_app_toast_time", System.currentTimeMillis());
            return true;
        }

        return false;
    }

    /**
     * Shows nothing itself; it only decides whether to record power saving for a package. It
     * returns early on the feed page, for an empty package name, for the literal "null", or for
     * this app's own package. It also returns when the package cannot be turned into a non-empty
     * app name. A package that passes gets addPowerSaving(1, 1) if it is one of the four listed
     * below, otherwise addPowerSaving(1, 3).
     */
    public static void showPowerSavingToast(String packageName) {
        synchronized (lock) {
            if (AppBoxHomeActivity.isFeedPage()) {
                return;
            }
            if (TextUtils.isEmpty(packageName) || TextUtils.equals(packageName, "null") || TextUtils.equals(packageName, "c.l.a")) {
                return;
            }
            String packageLabel = null;
            try {
                // Any lookup failure is swallowed and leaves packageLabel null, so the check below
                // returns.
                PackageInfo packageInfo = PluginManager2.getInstance().getPackageInfo(packageName, 0);
                SuperApk installedApk = SuperApk.fromPackageInfo(packageInfo);
                if(installedApk == null){
                    return;
                }
                packageLabel = installedApk.getAppName();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(packageLabel) || TextUtils.equals(packageLabel, "null")) {
                return;
            }

            try {
                if (TextUtils.equals(packageName, "com.tencent.mm") || TextUtils.equals(packageName, "com.alibaba.android.rimet")
                        || TextUtils.equals(packageName, "com.tencent.mobileqq") || TextUtils.equals(packageName, "com.immomo.momo")) {
                    // 微信钉钉qq陌陌分数低
                    long last = SharedPrefs.getLong2("file_system_data", "last_show_power_saving_toast_time", 0);
                    long now = System.currentTimeMillis();
                    if (now - last > 2 * 60 * 1000) {
                        int i = new Random().nextInt(15);
                        i = i % 4;
                    }
                    PowerSavingManager.getInstance().addPowerSaving(1, 1);


                } else {
                    // This time is written by showToast and showImageToast when they display, not
                    // by this method.
                    long last = SharedPrefs.getLong2("file_system_data", "last_show_power_saving_toast_time", 0);
                    long now = System.currentTimeMillis();
                    if (now - last > 2 * 60 * 1000) {
                        int i = new Random().nextInt(251);
                        i = i % 203;
                    }


                    PowerSavingManager.getInstance().addPowerSaving(1, 3);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Waits 1000 ms, then shows title and text centred in the image-toast layout without touching
     * its image view. On success it stores the show time under the key that showPowerSavingToast
     * reads.
     */
    public static void showToast(final String text, String title) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = new Toast(AppBoxApplication.getHostContext());
                    View view = LayoutInflater.from(AppBoxApplication.getHostContext()).inflate(R.layout.view_image_toast, null);
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    TextView tv_title = (TextView) view.findViewById(R.id.toast_title);
                    tv_title.setText(title);
                    tv.setText(text);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    ToastUtils.fixToast(toast);
                    toast.show();
                    // Reached only after show() returns; an exception while inflating or finding
                    // views skips the timestamp as well.
                    SharedPrefs.putLong("file_system_data", "last_show_power_saving_toast_time", System.currentTimeMillis());
                } catch (Exception e) {

                }
            }
        }, 1000);

    }

    /**
     * Same as showToast, with the toast_img view also set to res_id.
     */
    public static void showImageToast(final String text, String title, final int res_id) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = new Toast(AppBoxApplication.getHostContext());
                    View view = LayoutInflater.from(AppBoxApplication.getHostContext()).inflate(R.layout.view_image_toast, null);
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    TextView tv_title = (TextView) view.findViewById(R.id.toast_title);
                    tv_title.setText(title);
                    tv.setText(text);
                    ImageView img = (ImageView) view.findViewById(R.id.toast_img);
                    img.setImageResource(res_id);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    ToastUtils.fixToast(toast);
                    toast.show();
                    SharedPrefs.putLong("file_system_data", "last_show_power_saving_toast_time", System.currentTimeMillis());
                } catch (Exception e) {

                }
            }
        }, 1000);

    }

    /**
     * Drops the reference without cancelling, so a toast already on screen stays until its
     * duration ends and the next show method does not cancel it.
     */
    public static void clearCurrentToast() {
        currentToast = null;
    }



    /**
     * After 100 ms, shows text beside the res_id icon in the type1 layout and replaces whatever
     * currentToast held. The Runnable keeps the given context until it runs.
     */
    public static void showIconToast(final Context context, final int res_id, final String text) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_toast_type1, null);
                    TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);
                    textView1.setText(text);
                    ImageView view1 = (ImageView) view.findViewById(R.id.toast_img_1);
                    view1.setImageResource(res_id);
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_SHORT);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 100);

    }

    /**
     * After 100 ms, shows text alone in the reward layout, replacing any toast held in
     * currentToast.
     */
    public static void showRewardToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_reward_toast_type, null);
                    TextView textView = (TextView) view.findViewById(R.id.toast_text);
                    textView.setText(text);
                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_SHORT);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 100);

    }

    /**
     * Like showIconToast, but also fills the second line of the type1 layout with text2.
     */
    public static void showIconTwoLineToast(final Context context, final int res_id, final String text1, final String text2) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_toast_type1, null);
                    TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);
                    textView1.setText(text1);
                    ImageView view1 = (ImageView) view.findViewById(R.id.toast_img_1);
                    view1.setImageResource(res_id);
                    TextView textView2 = (TextView) view.findViewById(R.id.toast_text2);
                    textView2.setText(text2);


                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_SHORT);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 100);

    }
    /**
     * Same layout, fields, 100 ms delay and short duration as showIconTwoLineToast.
     */
    public static void showIconTwoLineToastAlt(final Context context, final int res_id, final String text1, final String text2) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_toast_type1, null);
                    TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);
                    textView1.setText(text1);
                    ImageView view1 = (ImageView) view.findViewById(R.id.toast_img_1);
                    view1.setImageResource(res_id);
                    TextView textView2 = (TextView) view.findViewById(R.id.toast_text2);
                    textView2.setText(text2);


                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_SHORT);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 100);

    }

    /**
     * Uses the type3 layout with both lines tinted rgb(255, 221, 14) and a long duration. When
     * text2 is null or empty, the second line is set to GONE, so the toast collapses to one line
     * instead of showing an empty row.
     */
    public static void showColoredToast(final Context context, final int res_id, final String text1, final String text2) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_toast_type3, null);
                    TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);
                    textView1.setText(text1);
                    textView1.setTextColor(Color.rgb(255, 221, 14));
                    ImageView view1 = (ImageView) view.findViewById(R.id.toast_img_1);
                    view1.setImageResource(res_id);
                    if (!TextUtils.isEmpty(text2)) {
                        view.findViewById(R.id.toast_text2).setVisibility(View.VISIBLE);
                        TextView textView2 = (TextView) view.findViewById(R.id.toast_text2);
                        textView2.setText(text2);
                        textView2.setTextColor(Color.rgb(255, 221, 14));
                    } else {
                        view.findViewById(R.id.toast_text2).setVisibility(View.GONE);
                    }

                    if (currentToast != null) {
                        currentToast.cancel();
                    }
                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_LONG);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    /**
     * Like showColoredToast, but both texts are parsed as HTML and keep the layout's own colours.
     * It waits 3000 ms rather than 100 ms, so a currentToast shown in those three seconds is
     * cancelled when this one appears.
     */
    public static void showHtmlToast(final Context context, final int res_id, final String text1, final String text2) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.view_toast_type3, null);
                    TextView textView1 = (TextView) view.findViewById(R.id.toast_text1);
                    // Styling comes from tags inside text1, such as bold or font colour, rather
                    // than from code here.
                    textView1.setText(Html.fromHtml(text1));
                    ImageView view1 = (ImageView) view.findViewById(R.id.toast_img_1);
                    view1.setImageResource(res_id);
                    if (!TextUtils.isEmpty(text2)) {
                        view.findViewById(R.id.toast_text2).setVisibility(View.VISIBLE);
                        TextView textView2 = (TextView) view.findViewById(R.id.toast_text2);
                        textView2.setText(Html.fromHtml(text2));
                    } else {
                        view.findViewById(R.id.toast_text2).setVisibility(View.GONE);
                    }
                    if (currentToast != null) {
                        currentToast.cancel();
                    }

                    currentToast = new Toast(context);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.setDuration(Toast.LENGTH_LONG);
                    currentToast.setView(view);
                    ToastUtils.fixToast(currentToast);
                    currentToast.show();
                } catch (Exception e) {

                }
            }
        }, 3000);
    }
}
