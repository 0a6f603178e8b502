/*
 * Walks the favorites flow end to end. Long-pressing a search result adds it, and the menu opens
 * ActivityFavorites. Tapping a row starts the floating player on the favorites playlist, and
 * long-pressing a row removes it. Robolectric records started activities and services instead of
 * running them, so the test builds ActivityFavorites from the captured intent and reads the
 * service intent's extras.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.floater.FolaterService;
import com.video.tubeplayerorg.playlist.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with a null view, passing the position as the row
        // id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void longPressAddsOnceListTapPlaysAndLongPressRemoves() throws Exception {
        MainActivity main = TestSupport.startMain(true).get();
        ListView results = TestSupport.results(main).getListView();
        longPress(results, 1);
        // Pressing the same row twice must still leave exactly one entry, as the count of 1 below
        // checks.
        longPress(results, 1);
        shadowOf(main).clickMenuItem(R.id.action_favorites);

        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityFavorites favorites = Robolectric.buildActivity(ActivityFavorites.class, open).setup().get();
        assertTrue(ActivityFavorites.isActive());
        ListView list = favorites.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Top 10 music videos ever made", ((StreamPreviewInfo) list.getAdapter().getItem(0)).title);

        shadowOf(list).performItemClick(0);
        Intent play = TestSupport.startedService(FolaterService.class);
        assertEquals("favorites", play.getStringExtra("playlist_name"));
        assertEquals("https://www.youtube.com/watch?v=Tp10Video02", play.getStringExtra("VIDEO_URL"));

        // Long press on the favorites list removes the entry instead of adding it.
        longPress(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        // Once the last entry is removed, the default playlist reads back as null rather than as
        // an empty list.
        assertNull(new Playlist().playlist(Playlist.default_pl));
    }
}
