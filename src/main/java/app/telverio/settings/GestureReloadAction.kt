/*
 * Binding callback: if the bound service is a ScreenOffAndLockService, it has that service reload
 * its gesture settings. It returns true for any service.
 */
package app.telverio.settings

import app.service.RestartAlarmService
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService

object GestureReloadAction : RestartAlarmService.BindingConnection.ConnectionCheck {
    override fun accept(baseService: RestartAlarmService): Boolean {
        if (baseService is ScreenOffAndLockService) {
            baseService.loadGestureSettings()
        }
        return true
    }
}
