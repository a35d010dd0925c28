package com.zenriro.sfcti.android.ui.compat;

import android.view.View;

/**
 * Listener for {@link DrawerLayout}.
 */
public interface DrawerLayout$DrawerListener {

    /** The offset runs from 0 (closed) to 1 (fully open). */
    void onDrawerSlide(View drawerView, float slideOffset);

    /** The drawer has settled fully open. */
    void onDrawerOpened(View drawerView);

    /** The drawer has settled fully closed. */
    void onDrawerClosed(View drawerView);

    /** 0 idle, 1 dragging, 2 settling, as in ViewDragHelper. */
    void onDrawerStateChanged(int newState);
}
