/*
 * Persists a checkbox's new state and then asks the restart-alarm binding helper to bind
 * ScreenOffAndLockService. It hands the helper a shared callback that calls updateTouchFlag on the
 * bound service when it is that type.
 */
package app.telverio.settings;

import android.content.Context;

import app.common.ListBuilder;
import app.prefs.item.CheckBoxItem;
import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceToggleListener implements CheckBoxItem.CheckListener {
    private final Context appContext;
    private final RestartAlarmService.BindingConnection serviceStarter;

    @Override
    public final void onChecked(CheckBoxItem checkBoxItem, boolean checked) {
        // The state is stored before the bind is requested, so the write is always issued ahead of
        // any callback the bind triggers.
        ListBuilder.putBoolean(this.appContext, "ea7b6f8b4e547cf7643b87a30ee8836f", checked);
        this.serviceStarter.bind(this.appContext, ScreenOffAndLockService.class, ServiceRestartCallback.INSTANCE);
    }

    public ServiceToggleListener(Context context, RestartAlarmService.BindingConnection bindingConnection) {
        this.appContext = context;
        this.serviceStarter = bindingConnection;
    }

    /**
     * A stateless callback kept as one shared instance, so every toggle passes the same object to
     * bind.
     */
    private static final class ServiceRestartCallback implements RestartAlarmService.BindingConnection.ConnectionCheck {
        private static final ServiceRestartCallback INSTANCE = new ServiceRestartCallback();

        private ServiceRestartCallback() {
        }

        @Override
        public final boolean accept(RestartAlarmService baseService) {
            if (baseService instanceof ScreenOffAndLockService) {
                ((ScreenOffAndLockService) baseService).updateTouchFlag();
                return true;
            }
            // Returns true whether or not the service matched, so the result never depends on the
            // service type.
            return true;
        }
    }
}
