package com.draralio.sdk.common.util;

import android.util.Log;

public class FSLogcat {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
