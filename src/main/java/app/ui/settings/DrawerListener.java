/*
 * Drawer touch callback that hands each intercepted MotionEvent to a TutorialOverlay.
 */
package app.ui.settings;

import android.view.MotionEvent;

import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.widget.IGDrawerLayout;

import app.clock.view.TutorialOverlay;

/**
 * Hands the drawer's touches to the tutorial overlay while it is shown.
 */
public class DrawerListener implements IGDrawerLayout.DrawerCallback {
    public final MainActivity activity;
    public final TutorialOverlay controller;

    public DrawerListener(MainActivity activity, TutorialOverlay controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public boolean onIntercept(MotionEvent event) {
        controller.handleTouch(event);
        // Returns true for every event, whatever handleTouch does with it.
        return true;
    }
}
