package app.lock.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;

import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;

import a.a.a.a.a.a.lockscreen.Slot;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

import app.common.AppUtils;
import app.prefs.PrefsStore;
import app.colorpicker.ColorBus;

/**
 * Detects air swipes over the proximity sensor to lock or wake the device.
 */
public final class TelveRioDetector extends SensorMonitor {
    /**
     * Runs once the swipes, and the hold if one is required, are complete. It locks when the
     * screen is on, wakes when it is off, then resets the tracker.
     */
    public final Runnable checkRunnable;
    /**
     * Number of swipes needed before acting.
     */
    public int swipeCount;
    /**
     * Hold time in ms after the last swipe. 0 means act on the last swipe at once.
     */
    public long holdDelay;
    public final Handler handler;
    public boolean enabled;
    public HeadTiltSensor lockHelper;
    public TelveRioCallback callback;
    public boolean active;
    public final SwipeTracker swipeTracker;

    /**
     * When turned on, starts a tilt helper only if none exists. When turned off, stops and drops
     * it.
     */
    public final void setActive(boolean value) {
        if (value) {
            if (lockHelper == null) {
                lockHelper = new HeadTiltSensor(context);
                lockHelper.start();
            }
        } else {
            if (lockHelper != null) {
                lockHelper.stop();
            }
            lockHelper = null;
        }
        active = value;
    }

