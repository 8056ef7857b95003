package app.telverio.settings;

import android.content.SharedPreferences;

import app.prefs.item.SeekBarItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Progress is the delay in milliseconds, stored unscaled. Summary and description both show it as
 * "N ms".
 */
public final class ScreenOffTimeSeekListener implements SeekBarItem.SeekBarListener {

  public final SharedPreferences preferences;

  @Override
  public void onProgressChanged(SeekBarItem igSeekBarPreference, int progress) {
    Intrinsics.checkParameterIsNotNull(igSeekBarPreference, "igSeekBarPreference");
    StringBuilder sb = new StringBuilder();
    sb.append(progress);
    sb.append(" ms");
    igSeekBarPreference.setSummary(sb.toString());
    // Saved on every change, so the stored value follows the thumb while dragging.
    this.preferences.edit().putLong("de1f6a277d923b1300b8ca5a33b18555", (long) progress).apply();
    StringBuilder sb2 = new StringBuilder();
    sb2.append(progress);
    sb2.append(" ms");
    igSeekBarPreference.setDescription(sb2.toString());
  }

  /**
   * Only refreshes the text. The value was already saved by onProgressChanged.
   */
  @Override
  public void onProgressCommitted(SeekBarItem igSeekBarPreference, int progress) {
    Intrinsics.checkParameterIsNotNull(igSeekBarPreference, "igSeekBarPreference");
    StringBuilder sb = new StringBuilder();
    sb.append(progress);
    sb.append(" ms");
    igSeekBarPreference.setSummary(sb.toString());
    StringBuilder sb2 = new StringBuilder();
    sb2.append(progress);
    sb2.append(" ms");
    igSeekBarPreference.setDescription(sb2.toString());
  }

  public ScreenOffTimeSeekListener(SharedPreferences sharedPreferences) {
    this.preferences = sharedPreferences;
  }
}
