// Stand-in for the maker's BoxTracker analytics SDK: it keeps a session and launch id for this
// process and writes events and page views to the log instead of uploading them.
package com.lannevel.stat.boxtracker.core;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class BoxTracker {

    private static final String TAG = "BoxTracker";
    private static final String launchId = UUID.randomUUID().toString();
    private static String sessionId = UUID.randomUUID().toString();
    private static String currentPage;

    public static String getSessionId() {
        return sessionId;
    }

    public static String getLaunchId() {
        return launchId;
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        Log.d(TAG, "event " + eventName + " " + params);
    }

    public static void onPageResume(String pageId, Map<String, String> params) {
        currentPage = pageId;
        Log.d(TAG, "page resume " + pageId + " " + params);
    }

    public static void onPagePause(Map<String, String> params) {
        Log.d(TAG, "page pause " + currentPage + " " + params);
        currentPage = null;
    }

    /**
     * The app went to the background: the next events belong to a new session.
     */
    public static void onPause() {
        sessionId = UUID.randomUUID().toString();
    }
}
