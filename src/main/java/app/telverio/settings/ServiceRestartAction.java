/*
 * Binding check passed by DelayChangeListener. When the bound service is a
 * ScreenOffAndLockService, it reloads its flip-cover settings; accept returns true for any
 * service.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceRestartAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final ServiceRestartAction INSTANCE = new ServiceRestartAction();

    @Override
    public final boolean accept(RestartAlarmService restartAlarmService) {
        if (restartAlarmService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) restartAlarmService).loadFlipCoverSettings();
        }
        return true;
    }
}
