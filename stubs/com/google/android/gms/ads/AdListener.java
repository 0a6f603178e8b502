package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which no registry here serves: the callbacks that
 * the app overrides, each doing nothing by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
