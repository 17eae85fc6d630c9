// Stand-in for the Bytedance ad SDK's reward-video screen. No ad fills here; the app only checks for it.
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
