package com.video.tubeplayerorg.view.kbv;

import android.graphics.RectF;

/**
 * Selects a new transition to cycle through
 */
public interface TransitionGenerator {
    /**
     * Get the next transition to cycle through
     *
     * @return The next {@link Transition}
     */
    public Transition generateNextTransition(RectF drawableRect, RectF viewRect);

}
