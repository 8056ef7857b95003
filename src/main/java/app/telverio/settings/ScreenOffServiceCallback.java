package app.telverio.settings;

import app.service.RestartAlarmService;
import app.service.RestartAlarmService.BindingConnection;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ScreenOffServiceCallback implements BindingConnection.ConnectionCheck {
    public static final ScreenOffServiceCallback INSTANCE = new ScreenOffServiceCallback();

    /**
     * Lets a bound {@link ScreenOffAndLockService} update its motion settings.
     *
     * @param baseService The bound service
     * @return always true
     */
    @Override
    public final boolean accept(RestartAlarmService baseService) {
        // Only ScreenOffAndLockService reacts; any other bound RestartAlarmService is left
        // untouched.
        if (baseService instanceof ScreenOffAndLockService) {
            ((ScreenOffAndLockService) baseService).updateMotionFlag();
        }
        // Returns true whether or not the service type matched.
        return true;
    }
}
