package com.video.tubeplayerorg.extractor.stream_info;

/**
 * What a result list shows of one video, and where to watch it.
 */
public class StreamPreviewInfo {
    /**
     * Field names must match the JSON keys of search items, because Gson maps them by name.
     */
    public String id;
    public String title;
    public String uploader;
    /**
     * In seconds.
     */
    public int duration;
    public String webpage_url;
}
