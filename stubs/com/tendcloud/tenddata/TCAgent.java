// Stand-in for the TalkingData analytics SDK's TCAgent: events and page views are kept in this
// process's log instead of being uploaded.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onEvent(Context context, String eventId, String label, Map map) {
        Log.d(TAG, "event " + eventId + " label=" + label + " " + map);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }
}
