/*
 * Service callback passed to bind when a shake calibration run finishes. For a
 * ScreenOffAndLockService it calls loadTouchSettings, and it returns true for any service. One
 * shared instance comes from the static initializer.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ShakeDisableAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ShakeDisableAction INSTANCE;

    @Override
    public final boolean accept(RestartAlarmService baseService) {
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).loadTouchSettings();
        }

        return true;
    }

    static {
        ShakeDisableAction instance = new ShakeDisableAction();
        INSTANCE = instance;
    }
}
