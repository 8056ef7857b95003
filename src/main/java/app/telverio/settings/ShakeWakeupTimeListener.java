/*
 * Turns seek bar progress into a shake wakeup time in five-minute steps. Each progress change
 * updates the summary and stores the duration in milliseconds. A commit only refreshes the
 * summary, because the value was already saved while the bar moved.
 */
package app.telverio.settings;

import android.content.Context;

import com.nordalin.android.screenlockpro.R;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.SeekBarItem;
import app.util2.UiHelper;

public final class ShakeWakeupTimeListener implements SeekBarItem.SeekBarListener {
    public final Context context;

    @Override
    public final void onProgressChanged(SeekBarItem seekBarItem, int progress) {
        // Each step is five minutes
        int minutes = (progress + 1) * 5;
        // A null seek bar skips only the summary, and the time is still saved below.
        if (seekBarItem != null) {
            seekBarItem.setSummary(UiHelper.replaceTags(this.context.getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled_time_description) + "{{br}}{{br}}{{font color='green'}}" + minutes + " minutes{{/font}}"));
        }
        // For example, progress 2 gives (2 + 1) * 5 = 15 minutes, which is stored as 900000 ms.
        // The cast to long comes before the multiplication, so the product is computed in long
        // arithmetic.
        ScreenOffAndLockFragment.getPrefs(this.context).edit().putLong("7fd6f0590bafaf86b12bd365609a4f4c", ((long) minutes) * 60 * 1000).apply();
    }

    public ShakeWakeupTimeListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
        // This uses the same mapping as onProgressChanged, and it writes no preference.
        int minutes = (progress + 1) * 5;
        if (seekBarItem != null) {
            seekBarItem.setSummary(UiHelper.replaceTags(this.context.getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled_time_description) + "{{br}}{{br}}{{font color='green'}}" + minutes + " minutes{{/font}}"));
        }
    }
}
