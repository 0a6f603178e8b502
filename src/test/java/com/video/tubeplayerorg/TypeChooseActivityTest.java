/*
 * Verifies the first-run chooser. MainActivity with no stored type opens TypeChooseActivity. Each
 * button stores its type under "options" and the matching use_floating_window value, starts
 * MainActivity and finishes. The floating choice is also checked through Facebook SDK app-event
 * logging, which reaches the log only after debug mode and APP_EVENTS logging are switched on.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TypeChooseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh chooser for each button, clicks it and asserts the shared outcome:
     * MainActivity started and the chooser finishing.
     */
    private TypeChooseActivity choose(int button) {
        TypeChooseActivity chooser = Robolectric.buildActivity(TypeChooseActivity.class).setup().get();
        chooser.findViewById(button).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        return chooser;
    }

    @Test
    public void firstLaunchOpensTheChooserAndEachButtonStoresItsType() throws Exception {
        // Only the address is set, not the type, so MainActivity treats this as a first launch.
        TestSupport.useStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TypeChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        choose(R.id.tv_btn_floating);
        assertEquals("floating", app.getSharedPreferences("options", Context.MODE_PRIVATE).getString("tube_type", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_floating_window", false));
        // The floating choice logs an app event named Float.
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("\"_eventName\":\"Float\"")));

        // Choosing classic afterwards overwrites both stored values.
        choose(R.id.tv_btn_classic);
        assertEquals("classic", app.getSharedPreferences("options", Context.MODE_PRIVATE).getString("tube_type", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_floating_window", true));
    }
}
