/*
 * Tests the usage-stats logger and the preference helpers it relies on. Facebook's SDK is set to
 * log app events, and lastEvent reads the newest event back from the log to check its name and
 * parameters. Counters and the user id live in preferences, read through SharedPreferencesUtils.
 */
package com.video.tubeplayerorg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.video.tubeplayerorg.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold use_floating_window, which decides the window-style event and
     * the isfloat stat.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns the last log line under the app-events tag that names an event, or null when none
     * does.
     */
    private static String lastEvent() {
        String event = null;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            event = log.msg.contains("_eventName") ? log.msg : event;
        }
        return event;
    }

    @Before
    public void logAppEventsLocally() {
        TestSupport.useAddress("http://localhost:1");
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode together with APP_EVENTS logging makes the SDK write each event to the log
        // that lastEvent scans.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @Test
    public void eventsCountAndCarryTheCommonParameters() {
        // Two errors raise the stored count to 2. The event then carries that count as the string
        // "2", along with the user id.
        UsageStatsLogger.adLoadError(3);
        UsageStatsLogger.adLoadError(3);
        assertEquals(2, SharedPreferencesUtils.getStats().adLoadError);
        assertTrue(lastEvent().contains("\"_eventName\":\"Ad load error\""));
        assertTrue(lastEvent().contains("\"AdLoadErrors\":\"2\""));
        assertTrue(lastEvent().contains("\"UserId\":\"" + SharedPreferencesUtils.getUserId() + "\""));
    }

    @Test
    public void tubeInterfaceEventFollowsTheFloatingSetting() {
        // With the setting unset the event is Float. After setting it to false the event is
        // ClassicWindow.
        UsageStatsLogger.checkTubeInterface(app);
        assertTrue(lastEvent().contains("\"_eventName\":\"Float\""));
        defaults.edit().putBoolean("use_floating_window", false).commit();
        UsageStatsLogger.checkTubeInterface(app);
        assertTrue(lastEvent().contains("\"_eventName\":\"ClassicWindow\""));
        assertEquals(0, SharedPreferencesUtils.getStatsFloat(app).isfloat);
        defaults.edit().putBoolean("use_floating_window", true).commit();
        // isfloat changes without another check, so getStatsFloat reads the setting on each call.
        assertEquals(1, SharedPreferencesUtils.getStatsFloat(app).isfloat);
    }

    @Test
    public void paramsKeepTheirTypes() {
        // The default passed to getParam picks the type that is read back. assertEquals compares
        // with equals, so 9L must come back as a Long, not an Integer.
        Object[] values = {"text", 7, true, 1.5f, 9L};
        Object[] defaults = {"", 0, false, 0f, 0L};
        for (int i = 0; i < values.length; i++) {
            SharedPreferencesUtils.setParam(app, "key" + i, values[i]);
            assertEquals(values[i], SharedPreferencesUtils.getParam(app, "key" + i, defaults[i]));
        }
    }

    @Test
    public void userIdSetsTheInstallDateOnceAndCleanupWaitsTenMinutes() throws Exception {
        String userId = SharedPreferencesUtils.getUserId();
        long installDate = SharedPreferencesUtils.getStats().installDate;
        // The short sleep ensures that a second call which recomputed the install date would store
        // a different time.
        Thread.sleep(5);
        assertEquals(userId, SharedPreferencesUtils.getUserId());
        assertEquals(installDate, SharedPreferencesUtils.getStats().installDate);

        assertTrue(SharedPreferencesUtils.checkCanCleanup());
        SharedPreferencesUtils.updateCleanupTime();
        assertFalse(SharedPreferencesUtils.checkCanCleanup());
        // Backdating the last cleanup by exactly ten minutes allows cleanup again, so the wait is
        // at most ten minutes.
        SharedPreferencesUtils.setParam(app, "last_cleanup", System.currentTimeMillis() - 10 * 60 * 1000);
        assertTrue(SharedPreferencesUtils.checkCanCleanup());
    }
}
