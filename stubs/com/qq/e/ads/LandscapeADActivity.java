// Stand-in for the GDT ad SDK's LandscapeADActivity, a screen its ads show in. No ad fills here; the app only checks for it.
package com.qq.e.ads;

import android.app.Activity;

public class LandscapeADActivity extends Activity {
}
