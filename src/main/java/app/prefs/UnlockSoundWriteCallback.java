/*
 * Final step of the unlock-sound chain, reached through UnlockSoundPermissionCallback after read
 * access was granted. A write grant stores the requested state and enables or disables the three
 * rows through setRowsEnabled.
 */
package app.prefs;

import com.nordalin.android.libs.global.IGAppPermission;

public class UnlockSoundWriteCallback implements IGAppPermission.PermissionRequest.PermissionListener {

    public final UnlockSoundPermissionCallback permission;

    public UnlockSoundWriteCallback(UnlockSoundPermissionCallback permission) {
        this.permission = permission;
    }

    @Override
    public void onGranted(String permission_id) {
        PrefsStore.setUnlockSoundEnabled(this.permission.toggleListener.fragment.getContext(), this.permission.enabled);
        this.permission.toggleListener.setRowsEnabled(this.permission.enabled);
        // Turning the sound on without a stored tone scrolls the file row into view and clicks it,
        // so the picker opens straight away.
        if (this.permission.enabled && PrefsStore.getUnlockTone(this.permission.toggleListener.fragment.getContext()) == null) {
            // perform click
            this.permission.toggleListener.fileItem.holder.reveal();
            this.permission.toggleListener.fileItem.holder.view.performClick();
        }
    }

    @Override
    public void onDenied(String permission_id) {
        // A denied write leaves the sound stored as off, unchecks the box and disables its rows,
        // whatever was chosen.
        PrefsStore.setUnlockSoundEnabled(this.permission.toggleListener.fragment.getContext(), false);
        this.permission.checkBox.setChecked(false);
        this.permission.toggleListener.setRowsEnabled(false);
    }
}
