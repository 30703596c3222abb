// Stand-in for Google Mobile Ads' RewardedVideoAd. There is no ad service here: loadAd only
// records the request and no video is ever loaded, unless a test calls simulateLoad(). show() on
// a loaded video calls the listener as the service would: opened, started, rewarded, closed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private AdRequest request;
    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        this.request = request;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** For tests: fills the pending request, as the service would, and reports it loaded. */
    public void simulateLoad() {
        if (request != null) {
            request = null;
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }
}
