/*
 * Opens the notification icon editor for the smart lock. Each click shows a fresh
 * NotificationPanel in edit mode with jobName "Job.SMART_LOCK", whose setupDetails then loads the
 * icon saved under that key.
 */
package app.telverio.settings;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

import app.prefs.item.ButtonItem;

public class SmartLockListener implements ButtonItem.ButtonListener {
    public final DetailsActivity activity;

    public SmartLockListener(NotificationPanel notificationPanel, DetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public void onClick(ButtonItem buttonItem) {
        NotificationPanel notificationPanel = new NotificationPanel();
        notificationPanel.editMode = true;
        notificationPanel.jobName = "Job.SMART_LOCK";
        this.activity.showContent(notificationPanel);
    }
}
