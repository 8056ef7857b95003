/*
 * Starts the unlock-sound permission chain when the unlock-sound checkbox changes, in either
 * direction. Read access is asked for here, UnlockSoundPermissionCallback asks for write access,
 * and UnlockSoundWriteCallback applies the result. setRowsEnabled is how the later steps switch
 * the file, volume and "upon" rows together.
 */
package app.prefs;

import android.Manifest;
import app.prefs.item.ButtonItem;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.ChoiceItem;
import app.prefs.item.SeekBarItem;
import app.util2.UiHelper;

import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.screenlockpro.R;

public class UnlockSoundToggleListener implements CheckBoxItem.CheckListener {

    public final ScreenOffAndLockFragment.PersonalizationTabFragment fragment;
    public final ButtonItem fileItem;
    public final SeekBarItem volumeItem;
    public final ChoiceItem uponItem;

    public UnlockSoundToggleListener(ScreenOffAndLockFragment.PersonalizationTabFragment fragment, ButtonItem fileItem, SeekBarItem volumeItem, ChoiceItem uponItem) {
        this.fragment = fragment;
        this.fileItem = fileItem;
        this.volumeItem = volumeItem;
        this.uponItem = uponItem;
    }

    /** The file, volume and "upon" rows follow whether the unlock sound is on. */
    public void setRowsEnabled(boolean enabled) {
        this.fileItem.setEnabled(enabled);
        this.volumeItem.setEnabled(enabled);
        this.uponItem.setEnabled(enabled);
    }

    @Override
    public void onChecked(CheckBoxItem item, boolean isChecked) {
        // Both checking and unchecking go through the permission request. The new state is stored
        // only by a later callback, so turning the sound off also needs the storage grants.
        IGAppPermission.PermissionRequest request = new IGAppPermission.PermissionRequest(fragment.getContext(), fragment.getString(R.string.permission_dialog_title), UiHelper.replaceTags(fragment.getString(R.string.permission_read_write_external_storage)), new UnlockSoundPermissionCallback(this, isChecked, item));
        request.request(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
