/*
 * Seek-bar listener for a delay setting: each change stores the value in the fragment's
 * preferences, shows it in seconds on the item, then binds to the screen-off service with the
 * reload check.
 */
package app.telverio.settings;

import android.content.Context;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.SeekBarItem;
import app.service.RestartAlarmService;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class ServiceDelayCallback implements SeekBarItem.SeekBarListener {
    public final SeekBarItem delayItem;
    public final Context context;
    public final RestartAlarmService.BindingConnection serviceStarter;

    @Override
    public void onProgressChanged(SeekBarItem item, int value) {
        // The raw seek-bar value is stored as a long; the summary below treats it as milliseconds.
        ScreenOffAndLockFragment.getPrefs(context).edit().putLong("85f7ba0ba7af9b9c122b27f8ee1e7dff", value).apply();
        // Example: a value of 1500 shows as "1.50 seconds".
        delayItem.setSummary(String.format("%.2f seconds", value / 1000.0F));
        // Let a running service reload its settings
        serviceStarter.bind(context, ScreenOffAndLockService.class, ScreenOffServiceAction.INSTANCE);
    }

    @Override
    public void onProgressCommitted(SeekBarItem item, int value) {
        // On commit only the summary is refreshed, because saving and notifying the service
        // already happened on each change.
        delayItem.setSummary(String.format("%.2f seconds", value / 1000.0F));
    }

    public ServiceDelayCallback(SeekBarItem delayItem, Context context, RestartAlarmService.BindingConnection serviceStarter) {
        this.delayItem = delayItem;
        this.context = context;
        this.serviceStarter = serviceStarter;
    }
}
