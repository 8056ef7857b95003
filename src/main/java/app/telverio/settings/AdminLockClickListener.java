/*
 * Handles a click that creates a lock shortcut from the current icon state of an IconCustomizer,
 * then calls the panel's hasMasterSwitch with the activity. The panel's shortcutKey decides
 * between an admin-lock shortcut and a smart-lock shortcut.
 */
package app.telverio.settings;

import android.content.Context;
import android.view.View;

import app.lock.icon.IconCustomizer;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;

import org.json.JSONException;

public final class AdminLockClickListener implements View.OnClickListener {

    public final ShortcutLockFragment panel;
    public final IconCustomizer settingsItem;
    public final DetailsActivity activity;

    @Override
    public final void onClick(View view) {
        try {
            // The literal is the receiver of equals, so a null shortcutKey gives false and takes
            // the smart-lock branch instead of throwing.
            if ("Job.ADMIN_LOCK".equals(panel.shortcutKey)) {
                Context context = panel.requireContext();
                SoftScreenLock.ShortcutToAdminLock.createShortcut(context, settingsItem.iconState);
            }
            else {
                Context context = panel.requireContext();
                SoftScreenLock.ShortcutToSmartLock.createShortcut(context, settingsItem.iconState);
            }
        }
        catch (JSONException jSONException) {
            // A JSONException from either createShortcut call is only printed, and no shortcut
            // results from that click.
            jSONException.printStackTrace();
        }
        // Runs whether or not shortcut creation succeeded.
        this.panel.hasMasterSwitch(activity);
    }

    public AdminLockClickListener(ShortcutLockFragment adminFragment, IconCustomizer settingsItem, DetailsActivity detailsActivity) {
        this.panel = adminFragment;
        this.settingsItem = settingsItem;
        this.activity = detailsActivity;
    }
}
