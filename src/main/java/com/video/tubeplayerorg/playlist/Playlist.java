/*
 * Keeps named lists of StreamPreviewInfo entries on disk through CacheJson, and each filename
 * selects one stored list. Every operation reloads the list from the cache, works on it in memory
 * and, when it edits, writes the whole list back. The only state kept between calls is the public
 * playlist field, which each method overwrites with the last list it loaded. add_to inserts at the
 * front and skips ids already present, while add_to_playlist appends at the end without checking
 * for duplicates.
 */
package com.video.tubeplayerorg.playlist;

import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.utils.CacheJson;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

    public static String playlist_main = "main";
    public static String playlist_video_result = "video_result";

    public static String default_pl = "favorites";

    /**
     * Holds the list most recently loaded by delete_from, add_to_playlist, get_video_byWebUrl or
     * chk_in; add_to runs chk_in, so it overwrites this field too.
     */
    public List<StreamPreviewInfo> playlist = null;
    public CacheJson json;

    public Playlist() {
        json = new CacheJson();
    }

    /**
     * A list that is missing or stored empty does not count, since getFromJson already turns an
     * empty stored list into null.
     */
    public boolean is_playlist(String filename) {
        List<StreamPreviewInfo> playlist = playlist(filename);

        return playlist != null && playlist.size() > 0;
    }

    /**
     * Returns null when nothing readable is stored under filename.
     */
    public List<StreamPreviewInfo> playlist(String filename) {
        return json.getPlCache(filename);
    }

    /**
     * Removes only the first entry whose id matches and then saves the list even if nothing
     * matched; for example, ids [a, b, a] with id a saves [b, a].
     */
    public List<StreamPreviewInfo> delete_from(String id, String filename) {

        playlist = playlist(filename);

        for (int i = 0; i < playlist.size(); i++) {
            StreamPreviewInfo tmp = playlist.get(i);

            if (id.equals(tmp.id)) {
                playlist.remove(i);
                break;
            }
        }

        json.setCache(playlist, filename);

        return playlist;
    }

    public void new_playlist(List<StreamPreviewInfo> playlist, String filename) {
        json.setCache(playlist, filename);
    }

    /**
     * chk_in and addToCacheSPInfo each read the file, and the returned list is a third read after
     * the write; a new entry lands at index 0.
     */
    public List<StreamPreviewInfo> add_to(StreamPreviewInfo data, String filename) {
        if (!chk_in(data.id, filename)) {
            json.addToCacheSPInfo(data, filename);
        }

        return json.getPlCache(filename);
    }

    /**
     * Appends add_main in its own order after the existing entries, keeping duplicates, and then
     * rewrites the whole file through new_playlist.
     */
    public void add_to_playlist(List<StreamPreviewInfo> add_main, String filename) {
        playlist = playlist(filename);

        if (playlist == null) {
            playlist = new ArrayList<>();
        }

        for (int i = 0; i < add_main.size(); i++) {
            playlist.add(add_main.get(i));
        }

        new_playlist(playlist, filename);
    }

    /**
     * Returns the index of the first entry whose webpage_url equals the argument, or -1 when
     * nothing matches or no list is stored.
     */
    public int get_video_byWebUrl(String webpage_url, String filename) {

        playlist = playlist(filename);

        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                StreamPreviewInfo tmp = playlist.get(i);

                if (webpage_url.equals(tmp.webpage_url)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Runs the same linear scan as get_video_byWebUrl, but by id, and gives false for a missing
     * list.
     */
    public Boolean chk_in(String id, String filename) {
        playlist = playlist(filename);

        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                StreamPreviewInfo tmp = playlist.get(i);

                if (id.equals(tmp.id)) {
                    return true;
                }
            }
        }

        return false;
    }
}
