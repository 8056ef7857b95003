/*
 * Wraps one removal notice as a Runnable so it can be posted to a handler; running it calls
 * onItemRemoved on the stored listener with the stored key.
 */
package app.colorpicker;

/**
 * Tells one registry listener that a key was removed.
 */
public final class RemovedNotifyTask implements Runnable {
    public final PackageRegistry registry;
    public final PackageRegistry.Listener listener;
    public final String key;

    public RemovedNotifyTask(PackageRegistry registry, PackageRegistry.Listener listener, String key) {
        this.registry = registry;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void run() {
        listener.onItemRemoved(key);
    }
}
