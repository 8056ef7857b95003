/*
 * TutorialOverlay callback that holds a MainActivity and its IGDrawerLayout. It overrides no
 * methods, so it only carries these two references.
 */
package app.ui.settings;

import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.widget.IGDrawerLayout;

import app.clock.view.TutorialOverlay;

public class DrawerLayoutListener implements TutorialOverlay.Callback {
    public final MainActivity activity;
    public final IGDrawerLayout layout;

    public DrawerLayoutListener(MainActivity activity, IGDrawerLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }
}
