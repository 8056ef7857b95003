/*
 * Turns accelerometer readings into a shake gesture and acts on it through the screen-off-and-lock
 * service. For each reading, onFilteredSensorEvent measures how far the acceleration strays from
 * gravity and counts strong readings in a ShakeState. When the count reaches threshold, it posts
 * triggerRunnable on the handler, which locks the device when the screen is on or wakes it when
 * the screen is off. Counting happens only while a callback is attached and magnitude is not -1.
 * setActive and stop manage a HeadTiltSensor whose tilted flag can hold back wake-ups.
 */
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
import app.prefs.ScreenOffAndLockFragment;
import app.colorpicker.ColorBus;

/**
 * Detects shakes via the accelerometer to lock or wake the device.
 */
public final class ShakeDetector extends SensorMonitor {
    public ShakeCallback callback;
    /**
     * Minimum deviation from gravity for a reading to count as strong. The value -1 turns counting
     * off.
     */
    public double magnitude;
    public final Runnable triggerRunnable;
    /**
     * True while setActive has a tilt helper running. The wake path reads it before touching
     * lockHelper.tilted.
     */
    public boolean locked;
    public HeadTiltSensor lockHelper;
    public final Handler handler;
    public final long windowMs;
    public final int threshold;
    public AccelerationListener accelerationListener;
    public final ShakeState state;

    /**
     * Turning on always creates and starts a new tilt helper, stopping the one before. Turning off
     * stops and drops it.
     */
    public final void setActive(boolean value) {
        if (value) {
            if (this.lockHelper != null) {
                this.lockHelper.stop();
            }
            this.lockHelper = new HeadTiltSensor(context);
            this.lockHelper.start();
        } else {
            if (this.lockHelper != null) {
                this.lockHelper.stop();
            }
            this.lockHelper = null;
        }
        this.locked = value;
    }


    /**
     * Constructs a new ShakeDetector.
     *
     * @param context The context.
     * @param handler A handler used to run the trigger.
     */
    public ShakeDetector(Context context, Handler handler) {
        // Samples the accelerometer at the SENSOR_DELAY_UI rate.
        super(context, SensorManager.SENSOR_DELAY_UI, Sensor.TYPE_ACCELEROMETER);

        this.handler = handler;

        this.windowMs = 1000L;
        this.threshold = 3;
        this.magnitude = -1.0;
        this.triggerRunnable = new Runnable() {
            @Override
            public void run() {
                ShakeCallback shakeCallback = callback;
                if (shakeCallback != null) {
                    // The callback must be a ScreenOffAndLockService.ShakeHandler, or this cast
                    // fails.
                    ScreenOffAndLockService service = ((ScreenOffAndLockService.ShakeHandler) shakeCallback).service;
                    // The service's lock receiver must be set up here.
                    if (service.lockStateManager == null) {
                        throw new NullPointerException();
                    }
                    // With the screen on, this locks when shouldLock allows it. With the screen off,
                    // it only wakes when shake wake is enabled.
                    if (AppUtils.screenOn) {
                        if (ScreenOffAndLockService.shouldLock(service)) {
                            service.lockTimer.releaseLocks();
                            Context appContext = service.context;
                            // The last Slot argument is the negated shake admin-lock preference.
                            SoftScreenLock.Job.start(appContext, new Slot(null, true, !PrefsStore.isShakeAdminLock(appContext)));
                            // Takes the wake lock only when it is not already held. The timeout
                            // comes from preferences, defaulting to 1,800,000 ms (30 minutes).
                            if (PrefsStore.isShakeWakeEnabled(service.context) && !service.wakeLock.isHeld()) {
                                long timeout = ScreenOffAndLockFragment.getPrefs(service.context)
                                        .getLong("7fd6f0590bafaf86b12bd365609a4f4c", 1800000L);
                                service.wakeLock.acquire(timeout);
                            }
                            EventTracker.logEvent(service.context, "locking_via_shake");
                        }
                    } else if (PrefsStore.isShakeWakeEnabled(service.context)) {
                        if (service.lockStateManager == null) {
                            throw new NullPointerException();
                        }
                        if (!AppUtils.screenOn) {
                            if (PrefsStore.isShakeUpsideDownEnabled(service.context)) {
                                // Skip waking while the tilt helper reports a tilt.
                                ShakeDetector detector = service.touchHelper;
                                // Needs lockHelper to be non-null whenever locked is true, and
                                // setActive and stop keep the two in step.
                                boolean tilted = detector.locked && detector.lockHelper.tilted;
                                if (!tilted) {
                                    service.lockTimer.wakeUp("shake");
                                }
                            } else {
                                service.lockTimer.wakeUp("shake");
                            }
                            EventTracker.logEvent(service.context, "wakeup_via_shake");
                        }
                        // Posted even when the tilt check skipped the wake-up.
                        ColorBus.send(new ColorBus.BusEvent("aae87dd5e9b8bcfddff6460b81d1bdef"));
                    }
                }
            }
        };
        this.state = new ShakeState();
    }

    /**
     * Counts strong accelerations and fires the trigger once enough occur.
     */
    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float maxRange) {
        double x = Math.pow(event.values[0], 2);
        double y = Math.pow(event.values[1], 2);
        double z = Math.pow(event.values[2], 2);
        // At rest the vector length is close to GRAVITY_EARTH (9.80665), so difference stays near
        // 0. For example, readings (3, 4, 12) give a length of 13 and a difference of about 3.19.
        double newAcceleration = Math.sqrt(x + y + z);
        double gravityForce = SensorManager.GRAVITY_EARTH;
        double difference = Math.abs(newAcceleration - gravityForce);

        if (accelerationListener != null) {
            // Gets every sample, even while counting is off.
            accelerationListener.onSample(newAcceleration, difference);
        }

        if (callback == null) {
            return;
        }

        if (magnitude == -1.0) {
            return;
        }

        // The first strong reading opens a 1000 ms window, and the third strong reading posts the
        // trigger once. Strong readings never check the window, so the count stays at 3 and no
        // second trigger fires until a weak reading after windowEnd clears the state. For example,
        // strong readings at 0, 400 and 900 ms trigger at 900 ms.
        if (difference >= magnitude) {
            if (state.count == 0) {
                state.firstTime = System.currentTimeMillis();
                state.windowEnd = state.firstTime + windowMs;

                state.count++;
            } else {
                if (state.count < threshold) {
                    state.count++;
                    if (state.count == threshold) {
                        handler.post(triggerRunnable);
                    }
                }
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // The windowEnd != 0 test leaves already-cleared state alone.
            if (currentTime > state.windowEnd && state.windowEnd != 0L) {
                state.firstTime = 0L;
                state.windowEnd = 0L;
                state.count = 0;
            }
        }
    }

    @Override
    public void onSensorUnavailable(int reason) {
    }

    /**
     * Stop listening for shake movements.
     */
    @Override
    public void stop() {
        // Unlike TelveRioDetector, the tilt helper is always stopped here, and the tilt check is off
        // until setActive turns it on again.
        if (lockHelper != null) {
            lockHelper.stop();
        }
        lockHelper = null;
        locked = false;
        super.stop();
    }

    /**
     * Receives each reading's vector length and its deviation from gravity.
     */
    public interface AccelerationListener {
        void onSample(double magnitude, double difference);
    }


    /**
     * Has no methods. triggerRunnable casts it to the service's ShakeHandler.
     */
    public interface ShakeCallback {

    }
}
