/*
 * Tracks whether the keyguard is locked and tells registered listeners when it becomes locked or
 * unlocked. The constructor seeds the shared AppUtils screen and keyguard flags. The screen-state
 * callbacks onScreenOn and onScreenOff poll the KeyguardManager after short delays, and onReceive
 * handles unlock broadcasts. When these paths see a real change, they flip AppUtils.keyguardLocked
 * before calling updateListeners, which posts onLocked or onUnlocked for each listener through a
 * Handler. getInstance keeps one shared instance built on the application context, and onReceive
 * notifies that shared instance rather than itself.
 */
package app.lock.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import app.common.AppUtils;
import app.util2.ScreenUtils;

import java.util.Iterator;
import java.util.Vector;

public final class ScreenLockReceiver extends BroadcastReceiver implements ScreenStateReceiver.Listener {
    public boolean enabled = false;
    public KeyguardManager keyguard;
    /**
     * Registered lock-state listeners, changed and notified through updateListeners.
     */
    public Vector<LockStateListener> listeners;
    public ScreenStateReceiver screenStateReceiver;
    public Context context;
    /** The unlock broadcasts that onReceive handles. */
    public IntentFilter filter;


    /**
     * Leaves keyguard, listeners and filter null, so such an instance only works through the
     * shared instance that onReceive notifies.
     */
    public ScreenLockReceiver() {
    }

    public ScreenLockReceiver(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        this.filter.addAction(Intent.ACTION_USER_UNLOCKED);
        this.keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.listeners = new Vector<>();
        // Seeds the shared flags so the first screen or unlock event is compared against the real
        // current state rather than the defaults.
        AppUtils.screenOn = ScreenUtils.isScreenOn(context);
        AppUtils.keyguardLocked = this.keyguard.isKeyguardLocked();

    }

    public interface LockStateListener {
        public abstract void onLocked();

        public abstract void onUnlocked();
    }

    public static volatile ScreenLockReceiver instance;

    /** Double-checked creation of the shared instance, so concurrent creators end up with one. */
    public static ScreenLockReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenLockReceiver.class) {
                if (instance == null) {
                    instance = new ScreenLockReceiver(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The flags choose one mode, checked in this order. If notify is set, every listener gets a
     * callback, with lockstate picking onLocked or onUnlocked. Otherwise, addEvent with a non-null
     * listener adds it. Otherwise, the listener is removed. For example, notifyUnlocked passes
     * (true, false, false, null), which posts onUnlocked to each listener. In every mode, null
     * entries are then swept out.
     */
    public final synchronized void updateListeners(boolean notify, final boolean lockstate, boolean addEvent, LockStateListener listener) {
        if (notify) {
            // The callbacks run later on this Handler's looper, not inside the synchronized
            // method.
            Handler handler = new Handler();
            Iterator<LockStateListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                final LockStateListener next = iterator.next();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (lockstate) {
                            next.onLocked();
                        } else {
                            next.onUnlocked();
                        }
                    }
                });
            }
        } else if (addEvent && listener != null) {
            this.listeners.add(listener);
        } else {
            this.listeners.remove(listener);
        }
        for (int i = 0; i < this.listeners.size(); i++) {
            if (this.listeners.get(i) == null) {
                this.listeners.remove(i);
            }
        }
    }

    public final void notifyUnlocked() {
        updateListeners(true, false, false, null);
    }


    @Override
    public void onScreenOn() {
        AppUtils.screenOn = true;
        // Waits 250 ms for the keyguard state to settle, then reports unlocked only if the flag
        // said locked and the keyguard now says unlocked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                boolean isLocked = ScreenLockReceiver.this.keyguard.isKeyguardLocked();
                if (AppUtils.keyguardLocked && !isLocked) {
                    AppUtils.keyguardLocked = false;
                    ScreenLockReceiver.this.notifyUnlocked();
                }
            }
        }, 250);
    }

    @Override
    public void onScreenOff() {
        AppUtils.screenOn = false;
        final Handler handler = new Handler();
        // Checks first after 150 ms. If the flag says unlocked but the keyguard is now locked, it
        // sets the flag and notifies onLocked. If the keyguard is still unlocked, it re-checks
        // every 1000 ms while the screen stays off. For example, a keyguard that locks 5 s after
        // screen-off is caught at the 5150 ms check. If the flag already says locked, nothing
        // happens.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                boolean isLocked = ScreenLockReceiver.this.keyguard.isKeyguardLocked();
                if (!AppUtils.keyguardLocked) {
                    if (isLocked) {
                        AppUtils.keyguardLocked = true;
                        ScreenLockReceiver.this.updateListeners(true, true, false, null);
                        return;
                    }
                    // Keep polling while the screen stays off.
                    if (!AppUtils.screenOn) {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }, 150);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // ACTION_USER_UNLOCKED is only accepted on API level N (24) and later.
            if (action.equals(Intent.ACTION_USER_PRESENT) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && action.equals(Intent.ACTION_USER_UNLOCKED))) {
                // Returning while already unlocked means both unlock actions for one unlock give
                // at most one notification.
                if (!AppUtils.keyguardLocked) {
                    return;
                }
                AppUtils.keyguardLocked = false;
                if (instance != null) {
                    instance.notifyUnlocked();
                }
            } else if (action.equals("5d990675425e2934c6ff41414cb7071a") && instance != null) {
                // This action notifies unlock without checking or changing the keyguard flag.
                instance.notifyUnlocked();
            }
        }
    }
}
