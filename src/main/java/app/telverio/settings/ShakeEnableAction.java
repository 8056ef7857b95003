/*
 * Service callback used when the shake master switch changes. For a ScreenOffAndLockService it
 * calls updateTouchHelper, and it returns true for any service. The static initializer builds the
 * single shared INSTANCE.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ShakeEnableAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ShakeEnableAction INSTANCE;

    @Override
    public final boolean accept(RestartAlarmService baseService) {
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).updateTouchHelper();
        }

        return true;
    }

    static {
        ShakeEnableAction instance = new ShakeEnableAction();
        INSTANCE = instance;
    }
}
