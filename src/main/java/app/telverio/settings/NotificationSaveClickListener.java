/*
 * Saves the IconCustomizer's icon state as JSON in the "ScreenLockNotification_PREFS" file, keyed
 * by the panel's jobName. It re-shows the lock notification if the activity's feature switch is
 * on, then calls hasMasterSwitch on the panel with the activity.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.lock.icon.IconCustomizer;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

import org.json.JSONException;

public class NotificationSaveClickListener implements View.OnClickListener {
    public final NotificationPanel fragment;
    public final IconCustomizer item;
    public final DetailsActivity activity;

    @Override
    public void onClick(View view) {
        try {
            Context context = fragment.getContext();
            String jobName = fragment.jobName;
            Context appContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("ScreenLockNotification_PREFS", Context.MODE_PRIVATE);
            // toJson runs before putString, so if it throws nothing is saved and the notification
            // is not refreshed. hasMasterSwitch still runs.
            sharedPreferences.edit().putString(jobName, this.item.iconState.toJson()).apply();
            // With the switch off the state is saved, but no notification is shown.
            if (this.activity.activityToolbar.featureSwitch.isChecked()) {
                NotificationPanel.showLockNotification(this.fragment.getContext());
            }
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        this.fragment.hasMasterSwitch(this.activity);
    }

    public NotificationSaveClickListener(NotificationPanel notificationPanel, IconCustomizer iconCustomizer, DetailsActivity detailsActivity) {
        this.fragment = notificationPanel;
        this.item = iconCustomizer;
        this.activity = detailsActivity;
    }
}
