/*
 * Logs each load and show under the "Ads" tag, which the tests read, and the constructor ignores
 * its context.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the interstitial ad (no ad service here): a loaded request counts as shown and
 * closed at once when a() is called, so the listener's c() runs.
 */
public class h {
    private String adUnitId;
    private a_2 listener;
    private c_2 loaded;

    public h(Context context) {
    }

    //  takes the ad unit id
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    //  takes the listener
    public void a(a_2 listener) {
        this.listener = listener;
    }

    //  loads a request
    public void a(c_2 request) {
        loaded = request;
        Log.d("Ads", "loaded " + adUnitId);
    }

    //  shows the loaded ad, which closes at once
    public void a() {
        if (loaded == null) {
            Log.d("Ads", "not loaded " + adUnitId);
            return;
        }
        loaded = null;
        Log.d("Ads", "shown " + adUnitId);
        if (listener != null) {
            listener.c();
        }
    }
}
