// Stand-in for the MSA device-id SDK's JLibrary, which loads the SDK's native part: there is none
// here, so nothing is loaded.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
