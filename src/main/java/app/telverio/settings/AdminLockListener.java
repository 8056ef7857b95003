/*
 * Opens the notification icon editor for the admin lock. Each click shows a fresh
 * NotificationPanel in edit mode with jobName "Job.ADMIN_LOCK", so its setupDetails loads and
 * edits the icon stored under that key.
 */
package app.telverio.settings;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

import app.prefs.item.ButtonItem;

public class AdminLockListener implements ButtonItem.ButtonListener {
    public final DetailsActivity activity;

    public AdminLockListener(NotificationPanel notificationPanel, DetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public void onClick(ButtonItem buttonItem) {
        NotificationPanel notificationPanel = new NotificationPanel();
        notificationPanel.editMode = true;
        notificationPanel.jobName = "Job.ADMIN_LOCK";
        this.activity.showContent(notificationPanel);
    }
}
