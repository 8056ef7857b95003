/*
 * Shares one screen on/off receiver among any number of listeners through a lazily created
 * instance. register makes the system registration when the first listener arrives, and unregister
 * drops it after the last one leaves; both are synchronized, so the list and the registration stay
 * in step. Each broadcast goes to every listener in the copy-on-write list, which may change while
 * a broadcast is being handled.
 */
package app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the screen turns on or off. It is registered with the system while it
 * has listeners.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public static ScreenStateReceiver instance;
    public final Context context;
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ScreenStateReceiver(Context context) {
        // The receiver registers on the application context, so the singleton does not keep the
        // caller's activity or service.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized ScreenStateReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateReceiver(context);
        }
        return instance;
    }

    public synchronized void register(Listener listener) {
        // The emptiness check comes before the add, so only the first listener causes a system
        // registration; a listener passed twice is stored once.
        if (listeners.isEmpty()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(this, filter);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(Listener listener) {
        // The receiver is unregistered only when a listener was actually removed and none remain,
        // so removing an unknown listener leaves the registration alone.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Listener listener : listeners) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    }

    public interface Listener {
        void onScreenOn();

        void onScreenOff();
    }
}
