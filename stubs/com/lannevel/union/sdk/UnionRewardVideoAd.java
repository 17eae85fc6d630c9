package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * Stand-in for the ad union's reward video (an ad service is not rebuilt): loads report no fill,
 * so no instance is ever handed out and no reward is granted.
 */
public abstract class UnionRewardVideoAd {

    public interface UnionRewardVideoAdListener {
        void onError(int errorCode, String errorMsg);

        void onLoad(UnionRewardVideoAd ad);
    }

    public interface UnionRewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public abstract void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener);

    public abstract void showRewardVideoAd(Activity activity);
}
