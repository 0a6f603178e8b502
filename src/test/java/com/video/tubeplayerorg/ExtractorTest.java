/*
 * Drives the YouTube search and stream-info workers through their listener callbacks, and checks
 * the URL id handler. Requests go to either the local server started by TestSupport.useStandIn or
 * a throwaway HTTP server. Each helper clears the shared answers list and installs a listener on
 * the worker singleton that appends one string per callback. It then starts the request and pumps
 * the main looper through TestSupport.waitFor until a terminal entry appears. Both helpers reuse
 * the same list and singleton workers, so calls must run one at a time.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.video.tubeplayerorg.detail.StreamInfoWorker;
import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.extractor.UrlIdHandler;
import com.video.tubeplayerorg.extractor.stream_info.StreamInfo;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.search_fragment.SearchWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {
    /**
     * A real activity is needed because both workers take a context, and the error callbacks turn
     * message ids into text through getString.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The same service index selects YouTube in both workers and indexes TubeMate.getServices() in
     * the URL test.
     */
    private final int youtube = TubeMate.getIdOfService("Youtube");
    /**
     * Written from the listener callbacks and cleared at the start of each helper, so entries from
     * the previous request cannot satisfy the next wait.
     */
    private final List<String> answers = new ArrayList<>();

    private List<String> search(String query, int page) throws Exception {
        answers.clear();
        SearchWorker.getInstance().setSearchWorkerResultListener(new SearchWorker.SearchWorkerResultListener() {
            @Override
            public void onResult(List<StreamPreviewInfo> result) {
                // Each result becomes "id url". The trailing "done" marks completion, so a query
                // with no matches still returns ["done"].
                for (StreamPreviewInfo item : result) {
                    answers.add(item.id + " " + item.webpage_url);
                }
                answers.add("done");
            }

            @Override
            public void onError(Exception e) {
                answers.add("error");
            }
        });
        SearchWorker.getInstance().search(youtube, query, page, activity);
        // Waits for a final "done" or "error" rather than for any entry, so the returned list
        // holds the whole page.
        TestSupport.waitFor(() -> !answers.isEmpty() && answers.get(answers.size() - 1).matches("done|error"));
        // Returns a copy because the next call clears answers.
        return new ArrayList<>(answers);
    }

    private String streamInfo(String url) throws Exception {
        answers.clear();
        StreamInfoWorker.getInstance().setOnStreamInfoReceivedListener(new StreamInfoWorker.OnStreamInfoReceivedListener() {
            @Override
            public void onReceive(StreamInfo info) {
                // Only the first video stream is reported, as "url format resolution".
                StreamInfo.VideoStream stream = info.video_streams.get(0);
                answers.add(stream.url + " " + stream.format + " " + stream.resolution);
            }

            @Override
            public void onError(int messageId) {
                answers.add("error " + activity.getString(messageId));
            }

            @Override
            public void onReCaptchaException() {
                answers.add("recaptcha");
            }

            @Override
            public void onBlockedByGemaError() {
                answers.add("blocked");
            }

            @Override
            public void onContentErrorWithMessage(int messageId) {
                answers.add("content error " + activity.getString(messageId));
            }

            @Override
            public void onContentError() {
                answers.add("content error");
            }
        });
        StreamInfoWorker.getInstance().search(youtube, url, activity);
        // Any single callback ends the wait, and only the first answer is returned.
        TestSupport.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void searchFindsTheMatchingVideosPageByPage() throws Exception {
        TestSupport.useStandIn();
        assertEquals(Arrays.asList("Tp10Hits001 https://www.youtube.com/watch?v=Tp10Hits001",
                "Tp10Video02 https://www.youtube.com/watch?v=Tp10Video02",
                "Tp10Fest004 https://www.youtube.com/watch?v=Tp10Fest004", "done"), search("Top 10 music ", 0));
        // Page 1 of the same query returns only the match left over from page 0.
        assertEquals(Arrays.asList("Tp10Live007 https://www.youtube.com/watch?v=Tp10Live007", "done"), search("Top 10 music ", 1));
        assertEquals(Arrays.asList("done"), search("top 10 cooking", 0));
        // Nothing is expected to listen on port 1, so the search ends in onError.
        TestSupport.useAddress("http://localhost:1");
        assertEquals(Arrays.asList("error"), search("music", 0));
    }

    @Test
    public void streamInfoAndEachFailureReachTheirCallbacks() throws Exception {
        TestSupport.useStandIn();
        assertEquals("https://media.example.com/Tp10Fest004.webm webm 720p",
                streamInfo("https://www.youtube.com/watch?v=Tp10Fest004"));
        assertEquals("content error This video is not available",
                streamInfo("https://www.youtube.com/watch?v=NoSuchVideo"));

        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() below.
        HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0);
        failing.createContext("/streams", exchange -> {
            // The first two characters of the query are dropped, and the rest picks the response.
            // "junk" gets status 200 with a non-JSON body, and any other value is parsed as the
            // status, so watch?v=429 is answered with 429.
            String answer = exchange.getRequestURI().getQuery().substring(2);
            byte[] body = "not json".getBytes();
            exchange.sendResponseHeaders(answer.equals("junk") ? 200 : Integer.parseInt(answer), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        TestSupport.useAddress("http://localhost:" + failing.getAddress().getPort());
        // Status 429 reaches onReCaptchaException, 451 reaches onBlockedByGemaError, and a 200
        // with an unparseable body reaches onContentError.
        assertEquals("recaptcha", streamInfo("https://www.youtube.com/watch?v=429"));
        assertEquals("blocked", streamInfo("https://www.youtube.com/watch?v=451"));
        assertEquals("content error", streamInfo("https://www.youtube.com/watch?v=junk"));
        failing.stop(0);
        // With the server stopped, the same good id now ends in onError with the network-error
        // message.
        assertEquals("error Network error", streamInfo("https://www.youtube.com/watch?v=Tp10Fest004"));
    }

    @Test
    public void urlIdHandlerTakesOnlyWatchUrls() {
        // getServices() is indexed by the same id the workers use.
        UrlIdHandler handler = TubeMate.getServices()[youtube].getUrlIdHandlerInstance();
        assertTrue(handler.acceptUrl("https://www.youtube.com/watch?v=Tp10Hits001"));
        // The id is found on the m. host even when v is not the first query parameter.
        assertEquals("Tp10Hits001", handler.getVideoId("https://m.youtube.com/watch?feature=share&v=Tp10Hits001"));
        assertFalse(handler.acceptUrl("https://vimeo.com/watch?v=Tp10Hits001"));
    }
}
