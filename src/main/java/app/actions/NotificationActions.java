package app.actions;

import android.content.Context;

import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;

/**
 * The two lock actions that MessagingActivity runs for a notification: the action locks with the
 * admin lock, the alternate action with the smart lock.
 */
public final class NotificationActions {

    public static void executeAction(Context context) {
        context.startActivity(SoftScreenLock.Job.createIntent(context).setAction("Job.ADMIN_LOCK"));
    }

    public static void executeAlternateAction(Context context) {
        context.startActivity(SoftScreenLock.Job.createIntent(context).setAction("Job.SMART_LOCK"));
    }
}
