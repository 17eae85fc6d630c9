package com.lannevel.adx.sdk.ad.video;

/**
 * Stand-in for the ad exchange's landscape reward video screen (an ad service is not rebuilt):
 * never started, since no video is ever filled.
 */
public class RewardVideoLandscapeActivity extends RewardVideoActivity {
}
