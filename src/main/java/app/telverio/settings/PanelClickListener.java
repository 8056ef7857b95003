/*
 * Click handler that only calls hasMasterSwitch on the FloatingWidgetFragment with the stored
 * activity. The clicked view is not used.
 */
package app.telverio.settings;

import android.view.View;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public final class PanelClickListener implements View.OnClickListener {

  public final FloatingWidgetFragment panel;
  public final DetailsActivity activity;

  public PanelClickListener(FloatingWidgetFragment floatingWidgetFragment, DetailsActivity detailsActivity) {
    this.panel = floatingWidgetFragment;
    this.activity = detailsActivity;
  }

  @Override
  public final void onClick(View view) {
    panel.hasMasterSwitch(activity);
  }
}
