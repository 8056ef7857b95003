/*
 * Binding check passed when the overlay permission is granted. A bound ScreenOffAndLockService
 * updates its floating widget, and accept returns true in every case.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceRestartOnGrant implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ServiceRestartOnGrant INSTANCE = new ServiceRestartOnGrant();

    @Override
    public final boolean accept(RestartAlarmService restartAlarmService) {
        if (restartAlarmService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) restartAlarmService).updateFloatingWidget();
        }
        return true;
    }
}
