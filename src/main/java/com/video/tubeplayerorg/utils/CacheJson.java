/*
 * Turns playlists of StreamPreviewInfo to and from a two-level JSON form and stores them through
 * CacheObj under a filename key. Each item is serialized to its own JSON string, and the outer
 * JSON is an array of those strings; that single String is what CacheObj writes. Reading undoes
 * both steps, so a stored file must hold this form to load.
 */
package com.video.tubeplayerorg.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheJson {

    /**
     * Reads, prepends and rewrites the whole file, so the newest entry sits at index 0; duplicates
     * are not checked here.
     */
    public void addToCacheSPInfo(StreamPreviewInfo data, String filename) {

        List<StreamPreviewInfo> playlist_loc = getPlCache(filename);

        if (playlist_loc == null) {
            playlist_loc = new ArrayList<>();
        }

        playlist_loc.add(0, data);

        String json = playlistToJson(playlist_loc);

        CacheObj co = new CacheObj();
        co.set_filename(filename);
        co.saveObject(json);
    }

    public List<StreamPreviewInfo> getPlCache(String filename) {
        String json;
        CacheObj co = new CacheObj();
        co.set_filename(filename);
        // getObject yields null when the file is missing or unreadable, and getFromJson then
        // returns null.
        json = (String) co.getObject();

        return getFromJson(json);
    }

    public List<StreamPreviewInfo> getPListJson(String json) {
        Gson gson = new Gson();
        List<StreamPreviewInfo> tmp2 = gson.fromJson(json, List.class);

        if(tmp2 == null){
            Log.d("MyDebug", "getFromJson is NULL ");
        }

        return tmp2;
    }

    /**
     * Example: two items give a JSON array of two strings, each a JSON object written as text; an
     * empty list gives an empty array.
     */
    public String playlistToJson(List<StreamPreviewInfo> playlist) {
        List<String> tmp = new ArrayList<>();
        Gson gson = new Gson();

        for (StreamPreviewInfo item : playlist) {
            String json = gson.toJson(item, StreamPreviewInfo.class);

            tmp.add(json);
        }

        return gson.toJson(tmp, List.class);
    }

    public void setCache(List<StreamPreviewInfo> playlist, String filename) {
        String json = playlistToJson(playlist);

        CacheObj co = new CacheObj();
        co.set_filename(filename);
        co.saveObject(json);
    }

    /**
     * Items that fail to parse are logged and dropped, so one bad entry does not lose the rest.
     * Null or empty input, or a list whose items all failed, returns null rather than an empty
     * list.
     */
    public List<StreamPreviewInfo> getFromJson(String json) {
        List<StreamPreviewInfo> playlist = null;

        if(json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            List<String> tmp2 = gson.fromJson(json, List.class);
            playlist = new ArrayList<>();

            // The raw List.class parse yields strings here because playlistToJson stored each item
            // as a JSON string.
            for (String item : tmp2) {
                try {
                    StreamPreviewInfo customObject = gson.fromJson(item, StreamPreviewInfo.class);

                    playlist.add(customObject);
                } catch (Exception e) {
                    Log.d("MyError", e.getMessage());
                }
            }


            Log.d("MyDebug", "getFromJson is " + playlist.size());

            if (playlist == null || playlist.size() <= 0) {
                Log.d("MyDebug", "getFromJson is NULL ");

                playlist = null;
            }
        }


        return playlist;
    }
}
