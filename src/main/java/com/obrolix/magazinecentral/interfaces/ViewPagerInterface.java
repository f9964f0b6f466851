/*
 * Callbacks that toggle paging and pinch, report the zoom value and thumbnail page taps, and
 * signal single taps.
 */
package com.obrolix.magazinecentral.interfaces;

import android.view.View;

public interface ViewPagerInterface {
    void disable();

    void enable();

    void enablePinch(View view);

    void updateZoomValue(float zoomVal);

    void thumbTapped(int pageNo);

    void onSingleTapConfirmed();
}
