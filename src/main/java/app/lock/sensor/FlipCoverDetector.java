/*
 * Watches the first value of a sensor to find when a flip cover closes or opens, and locks or
 * wakes the device through the callback's service. Closing schedules checkTask after delayMillis,
 * and opening within that delay cancels it, so a short cover close does nothing. Opening at other
 * times runs checkTask at once. An optional HeadTiltSensor, managed by setHelperEnabled and stop,
 * suppresses the open-cover action while its tilted flag is set.
 */
package app.lock.sensor;

import app.colorpicker.ColorBus;
import app.common.AppUtils;
import app.prefs.PrefsStore;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

import a.a.a.a.a.a.lockscreen.Slot;

public final class FlipCoverDetector extends SensorMonitor {
    public interface FlipCoverCallback {}

    public boolean flipped;
    public long delayMillis;
    public boolean keepHelper;
    public FlipCoverCallback listener;
    public HeadTiltSensor lockHelper;
    public final Handler handler;
    /**
     * True between scheduling a delayed check and that check running or being cancelled.
     */
    public boolean delayPending;
    public final Runnable checkTask;
    public boolean helperEnabled;

    // Methods

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float sensorMaxRange) {
        if (this.listener == null) {
            return;
        }
        // Covered means the first value is below half the sensor's maximum range. For example,
        // with a range of 5, a reading of 0 is covered and 5 is not.
        this.flipped = event.values[0] < sensorMaxRange / 2;
        if (this.flipped) {
            // flip cover is closed (flip mode)
            this.delayPending = true;
            // Each covered event posts another delayed task. removeCallbacks below drops all of
            // them.
            this.handler.postDelayed(this.checkTask, this.delayMillis);
        } else {
            // flip cover is missing or open (unflip mode)
            if (this.delayPending) {
                // The cover opened before the delay ran out, so the lock is cancelled and no wake
                // is sent.
                this.handler.removeCallbacks(this.checkTask);
                this.delayPending = false;
            } else {
                if (this.helperEnabled) {
                    HeadTiltSensor headTiltSensor = this.lockHelper;
                    if (headTiltSensor.tilted) {
                        return;
                    }
                }
                this.handler.post(this.checkTask);
            }
        }
    }

    /**
     * Creates and starts the tilt sensor only if none is attached, so calling this again with true
     * reuses the running one. Passing false stops it and detaches it.
     */
    public final void setHelperEnabled(boolean enabled) {
        HeadTiltSensor headTiltSensor = this.lockHelper;
        if (enabled) {
            if (headTiltSensor == null) {
                headTiltSensor = new HeadTiltSensor(this.context);
                headTiltSensor.start();
                this.lockHelper = headTiltSensor;
            }
        } else {
            if (headTiltSensor != null) {
                headTiltSensor.stop();
            }
            this.lockHelper = null;
        }
        this.helperEnabled = enabled;
    }

    public FlipCoverDetector(Context context, Handler handler) {
        super(context, 3, 8);
        this.handler = handler;
        this.checkTask = new Runnable() {
            @Override
            public void run() {
                // an open cover is ignored while the phone is held top side down
                if (!flipped && helperEnabled) {
                    HeadTiltSensor headTiltSensor = lockHelper;
                    if (headTiltSensor != null && headTiltSensor.tilted) {
                        return;
                    }
                }
                boolean isFlipped = flipped;
                // The cast requires listener to be a ScreenOffAndLockService.FlipCoverHandler.
                ScreenOffAndLockService service = ((ScreenOffAndLockService.FlipCoverHandler) listener).service;
                if (isFlipped && PrefsStore.isFlipLockEnabled(service.context)) {
                    if (ScreenOffAndLockService.shouldLock(service)) {
                        service.lockTimer.releaseLocks();
                        SoftScreenLock.Job.start(service.context,
                                new Slot(null, true, !PrefsStore.isSecureLockEnabled(service.context)));
                        EventTracker.logEvent(service.context, "locking_via_flipcover");
                    }
                } else if (!isFlipped && PrefsStore.isFlipWakeEnabled(service.context)) {
                    if (!AppUtils.screenOn) {
                        service.lockTimer.wakeUp("flipcover");
                        EventTracker.logEvent(service.context, "wakeup_via_flipcover");
                    }
                    // The ColorBus event is sent on every open-cover run with flip wake enabled,
                    // whether or not the screen was off.
                    ColorBus.send(new ColorBus.BusEvent("aae87dd5e9b8bcfddff6460b81d1bdef"));
                }
                // Cleared on every run, including runs that made no change, so the next open event
                // runs immediately.
                delayPending = false;
            }
        };
        this.delayMillis = 750L;
    }

    @Override
    public void onSensorUnavailable(int maxSensorCount) {
    }

    @Override
    public void stop() {
        super.stop();
        // With keepHelper set, the tilt sensor keeps running and stays attached after this
        // detector stops. Otherwise the tilt check is off until setHelperEnabled turns it on.
        if (!this.keepHelper) {
            HeadTiltSensor headTiltSensor = this.lockHelper;
            if (headTiltSensor != null) {
                headTiltSensor.stop();
            }
            this.lockHelper = null;
            this.helperEnabled = false;
        }
    }

}
