// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad service here: loadAd only
// records the request and no ad is ever loaded, unless a test calls simulateLoad(). show() on a
// loaded ad calls the listener as the service would: opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener() {
    };
    private AdRequest request;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** For tests: fills the pending request, as the service would, and reports it loaded. */
    public void simulateLoad() {
        if (request != null) {
            request = null;
            loaded = true;
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
