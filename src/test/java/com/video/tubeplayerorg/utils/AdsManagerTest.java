/*
 * Tests when interstitial ads are due and shown. AdsManager keeps its ads in static fields and its
 * timing in the "last_query" preferences, where the test reads the keys first_start, ads_timer and
 * float. With the stubbed InterstitialAd, a load completes only when the main looper runs, so
 * tests idle the looper before checking that an ad is loaded.
 */
package com.video.tubeplayerorg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.video.tubeplayerorg.MainActivity;
import com.video.tubeplayerorg.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The assertions read this file, so the code under test must write its flags and timer here.
     */
    private final SharedPreferences lastQuery = activity.getSharedPreferences("last_query", Context.MODE_PRIVATE);

    @Before
    public void startAsANewProcess() throws Exception {
        // Clearing the private static singleton makes each test start as a new process would,
        // since the JVM and its static fields outlive a single test.
        Field instance = AdsManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void mainScreenShowsTheOnLoadAdOnceAndADueAdOnResume() throws Exception {
        ActivityController<MainActivity> main = TestSupport.startMain(true);
        assertTrue(lastQuery.getBoolean("first_start", false));
        InterstitialAd onLoad = AdsManager.mInterstitialAdOnLoad;
        assertFalse(onLoad.isLoaded());
        assertTrue(AdsManager.mInterstitialAd.isLoaded());

        // Moving the last ad time 200 seconds back makes an ad due, so resuming shows it:
        // ads_timer then holds the current time in seconds, and a new load begins.
        AdsManager.updateAdstime(main.get(), 200);
        main.pause().resume();
        long now = System.currentTimeMillis() / 1000;
        assertTrue(lastQuery.getLong("ads_timer", 0) >= now - 1);
        assertTrue(AdsManager.mInterstitialAd.isLoading());

        TestSupport.startMain(true);
        // A second start keeps the same on-load ad object instead of building another.
        assertSame(onLoad, AdsManager.mInterstitialAdOnLoad);
    }

    @Test
    public void adsAreDueAfter40SecondsAndNeverWhileFloating() {
        // The due threshold lies between 39 and 41 seconds since the stored time. Setting the
        // float flag suppresses ads even when one is due.
        AdsManager.updateAdstime(activity);
        assertFalse(AdsManager.isAdstime(activity));
        AdsManager.updateAdstime(activity, 39);
        assertFalse(AdsManager.isAdstime(activity));
        AdsManager.updateAdstime(activity, 41);
        assertTrue(AdsManager.isAdstime(activity));
        lastQuery.edit().putBoolean("float", true).commit();
        assertFalse(AdsManager.isAdstime(activity));
    }

    @Test
    public void shownAdIsReloadedAfterClose() {
        AdsManager.init(activity);
        // Running queued main-thread tasks lets the stub's posted load finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsManager.mInterstitialAd.isLoaded());
        AdsManager.updateAdstime(activity);
        // A fresh timer makes showInterstitial refuse and return false.
        assertFalse(AdsManager.showInterstitial(activity));

        AdsManager.updateAdstime(activity, 41);
        assertTrue(AdsManager.showInterstitial(activity));
        assertTrue(AdsManager.mInterstitialAd.isLoading());
        // The reload started by the close callback completes only after another idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsManager.mInterstitialAd.isLoaded());
    }
}
