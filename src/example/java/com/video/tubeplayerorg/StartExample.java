/*
 * Drives the app end to end inside Robolectric. A local YouTubeServer answers the HTTP calls
 * because the address preference is pointed at its port. MainActivity, TypeChooseActivity and a
 * second MainActivity are then built in the order the app starts them. Progress is seen through
 * the shared changed flag, set by an observer on the search list's adapter, and through mainBG's
 * visibility; runUntil pumps the main looper until either moves. After the optional search, the
 * menu, result rows and no-connection flag are printed, and the decor view is drawn into a PNG.
 */
package com.video.tubeplayerorg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.video.tubeplayerorg.extractor.StreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import youtube.YouTubeServer;

/**
 * Starts the app in its host here, Robolectric, as a user would: the YouTube stand-in serves the
 * searches, MainActivity is launched on fresh preferences, "Floating" is picked in the type
 * chooser, the query given as -Dquery (if any) is typed into the search box, and then what the
 * screen shows is printed and a screenshot is written to target/screenshot.png.
 * Run it with: mvn -q test -Dtest=StartExample [-Dquery="piano music"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartExample {
    /**
     * The application Robolectric built for this test; its shadow records started activities and
     * takes the list of unbindable actions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the adapter observer whenever results arrive, and cleared before a typed search so
     * the wait after it does not end at once on the earlier load.
     */
    private boolean changed = false;

    /**
     * Waits at most about 500 × 20 ms, ten seconds, and stops early once the adapter changed or
     * the no-connection background is shown. Either way the caller goes on, so a timeout shows up
     * as zero results rather than as a failure.
     */
    private void runUntil(View background) throws InterruptedException {
        for (int i = 0; i < 500 && !changed && background.getVisibility() != View.VISIBLE; i++) {
            // The sleep gives the worker threads time for their HTTP call; idle then runs the
            // runOnUiThread posts they queued on the paused main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back for the preference.
        YouTubeServer youtube = new YouTubeServer(0, "stubs/youtube/catalogue.tsv");
        // Marks the advertising-id service action as one that can't be bound, so a bind attempt
        // fails instead of waiting on a service Robolectric doesn't have.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // commit writes synchronously, so the address is stored before MainActivity is built and
        // its first search reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(StreamingService.ADDRESS_KEY, "http://localhost:" + youtube.getPort()).commit();

        // This first launch only starts the type chooser, whose intent is then taken from the
        // shadow's queue of started activities.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        TypeChooseActivity choose = Robolectric.buildActivity(TypeChooseActivity.class, chooser).setup().get();
        System.out.println("Type chooser: " + ((TextView) choose.findViewById(R.id.tv_btn_floating)).getText()
                + " | " + ((TextView) choose.findViewById(R.id.tv_btn_classic)).getText() + " -> picking Floating");
        // Clicking Floating starts MainActivity again; that second intent is the one built into
        // the activity under test.
        choose.findViewById(R.id.tv_btn_floating).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The results list of the search fragment; its adapter is the one the observer watches.
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.search_fragment)).getListView();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed = true;
            }
        });
        View background = main.findViewById(R.id.mainBG);
        runUntil(background);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        // Empty when -Dquery isn't given, which skips the typing step.
        String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            System.out.println("Typing into the search box: " + query);
            // Index 3 takes the search item to be the fourth entry of the toolbar menu.
            SearchView searchView = (SearchView) menu.getItem(3).getActionView();
            // Expands the view so its text field exists and takes input.
            searchView.setIconified(false);
            TextView box = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            box.setText(query);
            changed = false;
            // The IME search action fires onQueryTextSubmit, as a keyboard's search key would.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            runUntil(background);
        }

        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Toolbar: " + toolbar.getTitle() + " | menu: " + items);
        System.out.println("Results: " + list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row each time, so rows exist even
        // though the list hasn't laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + " - " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        System.out.println("mainBG (no connection) shown: " + (background.getVisibility() == View.VISIBLE));

        View screen = main.getWindow().getDecorView();
        // Width and height are those of the laid-out window, which the w400dp-h700dp qualifier
        // sets.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        youtube.stop();
    }
}
