// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK, which no registry
// serves. No real ads: initialising contacts nothing, and the rewarded video ad it hands out never
// loads.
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
     * With no ad service behind it, a load fetches nothing: isLoaded stays false and show has
     * nothing to show.
     */
    private static final class UnservedRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;
        private boolean immersiveMode;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
        }

        @Override
        public void setImmersiveMode(boolean immersiveMode) {
            this.immersiveMode = immersiveMode;
        }

        @Override
        public void show() {
        }
    }
}
