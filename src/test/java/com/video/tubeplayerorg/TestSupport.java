package com.video.tubeplayerorg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;

import com.video.tubeplayerorg.extractor.StreamingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import youtube.YouTubeServer;

/** Points the app at the YouTube stand-in, starts its main screen and waits for its background work. */
public class TestSupport {
    /**
     * Static, so one server serves every test in the run. Port 0 lets the system pick a free port.
     */
    private static YouTubeServer server;

    /** Starts the stand-in once and points the YouTube address setting at it. */
    public static void useStandIn() throws IOException {
        if (server == null) {
            server = new YouTubeServer(0, "stubs/youtube/catalogue.tsv");
        }
        // Rewritten on every call because some tests point the address elsewhere.
        useAddress("http://localhost:" + server.getPort());
    }

    public static void useAddress(String address) {
        Application app = RuntimeEnvironment.getApplication();
        // Facebook's event thread would otherwise wait for ever on the advertising-id service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // commit() writes at once, so the next request already reads the new address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(StreamingService.ADDRESS_KEY, address).commit();
    }

    /** MainActivity after the type was chosen, with its start search shown. */
    public static ActivityController<MainActivity> startMain(boolean floating) throws Exception {
        useStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // A stored tube_type skips the type chooser, and use_floating_window picks the player.
        app.getSharedPreferences("options", Context.MODE_PRIVATE).edit().putString("tube_type", floating ? "floating" : "classic").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_floating_window", floating).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only after the start search has filled the list.
        waitFor(() -> results(main.get()).getListAdapter().getCount() > 0);
        return main;
    }

    public static ListFragment results(MainActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    /** The last intent that started the given service, or null. */
    public static Intent startedService(Class<?> service) {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Scanning from the end returns the latest start of that service.
        for (int i = started.size() - 1; i >= 0; i--) {
            // Intents without a component are skipped.
            if (started.get(i).getComponent() != null
                    && started.get(i).getComponent().getClassName().equals(service.getName())) {
                return started.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The sleep lets background threads finish, and idle() runs what they posted to the main
        // thread.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that turns true at the deadline still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
