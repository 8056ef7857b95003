/*
 * Click handler that only calls hasMasterSwitch on the ShortcutLockFragment with the stored
 * activity. The clicked view is not used.
 */
package app.telverio.settings;

import android.view.View;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public final class SettingsPanelClickListener implements View.OnClickListener {

  public final ShortcutLockFragment panel;
  public final DetailsActivity activity;

  public SettingsPanelClickListener(ShortcutLockFragment adminFragment, DetailsActivity detailsActivity) {
    panel = adminFragment;
    activity = detailsActivity;
  }

  @Override
  public final void onClick(View view) {
    panel.hasMasterSwitch(activity);
  }
}
