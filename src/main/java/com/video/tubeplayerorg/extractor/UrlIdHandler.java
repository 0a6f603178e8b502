package com.video.tubeplayerorg.extractor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Knows YouTube's watch URLs, such as https://www.youtube.com/watch?v=ID, and the video id in them.
 */
public class UrlIdHandler {

    /**
     * Group 3 is the id, made of letters, digits, underscores and hyphens. v may follow other
     * parameters: "watch?t=10&v=ab_1" gives "ab_1". Only the start is anchored.
     */
    private static final Pattern WATCH_URL =
            Pattern.compile("^https?://(www\\.|m\\.)?youtube\\.com/watch\\?(.*&)?v=([\\w-]+)");

    public boolean acceptUrl(String url) {
        // Each call makes its own Matcher, since Matchers hold state and Patterns don't.
        return WATCH_URL.matcher(url).find();
    }

    /**
     * Returns null for a URL that acceptUrl refuses.
     */
    public String getVideoId(String url) {
        Matcher matcher = WATCH_URL.matcher(url);
        return matcher.find() ? matcher.group(3) : null;
    }
}
