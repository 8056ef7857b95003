/*
 * Click handler that only calls hasMasterSwitch on the NotificationPanel with the stored activity.
 * The clicked view is not used.
 */
package app.telverio.settings;

import android.view.View;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public class OpenPanelClickListener implements View.OnClickListener {
    public final NotificationPanel fragment;
    public final DetailsActivity activity;

    @Override
    public void onClick(View view) {
        this.fragment.hasMasterSwitch(this.activity);
    }

    public OpenPanelClickListener(NotificationPanel fragment, DetailsActivity detailsActivity) {
        this.fragment = fragment;
        this.activity = detailsActivity;
    }
}
