/*
 * Finds the app most recently brought to the front. On Lollipop and later it queries
 * UsageStatsManager over a window that widens until events appear, then keeps the package of the
 * newest event of type 1. On older releases it returns the name of the first running process with
 * importance 100. An empty string means nothing matched.
 */
package app.colorpicker

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.content.Context
import android.os.Build

object ForegroundAppUtils {


    @JvmStatic
    @SuppressLint("WrongConstant")
    fun getForegroundPackage(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as android.app.usage.UsageStatsManager
            val currentTime = System.currentTimeMillis()
            var lastPackage = ""
            var maxLastTime = -1L

            var statsEvents: UsageEvents? = null
            // Widen the look-back window (1, 2, then 3 days) until some event is found
            for (days in longArrayOf(24L * 3600 * 1000, 24L * 3600 * 2000, 72L * 3600 * 1000)) {
                statsEvents = usageStatsManager.queryEvents(currentTime - days, currentTime)
                if (statsEvents.hasNextEvent()) {
                    break
                }
            }
            // If all three windows were empty, statsEvents holds the last empty result, the loop
            // is skipped and the empty lastPackage is returned.
            while (statsEvents != null && statsEvents.hasNextEvent()) {
                val event = UsageEvents.Event()
                statsEvents.getNextEvent(event)
                // Because the test is a strict >, the first of several events that share the
                // newest timestamp is kept.
                if (event.eventType == 1 && event.timeStamp > maxLastTime) {
                    maxLastTime = event.timeStamp
                    lastPackage = event.packageName
                }
            }
            return lastPackage
        }
        val processes = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        for (i in processes.indices) {
            val process = processes[i]
            // This path returns a process name taken from ActivityManager, not a package name
            // taken from a usage event.
            if (process.importance == 100) return process.processName
        }
        return ""
    }

}
