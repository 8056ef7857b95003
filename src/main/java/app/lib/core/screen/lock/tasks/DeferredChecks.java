package app.lib.core.screen.lock.tasks;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.libs.global.IGAppPermission;

import app.prefs.PrefsStore;
import app.prefs.ScreenOffAndLockFragment;
import app.telverio.settings.NotificationPanel;
import app.util2.ScreenUtils;

/**
 * Checks run a little after an unlock, which put right what a lock or a change of permissions can
 * leave behind.
 */
public final class DeferredChecks {
    public final Context context;

    public DeferredChecks(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The service runs. */
    public void checkServices() {
        if (!ScreenUtils.isServiceRunning(context, ScreenOffAndLockService.class)) {
            ScreenOffAndLockService.launchService(context);
        }
    }

    /** The stored smart-lock and floating-widget flags follow the permissions they need. */
    public void checkPermissions() {
        ScreenOffAndLockFragment.getPrefs(context).edit()
                .putBoolean("e4dc1175e5cc3bc977325607cf4337b9", IGAppPermission.hasPermission(context, Manifest.permission.WRITE_SETTINGS)).apply();
        if (PrefsStore.isFloatingWidgetEnabled(context) && !IGAppPermission.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            PrefsStore.setFloatingWidgetEnabled(context, false);
        }
    }

    /** A screen timeout that a smart lock set to zero is given back. */
    public void checkSettings() {
        ScreenUtils.restoreScreenTimeout();
    }

    /** The lock notification shows exactly when it is switched on. */
    public void checkComponents() {
        SharedPreferences prefs = ScreenOffAndLockFragment.getPrefs(context);
        if (prefs.getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false)) {
            NotificationPanel.showLockNotification(context);
        } else {
            NotificationPanel.cancelLockNotification(context);
        }
    }
}
