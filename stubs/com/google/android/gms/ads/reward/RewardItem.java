// Stand-in for com.google.android.gms.ads.reward.RewardItem of the Google Mobile Ads SDK, which no
// registry serves. No real ads, so no reward is ever handed out.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    int getAmount();
}
