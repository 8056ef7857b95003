/*
 * Binding callback: asks a bound ScreenOffAndLockService to update its gesture helper, and returns
 * true for every service it is given.
 */
package app.telverio.settings

import app.service.RestartAlarmService
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService

object ServiceToggleAction : RestartAlarmService.BindingConnection.ConnectionCheck{
    override fun accept(baseService: RestartAlarmService): Boolean {
        if (baseService is ScreenOffAndLockService) {
            baseService.updateGestureHelper()
        }
        return true
    }
}
