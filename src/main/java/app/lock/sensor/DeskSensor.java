/*
 * Turns the z-axis readings into an on-desk state that changes only after one second in a new
 * state, then locks or wakes the device through the service behind the callback.
 * onFilteredSensorEvent keeps the stable flag and the two timestamps, and posts checkTask to the
 * handler only when the flag flips. checkTask runs on the handler's thread and reads stable and
 * callback directly. Nothing happens until callback is set and enabled is true.
 */
package app.lock.sensor;

import app.colorpicker.ColorBus;
import app.prefs.PrefsStore;
import app.common.AppUtils;
import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

import a.a.a.a.a.a.lockscreen.Slot;

public final class DeskSensor extends SensorMonitor {
    public interface DeskCallback {}

    /**
     * Posted once per change of stable, never again while the state holds.
     */
    public final Runnable checkTask;
    public boolean stable;
    /**
     * minZ and maxZ bound the on-desk range, both ends inclusive; z equal to either counts as on
     * desk.
     */
    public float maxZ;
    public DeskCallback callback;
    public final Handler handler;
    public boolean enabled;
    public float minZ;
    /**
     * Time of the first in-range sample in the current run, or 0 when no run is open. Any
     * out-of-range sample resets it.
     */
    public long stableSince;
    /**
     * Like stableSince, but for out-of-range samples; any in-range sample resets it.
     */
    public long unstableSince;

    // Methods

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float sensorMaxRange) {
        // While disabled or without a callback, samples are dropped and the timestamps stay as
        // they were.
        if (this.callback != null && this.enabled) {
            float min = this.minZ;
            float max = this.maxZ;
            float z = event.values[2];
            // the state changes only after one second inside or outside the range
            if (z >= min && z <= max) {
                if (!this.stable) {
                    long since = this.stableSince;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The first in-range sample only starts the clock. For example, samples at
                    // 10000 and 11000 ms set stable on the second one.
                    if (since == 0) {
                        this.stableSince = currentTimeMillis;
                    } else if (currentTimeMillis - this.stableSince >= 1000) {
                        this.stable = true;
                        this.handler.post(this.checkTask);
                    }
                }
                this.unstableSince = 0L;
                return;
            }
            // Leaving the range while not yet stable does nothing but reset stableSince below.
            if (this.stable) {
                long since = this.unstableSince;
                long now = System.currentTimeMillis();
                if (since == 0) {
                    this.unstableSince = now;
                } else if (now - this.unstableSince >= 1000) {
                    this.stable = false;
                    this.handler.post(this.checkTask);
                }
            }
            this.stableSince = 0L;
        }
    }

    public DeskSensor(Context context, Handler handler) {
        super(context, 2, 1);
        this.handler = handler;
        this.checkTask = new Runnable() {
            @Override
            public final void run() {
                DeskCallback deskCallback = callback;
                if (deskCallback == null) {
                    return;
                }
                boolean onDesk = stable;
                // The cast means callback must be a ScreenOffAndLockService.DeskHandler, or this
                // throws ClassCastException.
                ScreenOffAndLockService service = ((ScreenOffAndLockService.DeskHandler) deskCallback).service;
                if (onDesk) {
                    if (!AppUtils.screenOn || !ScreenOffAndLockService.shouldLock(service)) {
                        return;
                    }
                    // With the keyguard already locked, the lock goes on only if this preference
                    // allows it; it defaults to true.
                    if (AppUtils.keyguardLocked && !ScreenOffAndLockFragment.getPrefs(service.context)
                            .getBoolean("de3bb25bfcae17ff571994e615397a0b", true)) {
                        return;
                    }
                    service.lockTimer.releaseLocks();
                    Slot slot = new Slot(null, true, !PrefsStore.isSecureLock(service.context));
                    // The stored preference value is multiplied by 60 before it goes into the
                    // slot.
                    slot.lastTime = ScreenOffAndLockFragment.getPrefs(service.context).getLong("ec9b1c336e2887b6077fded1899fe61d", 0L) * 60L;
                    SoftScreenLock.Job.start(service.context, slot);
                    // Takes the service wake lock only if it is not already held. The timeout
                    // comes from a preference and defaults to 1800000 ms.
                    if (PrefsStore.isDeskWakeLockEnabled(service.context) && !service.wakeLock.isHeld()) {
                        long timeout = ScreenOffAndLockFragment.getPrefs(service.context)
                                .getLong("ed98493f4be77d935265935a71e48032", 1800000L);
                        service.wakeLock.acquire(timeout);
                    }
                    EventTracker.logEvent(service.context, "locking_via_ondesk");
                } else {
                    // When the device is lifted with the screen on, only a ColorBus event is sent
                    // and no wake-up follows.
                    if (AppUtils.screenOn) {
                        if (AppUtils.screenOn) {
                            ColorBus.send(new ColorBus.BusEvent("aae87dd5e9b8bcfddff6460b81d1bdef"));
                        }
                        return;
                    }
                    // A wake-up happens only when the desk wake lock feature is on and its wake
                    // lock is still held, meaning it was taken on an earlier lock.
                    if (!PrefsStore.isDeskWakeLockEnabled(service.context) || !service.wakeLock.isHeld()) {
                        return;
                    }
                    if (AppUtils.screenOn) {
                        return;
                    }
                    service.lockTimer.wakeUp("ondesk");
                    EventTracker.logEvent(service.context, "wakeup_via_ondesk");
                }
            }
        };
    }

    @Override
    public void onSensorUnavailable(int maxSensorCount) {
    }

}
