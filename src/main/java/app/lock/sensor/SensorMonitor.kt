/*
 * Gives subclasses a single listener over a list of sensor types and passes on only events of
 * those types. start looks up the default sensor for each type, registers where it can and reports
 * the others through onSensorUnavailable. stop detaches the listener from all of them at once. The
 * registered flag makes a repeated start or stop do nothing, and events are held back during the
 * first second after start.
 */
package app.lock.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

abstract class SensorMonitor(
    @JvmField protected val context: Context,
    @JvmField var sensorDelay: Int,
    vararg types: Int
) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var sensors: ArrayList<Sensor>? = null
    /**
     * Only start sets this, so the 1000 ms check in onSensorChanged works as a one-second warm-up
     * after each start rather than as a rate limit.
     */
    private var lastEventTime: Long = -1L
    protected var registered = false
    private val sensorTypes = types

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return
        }
        val index = this.sensorTypes.indexOf(event.sensor.type)
        if (index >= 0 && System.currentTimeMillis() >= this.lastEventTime + 1000) {
            onFilteredSensorEvent(event, event.sensor.type, event.sensor.maximumRange)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    abstract fun onFilteredSensorEvent(event: SensorEvent, type: Int, maxRange: Float)
    abstract fun onSensorUnavailable(type: Int)

    open fun start() {
        if (this.registered) return

        this.lastEventTime = System.currentTimeMillis()
        val manager = this.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        this.sensorManager = manager
        if (manager != null) {
            this.sensors = ArrayList()

            for (sensorType in sensorTypes) {
                val sensor = manager.getDefaultSensor(sensorType)

                // registered becomes true once any one sensor registers, so a monitor with some
                // unavailable types still counts as started.
                if (sensor != null && manager.registerListener(this, sensor, sensorDelay)) {
                    sensors?.add(sensor)
                    registered = true
                } else {
                    onSensorUnavailable(sensorType)
                }
            }
        } else {
            // -1 is passed in place of a sensor type when the sensor manager itself is missing.
            onSensorUnavailable(-1)
        }
    }

    open fun stop() {
        if (!this.registered) return

        sensorManager?.apply {
            if (this@SensorMonitor.sensors == null) return@apply

            // Calling unregisterListener with only the listener detaches it from every sensor it
            // was registered on.
            this.unregisterListener(this@SensorMonitor)
            this@SensorMonitor.sensors = null
            sensorManager = null
        }
        this.registered = false
    }

}
