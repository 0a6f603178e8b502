/*
 * Package-private callback interface whose single method signals that an animation has ended.
 */
package com.video.tubeplayerorg.view.cpb;

interface OnAnimationEndListener {

    void onAnimationEnd();

}
