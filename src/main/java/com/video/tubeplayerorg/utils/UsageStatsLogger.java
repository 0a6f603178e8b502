/*
 * Reports user actions as analytics events through the Facebook AppEventsLogger. Most methods
 * first raise the matching stored counter, then attach a full UsageStats snapshot as event
 * parameters. Because the increment comes first, each event carries the count that already
 * includes itself. checkTubeInterface is the exception: it changes no counter and only reports
 * which window mode is on.
 */
package com.video.tubeplayerorg.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.video.tubeplayerorg.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsageStatsLogger {
	/**
	 * Parameter names shared by the scan and cleanup events, whose values are sent as strings.
	 */
	private static final String AdLoadedParam = "Ad loaded";
	private static final String JunkSizeParam = "Junk size";

	/**
	 * Counter before snapshot: the "Launches" value sent with the first launch event is 1, not 0.
	 */
	public static void appLaunched() {
		SharedPreferencesUtils.incrementLaunches();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("App launch", bundle);
	}

	public static void notificationClicked() {
		SharedPreferencesUtils.incrementNotificationClicks();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Notification click", bundle);
	}

	/**
	 * junkSize and adLoaded are sent as text, for example 1024 and false become "1024" and
	 * "false".
	 */
	public static void scanCompleted(long junkSize, boolean adLoaded) {
		SharedPreferencesUtils.incrementScans();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		bundle.putString(JunkSizeParam, Long.toString(junkSize));
		bundle.putString(AdLoadedParam, Boolean.toString(adLoaded));
		fillCommonParams(bundle);
		logger.logEvent("Scan completed", bundle);
	}

	public static void cleanupStarted(long junkSize, boolean adLoaded) {
		SharedPreferencesUtils.incrementCleanupStarts();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		bundle.putString(JunkSizeParam, Long.toString(junkSize));
		bundle.putString(AdLoadedParam, Boolean.toString(adLoaded));
		fillCommonParams(bundle);
		logger.logEvent("Cleanup started", bundle);
	}

	public static void adView() {
		SharedPreferencesUtils.incrementAdViews();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Ad view", bundle);
	}

	public static void adFullView() {
		SharedPreferencesUtils.incrementAdFullViews();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Ad full view", bundle);
	}

	/**
	 * Unlike the other parameters, the reason code is sent as an int.
	 */
	public static void adLoadError(int reasonCode) {
		SharedPreferencesUtils.incrementAdLoadErrors();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		bundle.putInt("Reason", reasonCode);
		fillCommonParams(bundle);
		logger.logEvent("Ad load error", bundle);
	}

	public static void adViewAppExit() {
		SharedPreferencesUtils.incrementAdViewAppExits();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Ad view app exit", bundle);
	}

	/**
	 * Sends only the junk size with the event; it has no ad-loaded parameter.
	 */
	public static void cleanupDone(long junkSize) {
		SharedPreferencesUtils.incrementSuccessfulCleanups();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		bundle.putString(JunkSizeParam, Long.toString(junkSize));
		fillCommonParams(bundle);
		logger.logEvent("Successful cleanup", bundle);
	}

	public static void openMoreApps() {
		SharedPreferencesUtils.incrementMoreApps();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("More apps", bundle);
	}

	public static void rateApp() {
		SharedPreferencesUtils.incrementRateApps();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Rate app", bundle);
	}

	public static void checkAgain() {
		SharedPreferencesUtils.incrementCheckAgain();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Check again", bundle);
	}

	public static void removeAds() {
		SharedPreferencesUtils.incrementRemoveAds();

		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParams(bundle);
		logger.logEvent("Remove ads", bundle);
	}

	/**
	 * Chooses the event name from isFloat: "Float" when the floating window is on, which is also
	 * the case when the setting is missing, otherwise "ClassicWindow".
	 */
	public static void checkTubeInterface(Context context) {
		AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
		Bundle bundle = new Bundle();
		fillCommonParamsFloat(bundle, context);
		if(SharedPreferencesUtils.isFloat(context) > 0){
			logger.logEvent("Float", bundle);
		} else {
			logger.logEvent("ClassicWindow", bundle);
		}
	}

	/**
	 * Fills the same parameters as fillCommonParams, using getStatsFloat. isfloat is computed but
	 * not added to the bundle; the event name carries the mode instead.
	 */
	private static void fillCommonParamsFloat(Bundle params, Context context) {
		UsageStats stats = SharedPreferencesUtils.getStatsFloat(context);

		params.putString("UserId", stats.userId);
		if (stats.installDate > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			params.putString("Install date", format.format(new Date(stats.installDate)));
			params.putInt("Days since install", stats.daysSinceInstall);
		}
		params.putInt("Launches", stats.launches);
		params.putInt("NotificationClicks", stats.notificationClicks);
		params.putInt("ScanNoJunks", stats.scanNoJunks);
		params.putInt("Scans", stats.scans);
		params.putInt("CleanStarts", stats.cleanStarts);
		params.putInt("AdViews", stats.adViews);
		params.putInt("AdFullViews", stats.adFullViews);
		params.putInt("AdLoadErrors", stats.adLoadError);
		params.putInt("SuccessfulCleanups", stats.successfulCleanups);
		params.putInt("MoreApps", stats.moreApps);
		params.putInt("RateApp", stats.rateApps);
		params.putInt("AdViewAppAbort", stats.adViewAppExit);
		params.putInt("CheckAgain", stats.checkAgain);
		params.putInt("RemoveAds", stats.removeAds);
	}
	
	/**
	 * Copies the snapshot into event parameters under display names that can differ from the field
	 * names, for example adViewAppExit is sent as "AdViewAppAbort".
	 */
	private static void fillCommonParams(Bundle params) {
		UsageStats stats = SharedPreferencesUtils.getStats();

		params.putString("UserId", stats.userId);
		// Install date and day count are left out when the stored install time is 0, so the epoch
		// is never sent as a date.
		if (stats.installDate > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			params.putString("Install date", format.format(new Date(stats.installDate)));
			params.putInt("Days since install", stats.daysSinceInstall);
		}
		params.putInt("Launches", stats.launches);
		params.putInt("NotificationClicks", stats.notificationClicks);
		params.putInt("ScanNoJunks", stats.scanNoJunks);
		params.putInt("Scans", stats.scans);
		params.putInt("CleanStarts", stats.cleanStarts);
		params.putInt("AdViews", stats.adViews);
		params.putInt("AdFullViews", stats.adFullViews);
		params.putInt("AdLoadErrors", stats.adLoadError);
		params.putInt("SuccessfulCleanups", stats.successfulCleanups);
		params.putInt("MoreApps", stats.moreApps);
		params.putInt("RateApp", stats.rateApps);
		params.putInt("AdViewAppAbort", stats.adViewAppExit);
		params.putInt("CheckAgain", stats.checkAgain);
		params.putInt("RemoveAds", stats.removeAds);
	}
}
