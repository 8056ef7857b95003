package app.prefs;

import android.Manifest;
import app.prefs.item.CheckBoxItem;

import com.nordalin.android.libs.global.IGAppPermission;

/**
 * Second step of the unlock-sound chain. On read grant it asks for write. On denial it stores the
 * sound as off, unchecks the box and disables its rows, even when the user was turning it off.
 */
public class UnlockSoundPermissionCallback implements IGAppPermission.PermissionRequest.PermissionListener {
    public final CheckBoxItem checkBox;
    public final boolean enabled;
    public final UnlockSoundToggleListener toggleListener;

    public UnlockSoundPermissionCallback(UnlockSoundToggleListener toggleListener, boolean enabled, CheckBoxItem checkBox) {
        this.toggleListener = toggleListener;
        this.enabled = enabled;
        this.checkBox = checkBox;
    }

    @Override
    public void onGranted(String permission_id) {
        // reading is granted, writing is asked for next
        new IGAppPermission.PermissionRequest(this.toggleListener.fragment.getContext(), null, null, new UnlockSoundWriteCallback(this)).request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onDenied(String permission_id) {
        PrefsStore.setUnlockSoundEnabled(this.toggleListener.fragment.getContext(), false);
        this.checkBox.setChecked(false);
        this.toggleListener.setRowsEnabled(false);
    }
}
