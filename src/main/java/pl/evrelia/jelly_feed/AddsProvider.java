/*
 * Lets shared code show interstitial and rewarded video ads.
 */
package pl.evrelia.jelly_feed;

public interface AddsProvider {

    void showInterstitialIfLoaded();

    void showRewardVideoAd(RewardAdListener rewardAdListener);
}
