/*
 * Combines three wake locks, none reference-counted: a full lock that turns the screen on for at
 * most five seconds, and bright and dim screen locks exposed as fields. wakeUp also starts a
 * handler loop that checks once a second whether ScreenUtils reports the screen on, and the loop
 * ends as soon as it does. releaseLocks frees whichever locks are held, and cancels pending
 * polling when the full lock is among them.
 */
package app.colorpicker

import android.content.Context
import android.os.Handler
import android.os.PowerManager
import app.util2.ScreenUtils

/**
 * Holds screen wake locks and releases all of them when PackageRegistry reports an item added
 * under this class's key.
 */
class ScreenWakeHelper(@JvmField val context: Context) : PackageRegistry.Listener {


    @JvmField
    var key = "83a419e8e3238e5e5b41207d8f1fa024"

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Without reference counting, one release frees the lock however many times acquire ran, so
     * repeated wakeUp calls need no matching releases.
     */
    private val screenWakeLock = (powerManager.newWakeLock(
        PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
        "IGWakeupDevice:WakeupScreen"
    ).apply {
        setReferenceCounted(false)
    })

    private val handler = Handler()
    /**
     * Reposts itself every 1000 ms while the screen is off, and stops without reposting once it is
     * on.
     */
    private val wakeupRunnable = object : Runnable {
        override fun run() {
            if (ScreenUtils.isScreenOn(context)) return

            handler.postDelayed(this, 1000)
        }
    }

    @JvmField
    var lastWakeTime = System.currentTimeMillis()
    fun wakeUp(log: String) {
        // The 5000 ms timeout lets the system drop the lock on its own if releaseLocks is never
        // called.
        screenWakeLock.acquire(5000)
        handler.post(wakeupRunnable)
    }

    @JvmField
    val keepAwakeLock = (powerManager.newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
        "screenoffandlock:KeepScreenAwake"
    ).apply {
        setReferenceCounted(false)
    })

    @JvmField
    val dimLock = (powerManager.newWakeLock(
        PowerManager.SCREEN_DIM_WAKE_LOCK,
        "screenoffandlock:ScreenDim"
    ).apply {
        setReferenceCounted(false)
    })
    fun releaseLocks() {
        if (screenWakeLock.isHeld) {
            screenWakeLock.release()
            handler.removeCallbacks(wakeupRunnable)
        }

        if (keepAwakeLock.isHeld) {
            keepAwakeLock.release()
        }

        if (dimLock.isHeld) {
            dimLock.release()
        }

    }

    init {
        PackageRegistry.getInstance().listeners.add(this)
    }

    override fun onItemAdded(TAG: String) {
        if (TAG == key) {
            releaseLocks()
        }
    }

    override fun onItemRemoved(TAG: String) {
    }
}
