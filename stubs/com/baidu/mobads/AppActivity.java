// Stand-in for the Baidu ad SDK's AppActivity, the screen its ads show in. No ad fills here, so it is never filled; the app only checks for it.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
}
