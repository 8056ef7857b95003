/*
 * Slider listener for a time in milliseconds. Every change writes the value to the given
 * preferences and shows it as "N ms" in both the summary and the description. Committing only
 * refreshes the text.
 */
package app.telverio.settings;

import android.content.SharedPreferences;

import app.prefs.item.SeekBarItem;

public final class ScreenOffTimeSeekListener implements SeekBarItem.SeekBarListener {

  public final SharedPreferences preferences;

  @Override
  public void onProgressChanged(SeekBarItem seekBarItem, int progress) {
    seekBarItem.setSummary(progress + " ms");
    // Progress is saved unchanged as a long, so 500 stores 500 and shows "500 ms".
    this.preferences.edit().putLong("de1f6a277d923b1300b8ca5a33b18555", (long) progress).apply();
    seekBarItem.setDescription(progress + " ms");
  }

  /**
   * Only refreshes the text. The value was already saved by onProgressChanged.
   */
  @Override
  public void onProgressCommitted(SeekBarItem seekBarItem, int progress) {
    seekBarItem.setSummary(progress + " ms");
    seekBarItem.setDescription(progress + " ms");
  }

  public ScreenOffTimeSeekListener(SharedPreferences sharedPreferences) {
    this.preferences = sharedPreferences;
  }
}
