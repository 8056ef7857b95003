/*
 * Process-wide event bus with one lazily created instance that holds the listeners. Every add,
 * remove and send goes through the synchronized dispatch, so these calls never overlap. An event
 * is delivered by posting one runnable per listener to the main looper, so onEvent runs on the
 * main thread after send has returned.
 */
package app.colorpicker;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class ColorBus
{
    public static volatile ColorBus instance;
    public volatile ArrayList<BusListener> listeners;
    public Handler handler;

    public ColorBus() {
        this.listeners = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A non-null event means a send; otherwise the call adds or removes listener. Each posted
     * runnable holds its own target, so a listener removed after a send still receives that event.
     * Adding does not check for duplicates, so a listener added twice is called twice per event,
     * and one remove drops only one entry. A null listener with add true falls into the remove
     * branch.
     */
    public final synchronized void dispatch(final BusEvent event, BusListener listener, boolean add) {
        if (event != null) {
            for (final BusListener target : ColorBus.this.listeners) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        target.onEvent(event);
                    }
                };

                this.handler.post(r);
            }
        }
        else {
            if (add && listener != null) {
                this.listeners.add(listener);
            }
            else {
                this.listeners.remove(listener);
            }

            for (int i = 0; i < this.listeners.size(); ++i) {
                if (this.listeners.get(i) == null) {
                    this.listeners.remove(i);
                }
            }

            this.listeners.trimToSize();
        }

        this.listeners.size();
    }

    public static void addListener(BusListener listener) {
        ColorBus bus = ColorBus.getInstance();
        bus.dispatch(null, listener, true);
    }

    public static void removeListener(BusListener listener) {
        ColorBus bus = ColorBus.getInstance();
        bus.dispatch(null, listener, false);
    }

    public static void send(BusEvent event) {
        ColorBus bus = ColorBus.getInstance();
        bus.dispatch(event, null, true);
    }

    /**
     * Double-checked locking; because the instance field is volatile, a second thread sees a fully
     * built bus.
     */
    public static ColorBus getInstance() {
        if (ColorBus.instance == null) {
            synchronized (ColorBus.class) {
                if (ColorBus.instance == null) {
                    ColorBus.instance = new ColorBus();
                }
            }
        }

        return ColorBus.instance;
    }

    public static class BusEvent
    {
        public String key;
        public Object payload;

        public BusEvent(String key) {
            this.key = key;
            this.payload = null;
        }

        public BusEvent(String key, Object payload) {
            this.key = key;
            this.payload = payload;
        }
    }

    /**
     * Shared event objects with fixed keys. Each send of one of them delivers that same instance
     * to the listeners.
     */
    public static class BusTokens
    {
        public static final BusEvent TOKEN_ONE = new BusEvent("4db3b89f92e23dde217688a7201a7064");
        public static final BusEvent TOKEN_TWO = new BusEvent("bab6e53b414a9d83a2cfc0e117a97dd9");
    }

    public interface BusListener
    {
        void onEvent(BusEvent event);
    }
}
