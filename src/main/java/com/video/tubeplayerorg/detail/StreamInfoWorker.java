/*
 * A single shared instance runs each lookup on a new thread and keeps any thrown exception as the
 * result. The result is posted to the main thread, where deliver sorts it into one of six listener
 * callbacks. The listener is a single field on the singleton, so each caller replaces the previous
 * one. Whichever listener is set when a result arrives receives it, even for lookups started
 * earlier.
 */
package com.video.tubeplayerorg.detail;

import android.app.Activity;
import android.util.Log;

import com.video.tubeplayerorg.R;
import com.video.tubeplayerorg.extractor.HttpStatusException;
import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.extractor.stream_info.StreamInfo;

import java.io.IOException;

/**
 * Fetches one video's stream info off the main thread and hands it, or the kind of failure, to
 * the listener on the main thread.
 */
public class StreamInfoWorker {

    public interface OnStreamInfoReceivedListener {
        void onReceive(StreamInfo info);

        void onError(int messageId);

        void onReCaptchaException();

        void onBlockedByGemaError();

        void onContentErrorWithMessage(int messageId);

        void onContentError();
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final StreamInfoWorker instance = new StreamInfoWorker();

    /**
     * Read when the result is delivered, not when search starts, so it has to be set before the
     * result reaches the main thread.
     */
    private OnStreamInfoReceivedListener onStreamInfoReceivedListener = null;

    public static StreamInfoWorker getInstance() {
        return instance;
    }

    public void setOnStreamInfoReceivedListener(OnStreamInfoReceivedListener listener) {
        onStreamInfoReceivedListener = listener;
    }

    public void search(final int serviceId, final String url, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds either a StreamInfo or the thrown exception, so one value crosses to the
                // main thread.
                Object answer;
                try {
                    answer = TubeMate.getService(serviceId).getStreamInfo(activity, url);
                } catch (Exception e) {
                    Log.d("StreamInfoWorker", "stream info failed", e);
                    answer = e;
                }
                // Copied into a final local because the anonymous Runnable can only capture final
                // or effectively final variables.
                final Object result = answer;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    /**
     * HTTP 404 means the video is unknown, 429 that the service wants a captcha solved, 451 that
     * the video is blocked here; any other answer that isn't stream info can't be read.
     */
    private void deliver(Object result) {
        OnStreamInfoReceivedListener listener = onStreamInfoReceivedListener;
        // 0 marks a result that is not an HTTP status error, so the checks below can tell a plain
        // IOException apart from one that carries a status.
        int status = result instanceof HttpStatusException ? ((HttpStatusException) result).status : 0;
        if (result instanceof StreamInfo) {
            listener.onReceive((StreamInfo) result);
        } else if (status == 404) {
            listener.onContentErrorWithMessage(R.string.content_not_available);
        } else if (status == 429) {
            listener.onReCaptchaException();
        } else if (status == 451) {
            listener.onBlockedByGemaError();
        } else if (result instanceof IOException && status == 0) {
            listener.onError(R.string.network_error);
        } else {
            listener.onContentError();
        }
    }
}
