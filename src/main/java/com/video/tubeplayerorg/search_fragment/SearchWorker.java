/*
 * A shared instance starts a new thread for each search and posts either the page of results or
 * the exception back with runOnUiThread. There, the one registered listener receives it. Searches
 * are neither cancelled nor ordered, so when two overlap, the one that finishes last is delivered
 * last.
 */
package com.video.tubeplayerorg.search_fragment;

import android.app.Activity;
import android.util.Log;

import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;

import java.util.List;

/**
 * Runs each search off the main thread and hands its result, or its failure, to the result
 * listener on the main thread.
 */
public class SearchWorker {

    public interface SearchWorkerResultListener {
        void onResult(List<StreamPreviewInfo> result);

        void onError(Exception e);
    }

    private static final SearchWorker instance = new SearchWorker();

    /**
     * Read when each result is posted, so it must be set by then.
     */
    private SearchWorkerResultListener searchWorkerResultListener = null;

    public static SearchWorker getInstance() {
        return instance;
    }

    public void setSearchWorkerResultListener(SearchWorkerResultListener listener) {
        searchWorkerResultListener = listener;
    }

    public void search(final int serviceId, final String query, final int page, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<StreamPreviewInfo> result =
                            TubeMate.getService(serviceId).search(activity, query, page);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchWorkerResultListener.onResult(result);
                        }
                    });
                } catch (final Exception e) {
                    // The catch covers any exception, including a bad service id or JSON that
                    // can't be read, so a failing search still ends in onError.
                    Log.d("SearchWorker", "search failed", e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchWorkerResultListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
