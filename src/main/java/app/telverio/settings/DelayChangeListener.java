/*
 * Saves a seek bar's value in milliseconds as a delay and shows it in seconds. Each change stores
 * the value as a long, rewrites the summary and binds the ScreenOffAndLockService with
 * ServiceRestartAction, which makes that service reload its flip-cover settings. A commit only
 * refreshes the summary.
 */
package app.telverio.settings;

import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;

import app.prefs.item.SeekBarItem;
import app.service.RestartAlarmService.BindingConnection;

import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class DelayChangeListener implements SeekBarItem.SeekBarListener {
    public final BindingConnection connection;
    public final Context context;
    public final SeekBarItem seekBarItem;

    public DelayChangeListener(SeekBarItem seekBarItem, Context context, BindingConnection bindingConnection) {
        this.seekBarItem = seekBarItem;
        this.context = context;
        this.connection = bindingConnection;
    }

    @Override
    public final void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
        SeekBarItem seekBarItem2 = this.seekBarItem;
        // Progress is in milliseconds, so 1500 becomes "1.50 seconds"; the decimal separator
        // follows the default locale.
        String format = String.format("%.2f seconds", progress / 1000.0f);
        seekBarItem2.setSummary(format);
    }

    @Override
    public final void onProgressChanged(SeekBarItem seekBarItem, int progress) {
        ScreenOffAndLockFragment.getPrefs(this.context).edit().putLong("56f796808ce8aa48ddf6e8379d20cb3d", (long) progress).apply();
        this.seekBarItem.setSummary(String.format("%.2f seconds", progress / 1000.0f));
        this.connection.bind(this.context, ScreenOffAndLockService.class, ServiceRestartAction.INSTANCE);
    }
}
