/*
 * Service callback used by UpsideDownListener: when the bound service is a ScreenOffAndLockService
 * it calls updateFlipCoverFlag, and it returns true for any service. The static initializer
 * creates its one shared instance.
 */
package app.telverio.settings;

import org.jetbrains.annotations.NotNull;

import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class UpsideDownAction implements RestartAlarmService.BindingConnection.ConnectionCheck {
    public static final UpsideDownAction INSTANCE;

    @Override
    public final boolean accept(@NotNull RestartAlarmService baseService) {
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).updateFlipCoverFlag();
        }

        return true;
    }

    static {
        UpsideDownAction instance = new UpsideDownAction();
        INSTANCE = instance;
    }
}
