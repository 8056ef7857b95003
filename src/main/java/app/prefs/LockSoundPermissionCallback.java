/*
 * Middle step of the lock-sound permission chain. LockSoundToggleListener asks for storage read
 * access with this object as listener, and a read grant leads on to a write request answered by
 * LockSoundWriteCallback. The requested on/off state and the checkbox travel along in the fields.
 */
package app.prefs;

import android.Manifest;
import app.prefs.item.CheckBoxItem;

import com.nordalin.android.libs.global.IGAppPermission;

public class LockSoundPermissionCallback implements IGAppPermission.PermissionRequest.PermissionListener {

    public final CheckBoxItem checkBox;
    public final boolean enabled;
    public final LockSoundToggleListener toggleListener;

    public LockSoundPermissionCallback(LockSoundToggleListener toggleListener, boolean enabled, CheckBoxItem checkBox) {
        this.toggleListener = toggleListener;
        this.enabled = enabled;
        this.checkBox = checkBox;
    }

    @Override
    public void onGranted(String permission_id) {
        // reading is granted, writing is asked for next
        new IGAppPermission.PermissionRequest(this.toggleListener.fragment.getContext(), null, null, new LockSoundWriteCallback(this)).request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onDenied(String permission_id) {
        // A refused read stores the sound as off and unchecks the box, whichever state the user
        // asked for.
        PrefsStore.setLockSoundEnabled(this.toggleListener.fragment.getContext(), false);
        this.checkBox.setChecked(false);
    }
}
