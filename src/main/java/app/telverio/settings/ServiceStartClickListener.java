/*
 * On click, saves the IconCustomizer's icon state as JSON in the ScreenOffAndLockFragment
 * preferences. It then binds the panel's serviceConnection to ScreenOffAndLockService with
 * ServiceRefreshAction, so a ScreenOffAndLockService updates its widget icon. hasMasterSwitch on
 * the panel runs last.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.lock.icon.IconCustomizer;
import app.prefs.ScreenOffAndLockFragment;
import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

import org.json.JSONException;

public final class ServiceStartClickListener implements View.OnClickListener {
    public final FloatingWidgetFragment panel;
    public final IconCustomizer settingsItem;
    public final DetailsActivity activity;

    @Override
    public final void onClick(View view) {
        try {
            Context context = panel.requireContext();
            SharedPreferences sharedPreference = ScreenOffAndLockFragment.getPrefs(context);
            // toJson is evaluated before putString, so a JSONException leaves the preferences
            // unchanged and skips the bind. hasMasterSwitch still runs.
            sharedPreference.edit().putString("efee551eb676629283b77aea80b6b6b2", settingsItem.iconState.toJson()).apply();
            RestartAlarmService.BindingConnection bindingConnection = panel.serviceConnection;
            Context serviceContext = panel.requireContext();
            // The bind comes after the save, and apply() updates the in-memory preferences at
            // once, so the new JSON is already there when the refresh check runs.
            bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceRefreshAction.INSTANCE);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        this.panel.hasMasterSwitch(activity);
    }

    public ServiceStartClickListener(FloatingWidgetFragment panel, IconCustomizer settingsItem, DetailsActivity detailsActivity) {
        this.panel = panel;
        this.settingsItem = settingsItem;
        this.activity = detailsActivity;
    }
}
