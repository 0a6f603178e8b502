/*
 * Exercises MainActivity against the local YouTube server: the start search, typed queries saved
 * to "last_query", and the background shown on failure. It also covers menu navigation with the
 * storage-permission gate for downloads, the settings switch that restarts the screen, the drawer,
 * the back key and the ads timer. Most tests begin with TestSupport.startMain, which stores
 * floating or classic mode and waits until the first search fills the list. Started activities are
 * read from Robolectric's record, so follow-up screens are built from the captured intents.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.video.tubeplayerorg.download.DownloadActivity;
import com.video.tubeplayerorg.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String row(ListView list, int position) {
        // Inflates the row from the adapter with no recycled view and returns "title / uploader"
        // from the two standard text fields.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + " / "
                + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void startSearchShowsTitlesAndUploaders() throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        ListView list = TestSupport.results(activity).getListView();
        // The start search yields three rows, and once results exist the background view is gone.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Top 10 music hits of the year / Chart Weekly", row(list, 0));
        assertEquals("Top 10 music festivals to visit / Travel Beats", row(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.mainBG).getVisibility());
    }

    @Test
    public void typedQuerySearchesAndIsSaved() throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search view is the action view of the fourth toolbar menu item; passing true submits
        // the query.
        SearchView searchView = (SearchView) toolbar.getMenu().getItem(3).getActionView();
        searchView.setQuery("guitar", true);
        ListAdapter adapter = TestSupport.results(activity).getListAdapter();
        // The search finishes in the background, so the looper is pumped until the adapter shows
        // the single match.
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        assertEquals("Guitar lesson for beginners / String School", row(TestSupport.results(activity).getListView(), 0));
        assertEquals("guitar", app.getSharedPreferences("last_query", Context.MODE_PRIVATE).getString("query", null));
    }

    @Test
    public void failedSearchShowsTheBackground() throws Exception {
        // startMain is not used here because it waits for results, which never arrive with no
        // server on port 1.
        TestSupport.useAddress("http://localhost:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View background = activity.findViewById(R.id.mainBG);
        TestSupport.waitFor(() -> background.getVisibility() == View.VISIBLE);
    }

    @Test
    public void menuOpensEachScreenAndDownloadsWaitForStorage() throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorites));
        assertEquals(ActivityFavorites.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without the storage permission the click returns false, and a permission request is
        // started instead of the downloads screen.
        assertFalse(shadowOf(activity).clickMenuItem(R.id.action_show_downloads));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same item returns true and starts DownloadActivity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_show_downloads));
        Intent downloads = shadowOf(activity).getNextStartedActivity();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // A file created in the public downloads folder before DownloadActivity is built appears
        // by name as its first list entry.
        assertTrue(new File(folder, "clip.mp4").createNewFile());
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class, downloads).setup().get();
        assertEquals("clip.mp4", list.getListAdapter().getItem(0));
    }

    @Test
    public void settingsSwitchRebuildsTheMainScreen() throws Exception {
        // Classic mode, so that turning the switch on below is a real change from false to true.
        ActivityController<MainActivity> main = TestSupport.startMain(false);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action_settings));
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        // Paused so that resume below runs the resume path, where the changed preference is
        // noticed.
        main.pause();

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        SwitchPreference floating = (SwitchPreference) screen.findPreference("use_floating_window");
        floating.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_floating_window", false));

        main.resume();
        // On resume the activity finishes itself and starts a fresh MainActivity.
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemOpensItsStoreLinkAndBackGoesToBackground() throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Called directly rather than through a click, so the drawer has to close on its own
        // afterwards.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_FloatTube));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.apptwo", store.getDataString());
        // One second of looper time runs the delayed close; a final idle settles it after the last
        // animation frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, back is consumed and moves the task to the background.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void adsAreDueAfter120SecondsAndNeverWhileFloating() throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        SharedPreferences lastQuery = app.getSharedPreferences("last_query", Context.MODE_PRIVATE);
        // ads_timer is stored in seconds. 119 seconds ago is not yet due and 122 seconds ago is,
        // consistent with the 120-second rule in the test name.
        long now = System.currentTimeMillis() / 1000;
        lastQuery.edit().putLong("ads_timer", now - 119).commit();
        assertFalse(activity.isAdstime());
        lastQuery.edit().putLong("ads_timer", now - 122).commit();
        assertTrue(activity.isAdstime());
        // The "float" flag in the same preferences suppresses ads even when the timer is due.
        lastQuery.edit().putBoolean("float", true).commit();
        assertFalse(activity.isAdstime());
    }
}
