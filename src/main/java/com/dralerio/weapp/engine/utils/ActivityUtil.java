/*
 * Static helpers that end an activity and set the label, icon and color its task shows in the
 * recent-apps screen, choosing the platform call by SDK level. setTaskDescriptionFromUrl sets the
 * label and color at once and, when an icon URL is given, loads it through the shared image loader
 * and applies the task description again with the decoded bitmap.
 */
package com.dralerio.weapp.engine.utils;

import IxdaLor.Logger;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lzy.imagepicker.loader.ImageLoader;
import com.dralerio.weapp.WeAppImageLoaderHolder;

import java.io.File;
import java.lang.reflect.Method;

public class ActivityUtil {


    private ActivityUtil() {
    }

    @Keep
    public static void finish(Activity activity) {
        // From Lollipop on, the task is also removed from the recents list; older levels only
        // finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
    }

    public static void applyTaskDescription(Activity activity, Bitmap bitmap, String activityName, int bgcolor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(activityName, bitmap, bgcolor));
        } else {
            try {
                // Below Lollipop the class and method are looked up by name; where they don't
                // exist the lookup throws, and any exception is logged and dropped, leaving the
                // task as it was.
                Object o = Class.forName("android.app.ActivityManager$TaskDescription").getConstructor(String.class, Bitmap.class, int.class).newInstance(activityName, bitmap, bgcolor);
                Class<Activity> activityClass = Activity.class;
                Method setTaskDescription = activityClass.getMethod("setTaskDescription", o.getClass());
                setTaskDescription.invoke(activity, o);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static void setTaskDescriptionFromUrl(Activity activity, String icon, String activityName, int bgcolor) {
        if (!TextUtils.isEmpty(icon)) {
            WeAppImageLoaderHolder.getLoader().displayImage(activity, icon, new ImageLoader.OnLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // decodeFile returns null if the file can't be decoded, in which case the
                    // description is applied without an icon.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    applyTaskDescription(activity, bitmap, activityName, bgcolor);
                }
            });
        }
        // Runs whether or not an icon is given, so the label and color are set without waiting for
        // the load.
        applyTaskDescription(activity, null, activityName, bgcolor);
    }
}
