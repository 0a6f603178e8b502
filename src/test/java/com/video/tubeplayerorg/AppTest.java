/*
 * Checks that App.onCreate ran under Robolectric and that a silently handled exception travels
 * through ACRA to AcraReportSender's log line. instrumentedPackages loads ACRA's classes into
 * Robolectric's sandbox. The test takes the SenderService intent that ACRA started, runs that
 * service by hand and then waits for the message in the log.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** ACRA ignores a second init in one process, so this test has a sandbox, a process, of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.acra")
public class AppTest {

    @Test
    public void appStartsAndCrashReportReachesTheSender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App stores itself in onCreate, which Robolectric runs before the test method.
        assertSame(app, App.getInstance());

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("test crash"));
        Intent sending = TestSupport.startedService(SenderService.class);
        // Robolectric records started services without running them, so the service is built and
        // given its start command here.
        Robolectric.buildService(SenderService.class, sending).create().startCommand(0, 1);
        // Waits for a log entry under AcraReportSender's tag that contains the exception's
        // message.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AcraReportSender").stream()
                .anyMatch(log -> log.msg.contains("test crash")));
    }
}
