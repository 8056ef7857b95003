/*
 * Runs the connection check that RestartAlarmService.BindingConnection calls with a service.
 * accept casts the service to ScreenOffAndLockService and calls the refresh chosen by actionIndex.
 * Any other service type is left untouched. Each index from 0 to 8 returns true whether or not the
 * service matched. Nine shared instances are built when the class loads, and named aliases map
 * settings changes onto them, with some names sharing one instance.
 */
package unnamed;

import app.prefs.ScreenOffAndLockFragment;
import app.lib.core.screen.lock.prefs.widget.FloatingWidget;
import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

/* Runs one of several ScreenOffAndLockService updates, chosen by actionIndex. */
public final class ServiceActionHandler implements RestartAlarmService.BindingConnection.ConnectionCheck {
    @Override
    public final boolean accept(RestartAlarmService service) {
        switch (actionIndex) {
            case 0:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).updateMotionHelper();
                }
                return true;
            case 1:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).loadMotionSettings();
                }
                return true;
            case 2:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).updateMotionFlag();
                }
                return true;
            // Indexes 3 and 4 run the same flip-cover update, and no alias below points at either.
            case 3:
            case 4:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).updateFlipCover();
                    return true;
                }
                return true;
            case 5:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).applyWidgetLandscapeVisibility();
                    return true;
                }
                return true;
            case 6:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).applyWidgetSize();
                    return true;
                }
                return true;
            case 7:
                if (service instanceof ScreenOffAndLockService) {
                    ScreenOffAndLockService lockService = (ScreenOffAndLockService) service;
                    FloatingWidget controller = lockService.floatingWidget;
                    // If the service has no floating widget, the preference is not read and
                    // nothing changes.
                    if (controller != null) {
                        // The dock side is read from the service context's preferences and
                        // defaults to 0. That value matches neither branch below, so the widget
                        // keeps its x position.
                        int side = ScreenOffAndLockFragment.getPrefs(lockService.context).getInt("113176a704c41548bbff39da0ac9c1fb", 0);
                        controller.dockSide = side;
                        // side 1 moves the widget to x = 0, side 2 to the far edge; other values keep its x
                        if (side == 1) {
                            controller.lp.x = 0;
                        } else if (side == 2) {
                            // Puts the icon against the far edge. With a screen width of 1080 and iconSize
                            // 120, x becomes 960.
                            controller.lp.x = controller.screenWidth() - controller.iconSize;
                        }
                        // Pushes the changed layout params to the window manager so the overlay
                        // moves now. The dock side is stored on the controller even when x is left
                        // unchanged.
                        controller.wm.updateViewLayout(controller.overlayView, controller.lp);
                    }
                }
                return true;
            case 8:
                if (service instanceof ScreenOffAndLockService) {
                    ((ScreenOffAndLockService) service).loadWidgetEnabled();
                    return true;
                }
                return true;
            default:
                // An actionIndex outside 0 to 8 throws a NullPointerException.
                throw null;
        }
    }

    /**
     * One instance per index is created at class initialisation, so every alias below refers to
     * one of these.
     */
    public static final ServiceActionHandler ACTION_0 = new ServiceActionHandler(0);
    public static final ServiceActionHandler ACTION_1 = new ServiceActionHandler(1);
    public static final ServiceActionHandler ACTION_2 = new ServiceActionHandler(2);
    public static final ServiceActionHandler ACTION_3 = new ServiceActionHandler(3);
    public static final ServiceActionHandler ACTION_4 = new ServiceActionHandler(4);
    public static final ServiceActionHandler ACTION_5 = new ServiceActionHandler(5);
    public static final ServiceActionHandler ACTION_6 = new ServiceActionHandler(6);
    public static final ServiceActionHandler ACTION_7 = new ServiceActionHandler(7);
    public static final ServiceActionHandler ACTION_8 = new ServiceActionHandler(8);
    /**
     * ON_LOCK_CHANGED and ON_WAKEUP_CHANGED are the same object as ACTION_0, so both run the
     * motion-helper update.
     */
    public static final ServiceActionHandler ON_LOCK_CHANGED = ACTION_0;
    public static final ServiceActionHandler ON_WAKEUP_CHANGED = ACTION_0;
    public static final ServiceActionHandler ON_SWIPE_COUNT_CHANGED = ACTION_1;
    public static final ServiceActionHandler HIDE_IN_LANDSCAPE_CHANGED = ACTION_5;
    public static final ServiceActionHandler SIZE_CHANGED = ACTION_6;
    public static final ServiceActionHandler PLACEMENT_CHANGED = ACTION_7;
    public static final ServiceActionHandler POSITION_CHANGED = ACTION_8;

    /**
     * Fixed at construction. It selects the branch that accept takes and is only valid from 0 to
     * 8.
     */
    public final int actionIndex;

    public ServiceActionHandler(int actionIndex) {
        this.actionIndex = actionIndex;
    }
}
