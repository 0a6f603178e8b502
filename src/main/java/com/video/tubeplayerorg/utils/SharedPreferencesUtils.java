/*
 * Keeps app settings and usage counters in a private preferences file named by FILE_NAME, with one
 * floating-window flag read from the default preferences instead. Counters are bumped one at a
 * time through incrementUsageValue and read back together into a UsageStats snapshot by getStats
 * or getStatsFloat. getUserId creates the user id and the install time together on its first call,
 * and both snapshot methods call it before they read the install time. Every write is committed
 * synchronously, so a later read in the same process sees it.
 */
package com.video.tubeplayerorg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.video.tubeplayerorg.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Preference key value storage toolkit class
 * Simplify the operation of key-value storage
 */
public class SharedPreferencesUtils {

	/**
	 * Name of the private preferences file shared by every method here except isFloat.
	 */
	private static final String FILE_NAME = "CONFIG";
	// MemberId
	private static final String memberIdKey = "memberId";
	// bind sign
	private static final String bindFlagKey = "bind_flag";
	/**
	 * Boolean flag written by setIsShortCut and read by isShortCut, which returns false when it
	 * was never set.
	 */
	private static final String isShortcutKey = "isShortCut";
	// unique ID of user
	private static final String userIdKey = "user_id";
	/**
	 * Millisecond time of the first getUserId call, written together with userIdKey and never on
	 * its own.
	 */
	private static final String installDateKey = "install_date";
	// launches
	private static final String launchesKey = "launches";
	// notification click times
	private static final String notificationClicksKey = "notificationClicks";
	// times of scanning 0 Junk files
	private static final String scanNoJunksKey = "scanNoJunksKey";
	/**
	 * Every key below holds an int counter that starts at 0 when missing, is raised by
	 * incrementUsageValue and is read by getStats.
	 */
	private static final String scansKey = "scans";
	// Number of triggers to clear
	private static final String cleanupStartsKey = "cleanStarts";
	// AD presentation times
	private static final String adViewsKey = "adViews";
	// AD full view times
	private static final String adFullViewsKey = "adFullViews";
	// AD loading failed：
	private static final String adLoadErrorKey = "adLoadError";

	private static final String adViewAppExitsKey = "adViewAppExits";

	private static final String successfulCleanupsKey = "successfulCleanups";

	private static final String rateAppsKey = "rateApps";
	private static final String moreAppsKey = "moreApps";

	private static final String checkAgainKey = "checkAgain";

	private static final String removeAdsKey = "removeAds";

	private static final String cleanupTimeKey = "last_cleanup";

	/**
	 * Minimum gap between cleanups: 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
	 */
	private static final long cleanupIntervalMilliseconds = 10 * 60 * 1000;


	/**
	 * Stores a value under the type chosen by its runtime class name. Only String, Integer,
	 * Boolean, Float and Long are written; any other type writes nothing, but commit still runs. A
	 * null object throws a NullPointerException at getClass.
	 */
	public static void setParam(Context context, String key, Object object) {
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}

