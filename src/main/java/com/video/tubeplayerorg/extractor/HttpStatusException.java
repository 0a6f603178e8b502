package com.video.tubeplayerorg.extractor;

import java.io.IOException;

/**
 * The service answered, but with an HTTP status other than 200.
 */
public class HttpStatusException extends IOException {

    /**
     * For example 404. StreamingService.get never throws this for 200.
     */
    public final int status;

    public HttpStatusException(int status, String url) {
        super("HTTP " + status + " from " + url);
        this.status = status;
    }
}
