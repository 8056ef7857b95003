/*
 * Handles the Cancel button of the shortcut form by reusing ShortcutPanel.hasMasterSwitch as back
 * navigation. That call returns an edit-mode panel to the shortcut list and otherwise finishes the
 * activity.
 */
package app.telverio.settings;

import android.view.View;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public class CancelClickListener implements View.OnClickListener {
    public final ShortcutPanel panel;
    public final DetailsActivity activity;

    public CancelClickListener(ShortcutPanel shortcutPanel, DetailsActivity detailsActivity) {
        this.panel = shortcutPanel;
        this.activity = detailsActivity;
    }

    @Override
    public void onClick(View view) {
        this.panel.hasMasterSwitch(this.activity);
    }
}
