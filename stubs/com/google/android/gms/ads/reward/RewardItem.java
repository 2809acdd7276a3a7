// Stand-in for com.google.android.gms.ads.reward.RewardItem of the Google Mobile Ads SDK, which no
// registry serves. No real ads: a reward comes only from an ad a test has loaded.
package com.google.android.gms.ads.reward;

/**
 * No getType, which the SDK's RewardItem has.
 */
public interface RewardItem {

    int getAmount();
}
