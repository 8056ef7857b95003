/*
 * Responds to a checkbox by saving its state and enabling or disabling the related seek bar to
 * match. It then binds to ScreenOffAndLockService so that the service reloads its flip cover
 * settings.
 */
package app.telverio.settings;

import android.content.Context;

import app.common.ListBuilder;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.SeekBarItem;
import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ScreenOffToggleListener implements CheckBoxItem.CheckListener {
    public final Context context;
    public final SeekBarItem switchView;
    public final RestartAlarmService.BindingConnection connection;

    /**
     * Shared, stateless callback for the bind. It calls loadFlipCoverSettings only when the bound
     * service is a ScreenOffAndLockService, and it returns true in every case.
     */
    public static final class ServiceCallbackHolder implements RestartAlarmService.BindingConnection.ConnectionCheck {
        public static final ServiceCallbackHolder INSTANCE = new ServiceCallbackHolder();

        @Override
        public final boolean accept(RestartAlarmService restartAlarmService) {
            if (restartAlarmService instanceof ScreenOffAndLockService) {
                ((ScreenOffAndLockService) restartAlarmService).loadFlipCoverSettings();
            }
            return true;
        }
    }

    @Override
    public final void onChecked(CheckBoxItem checkBoxItem, boolean checked) {
        ListBuilder.putBoolean(this.context, "7072cebe7f1fe827179c783c6d408e99", checked);
        // The seek bar can be used only while the box is checked.
        this.switchView.setEnabled(checked);
        // Lets the running service reload its settings
        this.connection.bind(this.context, ScreenOffAndLockService.class, ServiceCallbackHolder.INSTANCE);
    }

    public ScreenOffToggleListener(Context context, SeekBarItem seekBarItem, RestartAlarmService.BindingConnection bindingConnection) {
        this.context = context;
        this.switchView = seekBarItem;
        this.connection = bindingConnection;
    }
}
