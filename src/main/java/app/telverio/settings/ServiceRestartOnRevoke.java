/*
 * Binding check passed when the floating-widget switch is turned off. A bound
 * ScreenOffAndLockService updates its floating widget, and accept returns true in every case.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceRestartOnRevoke implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ServiceRestartOnRevoke INSTANCE = new ServiceRestartOnRevoke();

    @Override
    public final boolean accept(RestartAlarmService restartAlarmService) {
        if (restartAlarmService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) restartAlarmService).updateFloatingWidget();
        }
        return true;
    }
}
