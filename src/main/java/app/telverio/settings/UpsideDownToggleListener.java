package app.telverio.settings;

import android.content.Context;

import app.common.ListBuilder;
import app.prefs.item.CheckBoxItem;
import app.service.RestartAlarmService.BindingConnection;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class UpsideDownToggleListener implements CheckBoxItem.CheckListener {
    public final Context context;
    public final BindingConnection serviceManager;

    /**
     * Called when a {@link CheckBoxItem} is toggled by the user. Stores the new state and
     * lets a running {@link ScreenOffAndLockService} pick it up.
     *
     * @param checkBoxItem The checkbox item
     * @param checked      The checked state
     */
    @Override
    public final void onChecked(CheckBoxItem checkBoxItem, boolean checked) {
        // Persists the new checked state first so the service reads the updated value when the
        // bind below reaches it.
        ListBuilder.putBoolean(context, "d3c79fb1c73a381b7768d3c2c9e21f07", checked);
        // The callback is a shared singleton, so every toggle reuses the same handler instead of
        // allocating a new one.
        serviceManager.bind(context, ScreenOffAndLockService.class, ScreenOffServiceCallback.INSTANCE);
    }

    public UpsideDownToggleListener(Context context, BindingConnection serviceManager) {
        this.context = context;
        this.serviceManager = serviceManager;
    }
}
