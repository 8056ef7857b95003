package app.ui.settings;

import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.widget.IGDrawerLayout;

import app.clock.view.TutorialOverlay;

/**
 * Keeps the activity and tutorial overlay for drawer callbacks. It declares no methods of its own.
 */
public class DrawerListener implements IGDrawerLayout.DrawerCallback {
    public final MainActivity activity;
    public final TutorialOverlay controller;

    public DrawerListener(MainActivity activity, TutorialOverlay controller) {
        this.activity = activity;
        this.controller = controller;
    }
}
