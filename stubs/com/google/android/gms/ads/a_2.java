/*
 * h calls c() at once after logging a shown ad.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the interstitial ad's listener (no ad service here): c() runs when the ad is
 * closed.
 */
public interface a_2 {
    void c();
}
