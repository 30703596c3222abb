// Stand-in for Google Mobile Ads' AdRequest (Play Services are not served): an empty ad request
// built by AdRequest.Builder; nothing is sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
