/*
 * Process-wide store for handing objects between components by tag: put stores an object, and take
 * returns and removes it.
 */
package app.colorpicker;

import java.util.Hashtable;
import java.util.Map;

public class ObjectCache {

    public final Map<String, Object> entries = new Hashtable<>();
    public static ObjectCache instance;

    /**
     * The second null check inside the lock stops two threads from each creating an instance.
     */
    public static ObjectCache getInstance() {
        if (instance == null) {
            synchronized (ObjectCache.class) {
                if (instance == null)
                    instance = new ObjectCache();
            }
        }
        return instance;
    }

    /**
     * Hashtable rejects a null tag or object with a NullPointerException.
     */
    public static void put(String tag, Object object) {
        getInstance().entries.put(tag, object);
    }

    public static <T> T take(String tag, Class<T> type) {
        // The cast runs before removal, so a wrong type throws and leaves the entry in place; an
        // absent tag yields null.
        T object = type.cast(getInstance().entries.get(tag));
        remove(tag);
        return object;
    }

    public static void remove(String tag) {
        getInstance().entries.remove(tag);
    }

}
