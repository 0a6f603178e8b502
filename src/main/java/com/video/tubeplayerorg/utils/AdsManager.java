/*
 * Manages two interstitial ads: a regular one shown at most once per ADSTIME seconds and reloaded
 * after each close, and a first-start one shown as soon as it loads. The last show time and flags
 * live in the "last_query" preferences ("ads_timer" in seconds, "float", "first_start"), with
 * static copies. getInstance must run before the static show and load methods, because they use
 * the mInterstitialAd its constructor creates. startOnLoad must run before the first-start path,
 * since it creates that ad and loads settings.
 */
package com.video.tubeplayerorg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.tubeplayerorg.R;

public class AdsManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdsManager _instance = null;

    /**
     * Minimum gap in seconds between regular ads, measured from the stored ads_timer.
     */
    private static int ADSTIME = 40;

    /**
     * Last stored show time in Unix seconds, refreshed from preferences on each isAdstime call.
     */
    public static long ads_timer = 0;

    public static Context context = null;

    SharedPreferences settings;
    final String PREFS_NAME = "last_query";

    /**
     * Read from "first_start" in startOnLoad and true once the first-start ad has been shown.
     */
    private boolean first_ads_showed = false;

    public static InterstitialAd mInterstitialAd = null;
    public static InterstitialAd mInterstitialAdOnLoad = null;

    /**
     * Starts loading the regular ad at once so showInterstitial can find it ready.
     */
    public AdsManager(Activity activity) {
        mInterstitialAd = newInterstitialAd(activity);
        context = activity.getApplicationContext();

        loadInterstitial();
    }

    /**
     * Later calls return the existing instance and ignore base.
     */
    public static AdsManager getInstance(Activity base) {
        if (_instance == null) {
            _instance = new AdsManager(base);
        }

        return _instance;
    }

    public static AdsManager init(Activity base) {
        return getInstance(base);
    }

    private InterstitialAd newInterstitialAd(Activity activity) {
        Log.d("MyDebug20", "newInterstitialAd");
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("MyDebug20", "newInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {

                // Reloading after each close keeps a fresh ad ready for the next showInterstitial
                // call.
                loadInterstitial();
            }
        });

        return interstitialAd;
    }

    private InterstitialAd newInterstitialAdOnLoad(Activity activity) {
        Log.d("MyDebug20", "newInterstitialAd");
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("MyDebug20", "newInterstitialAd onAdLoaded");

                // The ad is shown as soon as it loads, with no caller involved.
                showInterstitialOnLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Nothing reloads after close, so this ad appears at most once per startOnLoad.
            @Override
            public void onAdClosed() {
            }
        });

        return interstitialAd;
    }

    /**
     * Sets "first_start" after showing so later launches skip this ad; if the ad is not loaded
     * yet, it starts a load, and onAdLoaded calls back here when the load finishes.
     */
    public boolean showInterstitialOnLoad() {
        boolean ads_shown = false;

        if (mInterstitialAdOnLoad != null && mInterstitialAdOnLoad.isLoaded()) {
            mInterstitialAdOnLoad.show();
            ads_shown = true;

            settings.edit().putBoolean("first_start", true).commit();
        } else {
            loadInterstitialOnLoad();
        }

        return ads_shown;
    }

    /**
     * Does nothing once "first_start" is set; otherwise it stores the current time as ads_timer,
     * which keeps isAdstime false for the next ADSTIME seconds while the first-start ad loads.
     */
    public void startOnLoad(Activity activity) {
        settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        first_ads_showed = settings.getBoolean("first_start", false);

        if (!first_ads_showed) {
            mInterstitialAdOnLoad = newInterstitialAdOnLoad(activity);
            updateAdstime(activity, 0);
            loadInterstitialOnLoad();
        }
    }

    public static boolean showInterstitial(Activity activity) {
        boolean ads_shown = false;

        // Outside the allowed window, it neither shows nor loads anything.
        if(isAdstime(activity)) {

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                ads_shown = true;
            } else {
                loadInterstitial();
            }
        }

        return ads_shown;
    }

    /**
     * Example: with ads_timer 1000 and ADSTIME 40, it returns false at second 1040 and true at
     * 1041, unless "float" is true, which blocks ads at any time.
     */
    public static boolean isAdstime(Activity activity) {
        Long tsLong = System.currentTimeMillis() / 1000;

        final String PREFS_NAME = "last_query";
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean float_started = settings.getBoolean("float", false);

        ads_timer = settings.getLong("ads_timer", 0);

        return tsLong > ads_timer + ADSTIME && !float_started;
    }

    /**
     * showInterstitial does not write the timer, so the gap restarts only when a caller invokes
     * this after a show.
     */
    public static void updateAdstime(Activity activity) {
        final String PREFS_NAME = "last_query";
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.getBoolean("float", false);

        ads_timer = System.currentTimeMillis() / 1000;

        settings.edit().putLong("ads_timer", ads_timer).commit();
    }

    /**
     * minus moves the stored time back; for example, minus 30 at second 1000 stores 970, so ads
     * are allowed again after 1010 instead of 1040.
     */
    public static void updateAdstime(Activity activity, int minus) {
        final String PREFS_NAME = "last_query";
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.getBoolean("float", false);

        ads_timer = System.currentTimeMillis() / 1000 - minus;

        settings.edit().putLong("ads_timer", ads_timer).commit();
    }

    public static void loadInterstitial() {
        // Skips the request while a load is pending or an ad is already waiting, so repeated calls
        // do not start parallel loads.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public static void loadInterstitialOnLoad() {
        if (!mInterstitialAdOnLoad.isLoading() && !mInterstitialAdOnLoad.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAdOnLoad.loadAd(adRequest);
        }
    }
}