    /**
     * Constructs a new TelveRioDetector.
     *
     * @param context The context.
     * @param handler A handler used for timing.
     */
    public TelveRioDetector(Context context, Handler handler) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL, Sensor.TYPE_PROXIMITY);
        this.handler = handler;

        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                // While active, a tilt reported by the helper cancels the gesture without acting.
                if (active && lockHelper.tilted) {
                    swipeTracker.reset();
                    return;
                }

                TelveRioCallback telveRioCallback = callback;
                if (telveRioCallback != null) {
                    // The callback must be a ScreenOffAndLockService.TelveRioHandler, or this cast
                    // fails.
                    ScreenOffAndLockService service = ((ScreenOffAndLockService.TelveRioHandler) telveRioCallback).service;
                    // The service's lock receiver must be set up here.
                    if (service.lockStateManager == null) {
                        throw new NullPointerException();
                    }
                    // Locks only with the screen on, air-swipe lock enabled and shouldLock true. The
                    // last Slot argument is the negated lock option.
                    if (AppUtils.screenOn && PrefsStore.isAirSwipeLockEnabled(service.context)) {
                        if (ScreenOffAndLockService.shouldLock(service)) {
                            service.lockTimer.releaseLocks();
                            Context appContext = service.context;
                            SoftScreenLock.Job.start(appContext, new Slot(null, true, !PrefsStore.isAirSwipeAdminLock(appContext)));
                            EventTracker.logEvent(service.context, "locking_via_telverio");
                        }
                    } else {
                        if (service.lockStateManager == null) {
                            throw new NullPointerException();
                        }
                        // Reached when the screen is off or lock is disabled. Wakes only with the
                        // screen off and wake enabled.
                        if (!AppUtils.screenOn && PrefsStore.isAirSwipeWakeEnabled(service.context)) {
                            service.lockTimer.wakeUp("telverio");
                            EventTracker.logEvent(service.context, "wakeup_via_telverio");
                            ColorBus.send(new ColorBus.BusEvent("aae87dd5e9b8bcfddff6460b81d1bdef"));
                        }
                    }
                }
                // Resets whether or not anything was done.
                swipeTracker.reset();
            }
        };
        this.holdDelay = 750L;
        // Must be set before the tracker is built, since its timeout reads swipeCount: 2 × 750
        // gives 1500 ms.
        this.swipeCount = 2;
        this.swipeTracker = new SwipeTracker();
    }

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float maxRange) {
        if (callback == null) {
            return;
        }

        // "Near" means below half the sensor's maximum range. Example: a range of 5 makes any
        // reading under 2.5 near.
        boolean isProbablyNearby = event.values[0] < maxRange / 2f;

        if (swipeTracker.count < swipeCount) { // waiting for swipes
            if (isProbablyNearby) {
                swipeTracker.onNear(System.currentTimeMillis());
            } else {
                swipeTracker.onFar(System.currentTimeMillis());
            }
            // Without a hold, the final swipe fires the check at once.
            if (holdDelay == 0L) {
                if (swipeTracker.count == swipeCount) {
                    handler.post(checkRunnable);
                }
            } else {
                if (swipeTracker.count == swipeCount) {
                    // Reset after the timeout unless a hold follows.
                    handler.postDelayed(swipeTracker.resetRunnable, swipeTracker.timeoutMs);
                }
            }
        } else { // waiting for hold to activate
            // Hold phase. A near reading schedules the check after holdDelay, and a far reading
            // cancels it and starts counting again.
            if (holdDelay != 0L) {
                if (isProbablyNearby) {
                    // on hold start, cancel the reset and fire after the hold delay.
                    handler.removeCallbacks(swipeTracker.resetRunnable);
                    handler.postDelayed(checkRunnable, holdDelay);
                } else {
                    // on hold release
                    handler.removeCallbacks(checkRunnable);
                    swipeTracker.reset();
                }
            }
        }
    }

    @Override
    public void onSensorUnavailable(int reason) {
    }

    @Override
    public void stop() {
        // The tilt helper survives stop while enabled is set. Otherwise the tilt check is off until
        // setActive turns it on again.
        if (!enabled) {
            if (lockHelper != null) {
                lockHelper.stop();
            }
            lockHelper = null;
            active = false;
        }
        super.stop();
    }

    /**
     * Counts swipes, where each swipe is a near reading followed by a far one within windowMs.
     */
    public final class SwipeTracker {

        /**
         * The time during which swipes will be counted as one swipe.
         */
        public final long windowMs;
        /**
         * How much time is allowed between swipes.
         */
        public final long timeoutMs;
        /**
         * Runnable called to reset the current swipe.
         */
        public final Runnable resetRunnable;
        public long nearTime;
        public long farTime;
        public int count;

        public SwipeTracker() {
            this.windowMs = 750L;
            // Example: 2 swipes × 750 ms = 1500 ms allowed for the whole sequence.
            this.timeoutMs = (long) swipeCount * windowMs;
            this.resetRunnable = new Runnable() {
                @Override
                public final void run() {
                    reset();
                }
            };
        }

        /**
         * @param time Time of the near reading, or 0 to clear it.
         */
        public final void onNear(long time) {
            this.nearTime = time;

            // A zero time only clears the field and schedules nothing.
            if (time != 0L) {
                handler.removeCallbacks(resetRunnable);
                // A near reading with no far reading within windowMs resets the count.
                handler.postDelayed(resetRunnable, windowMs);
            }
        }

        /**
         * @param time Time of the far reading, or 0 to clear it.
         */
        public final void onFar(long time) {
            this.farTime = time;

            if (time != 0L) {
                // Check if near distance was small enough.
                long nearToFar = farTime - nearTime;
                // Example: near at 1000 and far at 1600 give 600 ≤ 750, so the swipe counts.
                boolean withinWindow = nearToFar <= windowMs;
                if (withinWindow) {
                    count++;
                    handler.removeCallbacks(resetRunnable);
                    // Only scheduled while more swipes are expected. After the last one, the
                    // caller decides what happens.
                    if (1 <= count && swipeCount - 1 >= count) {
                        // Reset after the timeout if more swipes are expected.
                        handler.postDelayed(resetRunnable, timeoutMs);
                    }
                }
            }
        }

        /**
         * Passing 0 clears both times without scheduling another reset.
         */
        public final void reset() {
            count = 0;
            onNear(0L);
            onFar(0L);
        }
    }

    public interface TelveRioCallback {

    }
}
