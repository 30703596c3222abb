// Stand-in for Google Analytics' Tracker: nothing is sent anywhere. Every hit is logged with the
// screen name current when it was sent and kept in hits, where a test can read it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Tracker {
    public final List<Map<String, String>> hits = new Vector<>();
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("screen", screenName);
        hits.add(sent);
        System.out.println("Analytics " + trackingId + " " + sent);
    }
}
