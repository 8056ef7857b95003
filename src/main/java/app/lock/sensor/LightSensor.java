/*
 * Maps ambient light to a brightness on the callback's LockScreenActivity, updating it at most
 * once per 500 ms. busy gates the updates and resetTask clears it on the handler.
 */
package app.lock.sensor;

import a.a.a.a.a.a.lockscreen.LockScreenActivity;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;

public final class LightSensor extends SensorMonitor {
    public interface LightCallback {}

    public boolean busy;
    public LightCallback callback;
    public float lux;
    public final Handler handler;
    public Runnable resetTask;

    // Methods

    @Override
    public void onFilteredSensorEvent(SensorEvent event, int accuracy, float sensorMaxRange) {
        // Readings above 100 are clamped to 100. The stored lux updates even while busy.
        this.lux = event.values[0] > 100.0f ? 100.0f : event.values[0];
        LightCallback callback = this.callback;
        if (callback != null && !this.busy) {
            this.busy = true;
            float lux = this.lux * 0.01f;
            // brightness stays within 0.2..0.5; brighter light uses -1
            ((LockScreenActivity) callback).setBrightness((!(lux >= 0.2f) || !(lux <= 0.5f)) ? lux > 0.5f ? -1.0f : 0.2f : lux);
            this.handler.postDelayed(this.resetTask, 500L);
        }
    }

    public LightSensor(Context context, Handler handler) {
        super(context, 2, 5);
        this.handler = handler;
        this.lux = -1.0f;
        this.resetTask = new Runnable() {
            @Override
            public final void run() {
                busy = false;
            }
        };
    }

    @Override
    public void onSensorUnavailable(int maxSensorCount) {
    }

}
