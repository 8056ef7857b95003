/*
 * Turns the system's close-dialogs broadcast into a Home-key callback. The inner receiver reads
 * its enclosing watcher's listener field at each broadcast, so the callback can be set or replaced
 * after the receiver is registered.
 */
package app.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches CLOSE_SYSTEM_DIALOGS for the Home key. The owner sets listener, creates receiver and
 * registers it.
 */
public final class SystemDialogWatcher {
    public final Context context;
    public HomeKeyCallback listener;
    public DialogReceiver receiver;

    public SystemDialogWatcher(Context context) {
        this.context = context;
    }

    public interface HomeKeyCallback {
        void onHomePressed();
    }

    public class DialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a close-dialogs broadcast whose reason extra is "homekey" counts, and nothing
            // happens while listener is null.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                    && "homekey".equals(intent.getStringExtra("reason")) && listener != null) {
                listener.onHomePressed();
            }
        }
    }
}
