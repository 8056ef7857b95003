package app.colorpicker;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keys of the tasks that are running now (a lock while its screen is up), and the listeners
 * told when one is added or removed.
 */
public final class PackageRegistry {
    public static PackageRegistry instance;
    public final Set<String> entries = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized PackageRegistry getInstance() {
        if (instance == null) {
            instance = new PackageRegistry();
        }
        return instance;
    }

    public static boolean isRegistered(String key) {
        return getInstance().entries.contains(key);
    }

    /** Adds the key; each listener hears of it through a posted task. */
    public static void register(final String key) {
        synchronized (PackageRegistry.class) {
            if (getInstance().entries.add(key)) {
                Handler handler = new Handler(Looper.getMainLooper());
                for (final Listener listener : getInstance().listeners) {
                    handler.post(() -> listener.onItemAdded(key));
                }
            }
        }
    }

    public interface Listener {
        void onItemAdded(String key);

        void onItemRemoved(String key);
    }
}
