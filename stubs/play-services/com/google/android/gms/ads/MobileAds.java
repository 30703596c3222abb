// Stand-in for Google Mobile Ads' MobileAds entry point: initialize does nothing, and each
// context gets one RewardedVideoAd, as the real SDK's singleton does.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

public class MobileAds {
    private static final WeakHashMap<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = rewardedVideoAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd();
            rewardedVideoAds.put(context, ad);
        }
        return ad;
    }
}
