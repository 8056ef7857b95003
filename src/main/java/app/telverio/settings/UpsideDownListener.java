/*
 * Checkbox listener that saves the checked state through ListBuilder.putBoolean under a fixed key.
 * It then binds ScreenOffAndLockService with UpsideDownAction so the service refreshes its flip
 * flag. The context and binding helper are captured at construction and reused for every toggle.
 */
package app.telverio.settings;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

import app.common.ListBuilder;
import app.prefs.item.CheckBoxItem;
import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class UpsideDownListener implements CheckBoxItem.CheckListener {
    public final Context context;
    public final RestartAlarmService.BindingConnection serviceHelper;

    @Override
    public final void onChecked(@Nullable CheckBoxItem itemView, boolean checked) {

        ListBuilder.putBoolean(context, "47cba065292944082990d275773e79ef", checked);

        // Binding after the write means the service is prompted only once the new value has been
        // issued.
        serviceHelper.bind(context, ScreenOffAndLockService.class, UpsideDownAction.INSTANCE);
    }

    public UpsideDownListener(Context context, RestartAlarmService.BindingConnection serviceHelper) {
        this.context = context;
        this.serviceHelper = serviceHelper;
    }
}
