/*
 * Stateless check passed to BindingConnection.bind. It asks a ScreenOffAndLockService to update
 * its widget icon.
 */
package app.telverio.settings;

import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceRefreshAction implements RestartAlarmService.BindingConnection.ConnectionCheck {

    public static final ServiceRefreshAction INSTANCE = new ServiceRefreshAction();

    @Override
    public final boolean accept(RestartAlarmService service) {
        if (service instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) service).updateWidgetIcon();
        }
        // True is returned for any service, including ones that are not a ScreenOffAndLockService.
        return true;
    }
}
