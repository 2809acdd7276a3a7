// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK, which no registry
// serves. No real ads: initialising contacts nothing, and the rewarded video ad it hands out never
// loads on its own; only a test's own call to answerRewardRequest loads one.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * One instance per process, as the SDK hands out.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new UnservedRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /**
     * Test-only, nothing in the app calls it: plays the ad service for the app's pending reward
     * request and loads one ad that grants rewardAmount when watched to the end (0: the viewer
     * closes it before the reward). Returns false, loading nothing, when no request is pending.
     */
    public static synchronized boolean answerRewardRequest(int rewardAmount) {
        UnservedRewardedVideoAd ad = (UnservedRewardedVideoAd) rewardedVideoAd;
        if (ad == null || !ad.requested) {
            return false;
        }
        ad.requested = false;
        ad.loaded = true;
        ad.rewardAmount = rewardAmount;
        ad.listener.onRewardedVideoAdLoaded();
        return true;
    }

    /**
     * With no ad service behind it, a load only leaves a request pending: isLoaded stays false
     * and show has nothing to show, unless a test answers the request.
     */
    private static final class UnservedRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;
        private boolean immersiveMode;
        private boolean requested, loaded;
        private int rewardAmount;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            // Never calls onRewardedVideoAdFailedToLoad, which the SDK calls when no ad can be
            // served.
            requested = !loaded;
        }

        @Override
        public void setImmersiveMode(boolean immersiveMode) {
            // Stored only: no ad is ever displayed, so unlike the SDK it changes nothing.
            this.immersiveMode = immersiveMode;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            if (rewardAmount > 0) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(() -> rewardAmount);
            }
            listener.onRewardedVideoAdClosed();
        }
    }
}
