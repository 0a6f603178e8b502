/*
 * Holds one snapshot of the user id, install time and usage counters, filled by getStats or
 * getStatsFloat.
 */
package com.video.tubeplayerorg.utils;

public class UsageStats {
	public String userId;
	public long installDate;
	public int daysSinceInstall;

	public int launches;
	public int notificationClicks;
	public int scanNoJunks;
	public int scans;
	public int cleanStarts;
	public int adViews;
	public int adFullViews;
	public int adLoadError;
	public int adViewAppExit;
	public int successfulCleanups;
	public int moreApps;
	public int rateApps;
	public int checkAgain;
	public int removeAds;
	public int isfloat;
}
