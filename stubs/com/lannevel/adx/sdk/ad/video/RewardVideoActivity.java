package com.lannevel.adx.sdk.ad.video;

import android.app.Activity;

/**
 * Stand-in for the ad exchange's reward video screen (an ad service is not rebuilt): never
 * started, since no video is ever filled.
 */
public class RewardVideoActivity extends Activity {
}
