package com.video.tubeplayerorg.view.kbv;

import android.graphics.RectF;

/**
 * One move of the view's window over the drawable: from a source rect to a destination rect
 * over a duration in milliseconds.
 */
public class Transition {

    public final RectF srcRect;
    public final RectF dstRect;
    public final long duration;

    public Transition(RectF srcRect, RectF dstRect, long duration) {
        // The rects are stored as passed, not copied, so later changes by the caller show here.
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.duration = duration;
    }
}
