/*
 * Detects gentle shakes from the accelerometer and extends the screen-on time through the
 * service's wake helper. onFilteredSensorEvent filters the readings and limits them to one every
 * second. It posts shakeTask, which checks the screen and keyguard state and then re-acquires the
 * helper's two wake locks.
 */
package app.lock.sensor;

import app.colorpicker.PackageRegistry;
import app.colorpicker.ScreenWakeHelper;
import app.util2.ScreenUtils;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

import app.common.AppUtils;

public final class ShakeSensor extends SensorMonitor {
    public interface ShakeCallback {}

    public ShakeCallback callback;
    public final Handler handler;
    /**
     * Set to the construction time, so shakes in the first second are ignored.
     */
    public long lastShakeTime;
    public final Runnable shakeTask;

    // Methods

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float sensorMaxRange) {
        if (this.callback == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        float[] values = event.values;
        // deviation of the acceleration magnitude from gravity
        double delta = Math.abs(SensorManager.GRAVITY_EARTH - Math.sqrt((Math.pow(values[2], 2.0d) + (Math.pow(values[1], 2.0d) + Math.pow(values[0], 2.0d)))));
        // Only deviations from 0.234 up to but not including 1.0 count, so strong jolts are
        // ignored. For example, (0, 0, 10.5) gives about 0.69 and counts.
        if (!(delta >= 0.234d) || !(delta < 1.0d)) {
            return;
        }
        long elapsed = currentTimeMillis - this.lastShakeTime;
        // Only movement in the accepted range resets the clock.
        if (elapsed > 1000) {
            this.lastShakeTime = currentTimeMillis;
            this.handler.post(this.shakeTask);
        }
    }

    public ShakeSensor(Context context, Handler handler) {
        super(context, 3, 1);
        this.handler = handler;
        this.shakeTask = new Runnable() {
            @Override
            public final void run() {
                ShakeCallback shakeCallback = callback;
                if (shakeCallback == null) {
                    return;
                }
                // The cast requires callback to be a ScreenOffAndLockService.ShakeHandler.
                ScreenOffAndLockService service = ((ScreenOffAndLockService.ShakeHandler) shakeCallback).service;
                if (!PackageRegistry.isRegistered("4f45d0846614641150ce1324787a8f34")
                        && AppUtils.screenOn && !AppUtils.keyguardLocked) {
                    ScreenWakeHelper wakeHelper = service.lockTimer;
                    long now = System.currentTimeMillis();
                    // Reads the system screen-off timeout setting in milliseconds, falling back to
                    // ScreenUtils.defaultScreenOffTimeout.
                    long timeout = Settings.System.getInt(wakeHelper.context.getApplicationContext().getContentResolver(),
                            "screen_off_timeout", (int) ScreenUtils.defaultScreenOffTimeout);
                    // keep the screen on for another screen-off timeout
                    if (now - wakeHelper.lastWakeTime >= timeout) {
                        // Each lock is released before acquiring, so the new timeout starts fresh
                        // instead of stacking on an earlier hold.
                        if (wakeHelper.keepAwakeLock.isHeld()) {
                            wakeHelper.keepAwakeLock.release();
                        }
                        wakeHelper.keepAwakeLock.acquire(timeout);
                        if (wakeHelper.dimLock.isHeld()) {
                            wakeHelper.dimLock.release();
                        }
                        // The dim lock outlasts the keep-awake lock by 5000 ms. For example, a
                        // 30000 ms timeout gives 35000 ms.
                        wakeHelper.dimLock.acquire(timeout + 5000);
                        wakeHelper.lastWakeTime = now;
                    }
                }
            }
        };
        this.lastShakeTime = System.currentTimeMillis();
    }

    @Override
    public void onSensorUnavailable(int maxSensorCount) {
    }

}
