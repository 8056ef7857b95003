/*
 * Responds to the feature switch by saving its checked state in the ScreenOffAndLockFragment
 * preferences. It then shows the lock notification when the switch turns on and cancels it when it
 * turns off, using the NotificationPanel's context each time.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.prefs.ScreenOffAndLockFragment;
import app.ui.settings.FeatureSwitchPanel;

public class MasterSwitchListener implements FeatureSwitchPanel.CheckedListener {
    public final NotificationPanel fragment;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        SharedPreferences   sharedPreference = ScreenOffAndLockFragment.getPrefs(this.fragment.getContext());
        // The flag is written first, then the notification is shown or cancelled to match it.
        sharedPreference.edit().putBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", checked).apply();
        Context context = this.fragment.getContext();
        if (checked) {
            NotificationPanel.showLockNotification(context);
        } else {
            NotificationPanel.cancelLockNotification(context);
        }
    }

    public MasterSwitchListener(NotificationPanel notificationPanel) {
        this.fragment = notificationPanel;
    }
}
