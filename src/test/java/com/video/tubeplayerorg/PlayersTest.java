/*
 * Checks both players through the windows they add to the window manager. One is the floating
 * FolaterService, started from a tapped result in floating mode; the other is the classic
 * FloaterService, started in classic mode. Windows are found in Robolectric's window-manager
 * record by view class, and touches and key events are dispatched straight to them. The looper is
 * pumped until the VideoView's URI names the expected media file. Each test builds its service
 * from the intent the main screen recorded, then runs create and the start command itself.
 */
package com.video.tubeplayerorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.video.tubeplayerorg.floater.FolaterService;
import com.video.tubeplayerorg.receivers.ScreenReciever;
import com.video.tubeplayerorg.view.MyLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> windows() {
        // Robolectric's window manager shadow keeps the views currently added to it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private View window(Class<?> type) {
        for (View window : windows()) {
            // Matches the class itself or a direct subclass, so the app's own LinearLayout and
            // VideoView subclasses are found. The first match wins, and null means no such window.
            if (window.getClass() == type || window.getClass().getSuperclass() == type) {
                return window;
            }
        }
        return null;
    }

    private View overlay() {
        return window(MyLinearLayout.class);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at y 100 with equal down and event times; only x varies between
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    private static void tap(View view) {
        // Down and up at the same point, so the view sees a tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_UP, 100);
    }

    private static int width(View window) {
        // Sizes are read from the window layout params, which the window manager holds, not from
        // the measured view.
        return ((WindowManager.LayoutParams) window.getLayoutParams()).width;
    }

    private static void waitForVideo(VideoView video, String file) throws InterruptedException {
        // Polls until the player was handed the media host URL plus the expected file name.
        TestSupport.waitFor(() -> ("https://media.example.com/" + file).equals(shadowOf(video).getVideoURIString()));
    }

    /** Taps a search result in floating mode and starts the service it asks for. */
    private FolaterService tapResult(int position, String file) throws Exception {
        MainActivity activity = TestSupport.startMain(true).get();
        // The item click only records the service start, so the service is built from that intent
        // below.
        shadowOf(TestSupport.results(activity).getListView()).performItemClick(position);
        Intent start = TestSupport.startedService(FolaterService.class);
        // Running create and then startCommand with start id 1 is what adds the overlay window.
        FolaterService service = Robolectric.buildService(FolaterService.class, start).create().startCommand(0, 1).get();
        waitForVideo(overlay().findViewById(R.id.my_float_vv), file);
        return service;
    }

    @Test
    public void floatingPlayerPlaysTheTappedResultAndMovesThroughTheResults() throws Exception {
        tapResult(1, "Tp10Video02.mp4");
        assertTrue(app.getSharedPreferences("last_query", Context.MODE_PRIVATE).getBoolean("float", false));
        View overlay = overlay();
        VideoView video = overlay.findViewById(R.id.my_float_vv);
        // From result 1 the right button goes to 2, then wraps to 0 because repeat starts on; the
        // left button at 0 stays at 0.
        overlay.findViewById(R.id.my_btn_right).performClick();
        waitForVideo(video, "Tp10Fest004.webm");
        overlay.findViewById(R.id.my_btn_right).performClick();
        waitForVideo(video, "Tp10Hits001.mp4");
        overlay.findViewById(R.id.my_btn_left).performClick();
        waitForVideo(video, "Tp10Hits001.mp4");

        View repeat = overlay.findViewById(R.id.my_btn_repeat);
        // Repeat starts on, shown by p_repeat_2. One click turns it off, swaps the icon and stores
        // false under "repeat".
        assertEquals(R.drawable.p_repeat_2, shadowOf(repeat.getBackground()).getCreatedFromResId());
        repeat.performClick();
        assertEquals(R.drawable.p_repeat, shadowOf(repeat.getBackground()).getCreatedFromResId());
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("repeat", true));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatIsOnAndTimesAreFormatted() throws Exception {
        FolaterService service = tapResult(0, "Tp10Hits001.mp4");
        // With three results and repeat on, next from the last index wraps to 0, but previous from
        // 0 stays at 0.
        assertEquals(1, service.next_video(0));
        assertEquals(0, service.next_video(2));
        assertEquals(1, service.prev_video(2));
        assertEquals(0, service.prev_video(0));
        // With repeat off, next from the last index returns -1, meaning there is nothing further
        // to play.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("repeat", false).commit();
        assertEquals(-1, service.next_video(2));

        // Under an hour the time reads mm:ss, so 125 seconds is 02:05. 3725 seconds is 1 h 2 min 5
        // s and gains the hour field.
        assertEquals("02:05", service.sec_to_time(125));
        assertEquals("01:02:05", service.sec_to_time(3725));
    }

    @Test
    public void floatingWindowExpandsCollapsesGoesFullScreenAndBackAndHomeCollapseIt() throws Exception {
        tapResult(0, "Tp10Hits001.mp4");
        View overlay = overlay();
        int small = width(overlay);
        // A tap on the overlay expands it, and the collapse button restores the small width
        // measured first.
        tap(overlay);
        assertTrue(width(overlay) > small);
        overlay.findViewById(R.id.my_btn_collapse).performClick();
        assertEquals(small, width(overlay));

        int windows = windows().size();
        // Full screen adds one window and widens the overlay to the longer screen side.
        overlay.findViewById(R.id.my_btn_exp).performClick();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(Math.max(screen.widthPixels, screen.heightPixels), width(overlay));
        assertEquals(windows + 1, windows().size());
        // Back needs both down and up. It restores the small width, removes the extra window and
        // sends exactly one back_pressed broadcast.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(small, width(overlay));
        assertEquals(windows, windows().size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "back_pressed".equals(intent.getAction())).count());

        // After expanding again, a close-system-dialogs broadcast with reason homekey collapses
        // the overlay the same way.
        tap(overlay);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(small, width(overlay));
    }

    @Test
    public void floatingPlayerControlsPlaybackPausesOnScreenOffAndCloses() throws Exception {
        FolaterService service = tapResult(0, "Tp10Hits001.mp4");
        View overlay = overlay();
        VideoView video = overlay.findViewById(R.id.my_float_vv);
        View play = overlay.findViewById(R.id.my_btn_play);
        overlay.findViewById(R.id.my_btn_pause).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        SeekBar seekBar = overlay.findViewById(R.id.my_seek_bar);
        // A large max so the millisecond positions used below fit on the bar.
        seekBar.setMax(4000000);
        play.performClick();
        assertTrue(video.isPlaying());
        video.seekTo(30000);
        // The bar follows playback on the looper, so one second of looper time lets it pick up the
        // seek to 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30000, seekBar.getProgress());

        seekBar.setProgress(3725000);
        // The time label is the first child of the bar's parent; 3725000 ms reads as 01:02:05.
        assertEquals("01:02:05", ((TextView) ((ViewGroup) seekBar.getParent()).getChildAt(0)).getText());
        // A change marked as from the user moves the video to that position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        assertEquals(65000, video.getCurrentPosition());

        // Screen-off pauses playback and brings the play button back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Cleared so that the next two checks see only the activities started by the buttons.
        shadowOf(app).clearNextStartedActivities();
        overlay.findViewById(R.id.my_btn_search).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        overlay.findViewById(R.id.my_btn_playlist).performClick();
        assertEquals(ActivityFavorites.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Close clears the float flag, removes the overlay, stops the service and unregisters the
        // screen receiver.
        overlay.findViewById(R.id.my_btn_close).performClick();
        assertFalse(app.getSharedPreferences("last_query", Context.MODE_PRIVATE).getBoolean("float", true));
        assertNull(overlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.broadcastReceiver instanceof ScreenReciever));
    }

    @Test
    public void classicPlayerPlaysTheResolvedStreamTogglesOnTapAndIsDragged() throws Exception {
        MainActivity activity = TestSupport.startMain(false).get();
        shadowOf(TestSupport.results(activity).getListView()).performItemClick(2);
        // In classic mode the service starts only after the result's stream is fetched, so the
        // intent is polled for.
        TestSupport.waitFor(() -> TestSupport.startedService(FloaterService.class) != null);
        ServiceController<FloaterService> service = Robolectric.buildService(FloaterService.class,
                TestSupport.startedService(FloaterService.class)).create().startCommand(0, 1);
        VideoView video = (VideoView) window(VideoView.class);
        assertEquals("https://media.example.com/Tp10Fest004.webm", shadowOf(video).getVideoURIString());
        // Each tap on the video toggles between playing and paused.
        tap(video);
        assertTrue(video.isPlaying());
        tap(video);
        assertFalse(video.isPlaying());

        // A 60-pixel horizontal drag on the LinearLayout window moves both it and the video window
        // by the same x offset.
        View background = window(LinearLayout.class);
        touch(background, MotionEvent.ACTION_DOWN, 100);
        touch(background, MotionEvent.ACTION_MOVE, 160);
        assertEquals(60, ((WindowManager.LayoutParams) background.getLayoutParams()).x);
        assertEquals(60, ((WindowManager.LayoutParams) video.getLayoutParams()).x);

        int count = windows().size();
        // A second start command adds no windows, and destroy removes two windows.
        service.startCommand(0, 2);
        assertEquals(count, windows().size());
        service.destroy();
        assertEquals(count - 2, windows().size());
    }
}
