/*
 * Click listener for a lock-job button: it builds a ShortcutLockFragment with OK/Cancel turned on
 * and a job-specific shortcut key, then passes it to the stored activity to show. The kind given
 * to the constructor fixes which job it serves.
 */
package unnamed;

import app.prefs.item.ButtonItem;
import app.telverio.settings.ShortcutLockFragment;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public final class LockJobCallback implements ButtonItem.ButtonListener {
    public final int kind;
    /**
     * Stored as Object and cast to DetailsActivity on every click, so any other type fails with a
     * ClassCastException only when the button is pressed.
     */
    public final Object activity;

    /* Opens the shortcut lock screen for the admin lock job (kind 0) or the smart lock job (kind 1). */
    @Override
    public final void onClick(ButtonItem buttonItem) {
        switch (kind) {
            case 0:
                ShortcutLockFragment adminLockFragment = new ShortcutLockFragment();
                adminLockFragment.withOkCancel = true;
                adminLockFragment.shortcutKey = "Job.ADMIN_LOCK";

                ((DetailsActivity) activity).showContent(adminLockFragment);
                break;
            case 1:
                ShortcutLockFragment smartLockFragment = new ShortcutLockFragment();
                smartLockFragment.withOkCancel = true;
                smartLockFragment.shortcutKey = "Job.SMART_LOCK";

                ((DetailsActivity) activity).showContent(smartLockFragment);
                break;

            default:
                // Any kind other than 0 or 1 ends here and throws a NullPointerException.
                throw null;
        }
    }

    public LockJobCallback(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
