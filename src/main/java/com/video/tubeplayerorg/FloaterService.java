/*
 * Plays the video at the URL in the STREAM_URL extra in two overlay windows stacked at screen
 * center: a translucent background layout and a VideoView over it. Each start command resets the
 * saved position, removes windows left by a previous start, then builds and adds new ones;
 * onDestroy removes them too. Tapping the video toggles pause and resume, saving the position at
 * pause and seeking back to it on resume. Dragging the background changes the offsets of both
 * windows' LayoutParams, so they move together.
 */
package com.video.tubeplayerorg;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class FloaterService extends Service {


    public static final String STREAM_URL= "stream_url";
    public static final String START_POSITION= "start_position";

    private Button btn_stop;
    private LinearLayout ll;
    private VideoView vv;
    private ProgressBar progressBar;
    private WindowManager wm;
    /**
     * Playback offset in milliseconds, saved when a tap pauses the video and restored by the next
     * tap; reset on each start command.
     */
    private int position;
    private MediaController mediaController;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        position = -2000;


        // Back key presses are swallowed by returning true instead of reaching MediaController's
        // own handling; every other key passes through to the normal dispatch.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                if (keyCode ==  KeyEvent.KEYCODE_BACK) {
                    return(true);
                }
                else {
                    return super.dispatchKeyEvent(event);
                }
            }

        };
        // wm must be assigned before removeWindows runs, since that method uses it to remove the
        // old views.
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A later start replaces the windows of the one before.
        removeWindows();
        ll = new LinearLayout(this);
        // The VideoView swallows Back the same way, so Back does not reach its default handling.
        vv = new VideoView(this){
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
                int keyCode = event.getKeyCode();
                if (keyCode ==  KeyEvent.KEYCODE_BACK) {
                    return(true);
                }
                else {
                    return super.dispatchKeyEvent(event);
                }
            }
        };

        // Any exception from reading or parsing the URL is printed and setup continues, so the
        // windows are still added even without a playable video.
        try {
            vv.setMediaController(mediaController);
            String url = intent.getStringExtra(STREAM_URL);
            Uri video = Uri.parse(url);
            vv.setVideoURI(video);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vv.requestFocus();
        btn_stop = new Button(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(36,36);

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(320,160);
        ll.setBackgroundColor(Color.argb(80,200,200,200));
        ll.setLayoutParams(ll_params);


        // Both windows get the same 320 by 160 size, center gravity and zero offset, so the video
        // sits exactly over the background; TYPE_PHONE places them above other apps and
        // FLAG_NOT_FOCUSABLE keeps them from taking key focus.
        final WindowManager.LayoutParams parametrs = new WindowManager.LayoutParams(320,160, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
        parametrs.x = 0;
        parametrs.y = 0;
        parametrs.gravity = Gravity.CENTER;

        final WindowManager.LayoutParams vv_parametrs = new WindowManager.LayoutParams(320,160, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
        vv_parametrs.x = 0;
        vv_parametrs.y = 0;
        vv_parametrs.gravity = Gravity.CENTER;

        // Added in this order, the video window lies above the background window.
        wm.addView(ll,parametrs);
        wm.addView(vv,vv_parametrs);

        vv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles, so one tap gives one pause or resume; returning false
                // leaves the event unconsumed.
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                // Pausing shows the controller for 100000 ms and saves the current position; the
                // other branch hides the controller and seeks to that saved position before
                // starting.
                if(vv.isPlaying() == true){
                    vv.pause();
                    mediaController.show(100000);
                    position = vv.getCurrentPosition();

                }else{
                    mediaController.hide();
                    vv.seekTo(position);
                    vv.start();
                }
                return false;
            }
        });

        // Dragging the background layout moves the floating window.
        ll.setOnTouchListener(new View.OnTouchListener() {
            // This is the same LayoutParams object passed to addView for ll, so each moved offset
            // stays in it between gestures.
            private WindowManager.LayoutParams updateParametrs = parametrs;

            float touchedX, touchedY;

           int x,y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // On press, remember the window offset and the raw screen point; each move
                        // sets offset to start offset plus finger travel, e.g. start x 0, press at
                        // raw x 100, move to 160 gives x 60.
                        x = updateParametrs.x;
                        y = updateParametrs.y;
                        touchedX = event.getRawX();
                        touchedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateParametrs.x = (int)(x + (event.getRawX()- touchedX));
                        updateParametrs.y = (int)(y + (event.getRawY()- touchedY));
                        // The video window follows the background window.
                        wm.updateViewLayout(ll,updateParametrs);
                        vv_parametrs.x = updateParametrs.x;
                        vv_parametrs.y = updateParametrs.y;
                        wm.updateViewLayout(vv,vv_parametrs);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // START_NOT_STICKY: after the system kills the process, the service is not recreated
        // unless start requests are still pending.
        return START_NOT_STICKY;
    }

    private void showUi(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeWindows();
    }

    /**
     * ll is only non-null after a start has built the windows; both views are removed together.
     */
    private void removeWindows() {
        if (ll != null) {
            wm.removeView(ll);
            wm.removeView(vv);
        }
    }

}
