package com.video.tubeplayerorg.extractor.stream_info;

import java.util.List;

/**
 * One video's title and the streams it can be played from.
 */
public class StreamInfo {
    public String title;
    /**
     * Field names must match the JSON keys, because Gson maps them by name.
     */
    public List<VideoStream> video_streams;

    public static class VideoStream {
        public String url;
        public String format;
        public String resolution;
    }
}
