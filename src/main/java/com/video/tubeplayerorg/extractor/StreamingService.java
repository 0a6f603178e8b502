package com.video.tubeplayerorg.extractor;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.video.tubeplayerorg.extractor.stream_info.StreamInfo;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Searches YouTube and fetches a video's stream info over HTTP, as JSON. YouTube's address is the
 * default preference "youtube_address".
 */
public class StreamingService {

    /**
     * Key in the default shared preferences.
     */
    public static final String ADDRESS_KEY = "youtube_address";
    /**
     * Paths are appended directly, so an address must not end in a slash.
     */
    public static final String DEFAULT_ADDRESS = "https://www.youtube.com";

    private final String serviceName;
    private final UrlIdHandler urlIdHandler = new UrlIdHandler();
    private final Gson gson = new Gson();

    public StreamingService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public UrlIdHandler getUrlIdHandlerInstance() {
        return urlIdHandler;
    }

    /**
     * One page of the videos that match the query; page 0 is the first.
     */
    public List<StreamPreviewInfo> search(Context context, String query, int page) throws IOException {
        // The query is form-encoded, so "piano music" with page 0 gives
        // "/search?q=piano+music&page=0".
        String path = "/search?q=" + URLEncoder.encode(query, "UTF-8") + "&page=" + page;
        // Gson leaves fields missing from the JSON null, so an answer without "items" returns
        // null.
        return get(context, path, SearchResult.class).items;
    }

    /**
     * The streams of the video that a watch URL names.
     */
    public StreamInfo getStreamInfo(Context context, String url) throws IOException {
        // A URL that isn't a watch URL gives a null id. encode then throws NullPointerException,
        // which StreamInfoWorker reports as a content error.
        String id = urlIdHandler.getVideoId(url);
        return get(context, "/streams?v=" + URLEncoder.encode(id, "UTF-8"), StreamInfo.class);
    }

    /**
     * Throws HttpStatusException for an answer other than 200, and Gson's JsonParseException for
     * one that isn't this JSON.
     */
    private <T> T get(Context context, String path, Class<T> type) throws IOException {
        // Read on every request, so a changed address applies to the next call.
        String address = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(ADDRESS_KEY, DEFAULT_ADDRESS);
        URL url = new URL(address + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode opens the connection. A failed connection throws a plain IOException
            // here, not HttpStatusException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(connection.getResponseCode(), url.toString());
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            // fromJson reads the body before the finally block disconnects. An empty body gives
            // null.
            return gson.fromJson(reader, type);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Only "items" is read from a search answer. Other fields are ignored.
     */
    private static class SearchResult {
        List<StreamPreviewInfo> items;
    }
}
