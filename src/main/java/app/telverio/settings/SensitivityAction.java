/*
 * Stateless callback run against a bound service: when the service is a ScreenOffAndLockService it
 * re-applies the widget alpha, and it returns true in every case. The static initializer builds
 * the one shared INSTANCE.
 */
package app.telverio.settings;

import org.jetbrains.annotations.NotNull;

import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class SensitivityAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final SensitivityAction INSTANCE;

    @Override
    public final boolean accept(@NotNull RestartAlarmService baseService) {
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).applyWidgetAlpha();
        }

        return true;
    }

    static {
        SensitivityAction instance = new SensitivityAction();
        INSTANCE = instance;
    }
}
