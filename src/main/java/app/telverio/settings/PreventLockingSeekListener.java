/*
 * Drives the on-desk prevent-locking slider. Each change rewrites the summary as the description,
 * two line breaks and the value in minutes in green, then saves the value. Committing only
 * rewrites the summary.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.SeekBarItem;
import app.util2.UiHelper;

import com.nordalin.android.screenlockpro.R;

public final class PreventLockingSeekListener implements SeekBarItem.SeekBarListener {

  public final Context context;
  public final SeekBarItem seekBarPreference;

  @Override
  public final void onProgressChanged(SeekBarItem seekBarItem, int progress) {
    // Built with the {{br}} and {{font}} tags before replaceTags, so progress 10 ends in "10
    // minutes".
    seekBarPreference.setSummary(UiHelper.replaceTags(context.getString(R.string.screenoffnadlock_on_desk_prevent_locking_for_description) + "{{br}}{{br}}{{font color='green'}}" + progress + " minutes{{/font}}"));
    SharedPreferences sharedPreferences = ScreenOffAndLockFragment.getPrefs(this.context);
    // Stored as the raw minute count without any conversion, so progress 10 saves 10.
    sharedPreferences.edit().putLong("ec9b1c336e2887b6077fded1899fe61d", progress).apply();
  }

  public PreventLockingSeekListener(SeekBarItem seekBarItem, Context context) {
    this.seekBarPreference = seekBarItem;
    this.context = context;
  }

  /**
   * Only refreshes the summary. The value was already saved by onProgressChanged.
   */
  @Override
  public final void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
    this.seekBarPreference.setSummary(UiHelper.replaceTags(context.getString(R.string.screenoffnadlock_on_desk_prevent_locking_for_description) + "{{br}}{{br}}{{font color='green'}}" + progress + " minutes{{/font}}"));
  }
}
