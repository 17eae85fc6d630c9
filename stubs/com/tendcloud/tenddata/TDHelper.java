// Stand-in for the TalkingData analytics SDK's TDHelper: activity pauses and resumes of pages
// that are no activity of their own are logged only.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDHelper {

    public static void onActivityResumed(String pageName) {
        Log.d("TDHelper", "resumed " + pageName);
    }

    public static void onActivityPaused(String pageName) {
        Log.d("TDHelper", "paused " + pageName);
    }
}
