/*
 * Stand-in for the ad service's AdListener (an ad network is not rebuilt here): the callbacks
 * the app overrides, doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
