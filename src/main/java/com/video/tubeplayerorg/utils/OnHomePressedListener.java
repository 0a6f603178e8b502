/*
 * Callback for short and long presses of the home button.
 */
package com.video.tubeplayerorg.utils;

public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();

}
