/*
 * Drives the on-desk wakeup-time slider in 5-minute steps. Each change shows the minutes in the
 * summary and saves them as milliseconds. Committing only refreshes the summary.
 */
package app.telverio.settings;

import android.content.Context;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.SeekBarItem;
import app.util2.UiHelper;

import com.nordalin.android.screenlockpro.R;

public final class WakeupTimeSeekListener implements SeekBarItem.SeekBarListener {

  public final SeekBarItem seekBarPreference;
  public final Context context;

  @Override
  public final void onProgressChanged(SeekBarItem seekBarItem, int progress) {
    // Progress 0 maps to 5 minutes and each step adds 5, so progress 11 gives 60.
    int minutes = (progress + 1) * 5;
    this.seekBarPreference.setSummary(UiHelper.replaceTags(this.context.getString(R.string.screenoffandlock_on_desk_wakeup_enabled_time_description) + "{{br}}{{br}}{{font color='green'}}" + minutes + " minutes{{/font}}"));
    // minutes is widened to long before multiplying, so the math runs in long and 60 minutes
    // stores 3,600,000.
    ScreenOffAndLockFragment.getPrefs(this.context).edit().putLong("ed98493f4be77d935265935a71e48032", ((long) minutes) * 60 * 1000).apply();
  }

  public WakeupTimeSeekListener(SeekBarItem seekBarItem, Context context) {
    this.seekBarPreference = seekBarItem;
    this.context = context;
  }

  @Override
  public final void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
    // Uses the same 5-minute mapping as onProgressChanged but saves nothing.
    int minutes = (progress + 1) * 5;
    this.seekBarPreference.setSummary(UiHelper.replaceTags(this.context.getString(R.string.screenoffandlock_on_desk_wakeup_enabled_time_description) + "{{br}}{{br}}{{font color='green'}}" + minutes + " minutes{{/font}}"));
  }
}
