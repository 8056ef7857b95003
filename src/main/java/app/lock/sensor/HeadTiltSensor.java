/*
 * Tracks whether the phone is held top side down, using the second accelerometer value with a 1500
 * ms debounce. Each change of reading side restarts the timer, and tilted flips only when a later
 * sample arrives past the deadline. FlipCoverDetector reads tilted directly to ignore an open
 * cover.
 */
package app.lock.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;

public final class HeadTiltSensor extends SensorMonitor {
    public static final class TiltState {
        public TiltState() {
        }

        /**
         * Side of the last reading: true for top side down. since and deadline hold when that side
         * began and when it may take effect.
         */
        public boolean pending;
        public long since;
        public long deadline;

    }

    public final TiltState state = new TiltState();
    public boolean tilted;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this sensor.
     */
    public final Handler handler = new Handler();
    public final Runnable tiltTask = new Runnable() {
        @Override
        public final void run() {
            // only reads the tilt state; nothing else is notified
            boolean tilted = HeadTiltSensor.this.tilted;
        }
    };

    // Methods

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float sensorMaxRange) {
        long currentTimeMillis = System.currentTimeMillis();
        // The very first sample sets up the state from its own side, so it cannot set tilted by
        // itself.
        if (this.state.since == 0) {
            this.state.since = currentTimeMillis;
            this.state.deadline = 1500 + currentTimeMillis;
            this.state.pending = event.values[1] <= -3.0f;
        }
        if (!(event.values[1] > -3.0f)) {
            // phone top side down (locking mode)
            if (!this.state.pending) {
                this.state.since = System.currentTimeMillis();
                this.state.deadline = this.state.since + 1500;
                this.state.pending = true;
                return;
            } else {
                // For example, going down at 0 sets the deadline at 1500. A sample at 1400
                // returns, and one at 1600 sets tilted. A sample on the other side in between
                // restarts the timer.
                if (currentTimeMillis <= this.state.deadline || this.tilted) {
                    return;
                }
                this.tilted = true;
            }
        } else {
            // phone top side up (unlocking mode)
            if (this.state.pending) {
                this.state.since = System.currentTimeMillis();
                this.state.deadline = this.state.since + 1500;
                this.state.pending = false;
                return;
            }
            if (currentTimeMillis <= this.state.deadline || !this.tilted) {
                return;
            }
            this.tilted = false;
        }
        // Reached only when tilted has just changed.
        this.handler.post(this.tiltTask);
    }

    public HeadTiltSensor(Context context) {
        super(context, 2, 1);
    }

    @Override
    public void onSensorUnavailable(int maxSensorCount) {
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

}
