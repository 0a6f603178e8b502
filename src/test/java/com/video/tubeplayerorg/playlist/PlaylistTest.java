/*
 * Tests the playlist store and its cache through their public calls. Several steps build a fresh
 * Playlist to check that a stored list is read back from storage and is not only held in one
 * object's memory. The tests expect newest entries first, duplicates skipped on add, removal by id
 * and an empty list to count as no playlist.
 */
package com.video.tubeplayerorg.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.utils.CacheObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The page URL is built from the id, so get_video_byWebUrl can find the same entry by URL.
     */
    private static StreamPreviewInfo video(String id) {
        StreamPreviewInfo video = new StreamPreviewInfo();
        video.id = id;
        video.title = "Video " + id;
        video.webpage_url = "https://www.youtube.com/watch?v=" + id;
        return video;
    }

    /**
     * Each entry becomes "id:title", so the assertions also check that titles survive storage.
     */
    private static List<String> ids(List<StreamPreviewInfo> playlist) {
        List<String> ids = new ArrayList<>();
        for (StreamPreviewInfo video : playlist) {
            ids.add(video.id + ":" + video.title);
        }
        return ids;
    }

    @Test
    public void addToPutsNewVideosFirstAndSkipsDuplicates() {
        Playlist playlist = new Playlist();
        playlist.add_to(video("a"), "list");
        playlist.add_to(video("b"), "list");
        // Adding a, then b, gives [b, a]; adding a again leaves the returned list unchanged.
        assertEquals(Arrays.asList("b:Video b", "a:Video a"), ids(playlist.add_to(video("a"), "list")));
    }

    @Test
    public void storedPlaylistIsFoundReplacedAndReadBackAfterARestart() {
        // The stored list keeps the duplicate a ([a, b, a]), so b sits at index 1 and delete_from
        // removes only the first a, leaving [b, a].
        new Playlist().new_playlist(Arrays.asList(video("a"), video("b"), video("a")), "list");
        Playlist restarted = new Playlist();
        assertEquals(1, restarted.get_video_byWebUrl("https://www.youtube.com/watch?v=b", "list"));
        assertEquals(-1, restarted.get_video_byWebUrl("https://www.youtube.com/watch?v=c", "list"));
        assertEquals(Arrays.asList("b:Video b", "a:Video a"), ids(restarted.delete_from("a", "list")));
        assertEquals(Arrays.asList("b:Video b", "a:Video a"), ids(new Playlist().playlist("list")));

        // Storing an empty list is expected to clear the playlist: a fresh reader then gets null
        // and is_playlist is false.
        restarted.new_playlist(new ArrayList<StreamPreviewInfo>(), "list");
        assertNull(new Playlist().playlist("list"));
        assertFalse(new Playlist().is_playlist("list"));
    }

    @Test
    public void cacheReadsBackOnlyStrings() {
        CacheObj cache = new CacheObj();
        cache.set_filename("list");
        // A string round-trips, but a list saved in the same cache reads back as null.
        cache.saveObject("[]");
        assertEquals("[]", cache.getObject());
        cache.saveObject(new ArrayList<>(Arrays.asList("a")));
        assertNull(cache.getObject());
    }
}
