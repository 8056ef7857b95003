/*
 * Handles a lock-type choice. It sets the chosen text as the item's summary and saves, through
 * ListBuilder.putBoolean, whether index 0 was picked.
 */
package app.telverio.settings;

import android.content.Context;

import app.common.ListBuilder;
import app.prefs.item.ChoiceItem;

public final class LockTypeSelectionListener implements ChoiceItem.ChoiceListener {

  public final FlipCoverFragment fragment;
  public final ChoiceItem item;

  @Override
  public final void onChoice(ChoiceItem choiceItem, CharSequence text, int index) {
    this.item.setSummary(text.toString());
    Context context = this.fragment.requireContext();
    // Index 0 (admin) stores true and index 1 stores false.
    ListBuilder.putBoolean(context, "0c2cc6b9838557dda93cd755d22b27ca", index == 0);
  }

  public LockTypeSelectionListener(ChoiceItem choiceItem, FlipCoverFragment flipCoverFragment) {
    this.item = choiceItem;
    this.fragment = flipCoverFragment;
  }
}
