/*
 * Contract for a pull-to-zoom view that exposes its header, zoom and typed root views, applies
 * styled attributes, and reports its header-hiding, parallax, enabled and zooming flags.
 */
package com.video.tubeplayerorg.view.pzv;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    void handleStyledAttributes(TypedArray attrs);

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();

}