		editor.commit();
	}

	/**
	 * The default value picks which typed getter is used, so it must be non-null and match the
	 * type the key was stored with. For example, passing 0 (an Integer) reads through getInt. Any
	 * other default type returns null.
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}

	/**
	 * Returns null when no member id has been stored.
	 */
	public static String getMemberId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(memberIdKey, null);
	}

	/**
	 * True only when the stored flag equals "ok" in any letter case; a missing key reads as "" and
	 * gives false.
	 */
	public static boolean hasBind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String flag = sp.getString(bindFlagKey, "");
		if ("ok".equalsIgnoreCase(flag)) {
			return true;
		}
		return false;
	}

	public static void setIsShortCut(Context context, Boolean isShortCut) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(isShortcutKey, isShortCut).commit();
	}

	public static Boolean isShortCut(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(isShortcutKey, false);
	}

	/**
	 * Reads the default preferences, not the private file. A missing "use_floating_window" counts
	 * as true, so the result is 1 unless the setting was turned off.
	 */
	public static int isFloat(Context context) {
		boolean useFloating = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_floating_window", true);
		if(useFloating){
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the stored id or creates one on first use. The id and the install time are written
	 * in one commit, so once this has run both keys are present.
	 */
	public static String getUserId() {
		SharedPreferences sp = App.
				getInstance().
				getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);

		String result = sp.getString(SharedPreferencesUtils.userIdKey, null);
		long installDate = sp.getLong(SharedPreferencesUtils.installDateKey, 0);

		// Only the first call, or a call after the id was removed, gets here. A later call returns
		// the same id and leaves the install time unchanged.
		if (result == null) {
			result = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SharedPreferencesUtils.userIdKey, result).
					putLong(SharedPreferencesUtils.installDateKey, System.currentTimeMillis()).
					commit();
		}

		return result;
	}

	/**
	 * True when no cleanup time has been stored yet, or when at least ten minutes have passed
	 * since the last one. For example, a cleanup at time T blocks until T + 600,000 ms, and calls
	 * at or after that time return true.
	 */
	public static boolean checkCanCleanup() {
		long lastCleanupTime = App.
				getInstance().
				getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE).getLong(
				cleanupTimeKey,
				0
		);
		Log.d("Config", "Last clean up time " + lastCleanupTime);
		if (lastCleanupTime == 0) {
			return true;
		} else {
			long now = System.currentTimeMillis();
			return now >= (lastCleanupTime + cleanupIntervalMilliseconds);
		}
	}

	/**
	 * Stores the current time, which starts the next ten-minute wait in checkCanCleanup.
	 */
	public static void updateCleanupTime() {
		long now = System.currentTimeMillis();
		SharedPreferences sp = App.
				getInstance().
				getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(cleanupTimeKey, now).commit();

		Log.d("Config", "Update clean up time to " + Long.toString(now));
	}

	/**
	 * Builds the same snapshot as getStats and also sets isfloat. The context is used only for
	 * isFloat; the counters come from the application instance's file.
	 */
	public static UsageStats getStatsFloat(Context context) {
		SharedPreferences sp = App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		UsageStats result = new UsageStats();
		result.isfloat = SharedPreferencesUtils.isFloat(context);
		// getUserId must run before the install time is read, because on the first call it is what
		// writes installDateKey.
		result.userId = getUserId();
		result.installDate = sp.getLong(installDateKey, 0);

		long diff = System.currentTimeMillis() - result.installDate;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Log.d(
				"SharedPreferencesUtils",
				"Days diff in millis " +
						diff + " d1 " +
						format.format(new Date(result.installDate)) +
						" d2 " +
						format.format(new Date(System.currentTimeMillis()))
		);

		// Whole days by integer division by 86,400,000 ms, so 36 hours since install gives 1.
		result.daysSinceInstall =
				(int) ((System.currentTimeMillis() - result.installDate) / (1000 * 60 * 60 * 24));

		result.launches = sp.getInt(launchesKey, 0);
		result.notificationClicks = sp.getInt(notificationClicksKey, 0);
		result.scanNoJunks = sp.getInt(scanNoJunksKey, 0);
		result.scans = sp.getInt(scansKey, 0);
		result.cleanStarts = sp.getInt(cleanupStartsKey, 0);
		result.adViews = sp.getInt(adViewsKey, 0);
		result.adFullViews = sp.getInt(adFullViewsKey, 0);
		result.adLoadError = sp.getInt(adLoadErrorKey, 0);
		result.successfulCleanups = sp.getInt(successfulCleanupsKey, 0);
		result.moreApps = sp.getInt(moreAppsKey, 0);
		result.rateApps = sp.getInt(rateAppsKey, 0);
		result.adViewAppExit = sp.getInt(adViewAppExitsKey, 0);
		result.checkAgain = sp.getInt(checkAgainKey, 0);
		result.removeAds = sp.getInt(removeAdsKey, 0);
		return result;
	}


	/**
	 * Builds a UsageStats snapshot with isfloat left at 0. It calls getUserId first, so the
	 * install time read next is already stored.
	 */
	public static UsageStats getStats() {
		SharedPreferences sp = App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		UsageStats result = new UsageStats();
		result.userId = getUserId();
		result.installDate = sp.getLong(installDateKey, 0);

		long diff = System.currentTimeMillis() - result.installDate;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Log.d(
				"SharedPreferencesUtils",
				"Days diff in millis " +
						diff + " d1 " +
						format.format(new Date(result.installDate)) +
						" d2 " +
						format.format(new Date(System.currentTimeMillis()))
		);

		// Rounds down to whole days; for example, 2.9 days since install gives 2.
		result.daysSinceInstall =
				(int) ((System.currentTimeMillis() - result.installDate) / (1000 * 60 * 60 * 24));

		result.launches = sp.getInt(launchesKey, 0);
		result.notificationClicks = sp.getInt(notificationClicksKey, 0);
		result.scanNoJunks = sp.getInt(scanNoJunksKey, 0);
		result.scans = sp.getInt(scansKey, 0);
		result.cleanStarts = sp.getInt(cleanupStartsKey, 0);
		result.adViews = sp.getInt(adViewsKey, 0);
		result.adFullViews = sp.getInt(adFullViewsKey, 0);
		result.adLoadError = sp.getInt(adLoadErrorKey, 0);
		result.successfulCleanups = sp.getInt(successfulCleanupsKey, 0);
		result.moreApps = sp.getInt(moreAppsKey, 0);
		result.rateApps = sp.getInt(rateAppsKey, 0);
		result.adViewAppExit = sp.getInt(adViewAppExitsKey, 0);
		result.checkAgain = sp.getInt(checkAgainKey, 0);
		result.removeAds = sp.getInt(removeAdsKey, 0);
		return result;
	}

	/**
	 * Each increment method below raises one counter by one through incrementUsageValue.
	 */
	public static void incrementLaunches() {
		incrementUsageValue(launchesKey);
	}

	public static void incrementNotificationClicks() {
		incrementUsageValue(notificationClicksKey);
	}

	public static void incrementScanNoJunks() {
		incrementUsageValue(scanNoJunksKey);
	}

	public static void incrementScans() {
		incrementUsageValue(scansKey);
	}

	public static void incrementCleanupStarts() {
		incrementUsageValue(cleanupStartsKey);
	}

	public static void incrementAdViews() {
		incrementUsageValue(adViewsKey);
	}

	public static void incrementAdFullViews() {
		incrementUsageValue(adFullViewsKey);
	}

	public static void incrementAdLoadErrors() {
		incrementUsageValue(adLoadErrorKey);
	}

	public static void incrementAdViewAppExits() {
		incrementUsageValue(adViewAppExitsKey);
	}

	public static void incrementSuccessfulCleanups() {
		incrementUsageValue(successfulCleanupsKey);
	}

	public static void incrementMoreApps() {
		incrementUsageValue(moreAppsKey);
	}

	public static void incrementRateApps() {
		incrementUsageValue(rateAppsKey);
	}

	public static void incrementCheckAgain() {
		incrementUsageValue(checkAgainKey);
	}

	public static void incrementRemoveAds() { incrementUsageValue(removeAdsKey); }


	/**
	 * Reads the current count, with 0 when missing, and writes it back plus one in a synchronous
	 * commit. The first call on a key stores 1.
	 */
	private static void incrementUsageValue(String key) {
		SharedPreferences sp = App.
				getInstance().
				getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, sp.getInt(key, 0) + 1).commit();
	}
}
