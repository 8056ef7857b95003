/*
 * A stateless singleton check that, given a bound service, makes a ScreenOffAndLockService reload
 * its motion settings and accepts every service by returning true.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ScreenOffServiceAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ScreenOffServiceAction INSTANCE = new ScreenOffServiceAction();

    @Override
    public final boolean accept(RestartAlarmService baseService) {
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).loadMotionSettings();
        }

        return true;
    }

}
