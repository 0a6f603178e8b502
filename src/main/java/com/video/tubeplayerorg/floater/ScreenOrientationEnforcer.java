/*
 * Adds one View to the window manager in start and removes it in stop. The started flag makes both
 * calls idempotent, so repeated calls neither add the view twice nor remove one that isn't
 * attached.
 */
package com.video.tubeplayerorg.floater;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the screen in landscape while started, through the zero-size window that
 * FolaterService.generateLayout describes.
 */
public class ScreenOrientationEnforcer {

    private final View view;
    private final WindowManager windowManager;
    /**
     * Guards addView and removeView, which throw for a view that is added twice or removed when
     * not attached.
     */
    private boolean started = false;

    public ScreenOrientationEnforcer(Context context) {
        view = new View(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void start() {
        if (!started) {
            windowManager.addView(view, FolaterService.generateLayout());
            started = true;
        }
    }

    public void stop() {
        if (started) {
            windowManager.removeView(view);
            started = false;
        }
    }
}
