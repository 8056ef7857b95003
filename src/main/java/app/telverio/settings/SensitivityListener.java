/*
 * Seek-bar listener that turns slider progress into a percentage offset by 25. While the user
 * drags, it stores the percentage as a fraction in the screen-off-and-lock preferences and binds
 * the service with SensitivityAction so the alpha is re-applied. On commit it only refreshes the
 * summary and description text.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.SeekBarItem;
import app.service.RestartAlarmService;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class SensitivityListener implements SeekBarItem.SeekBarListener {
    public final SeekBarItem seekBarItem;
    public final Context context;

    public final RestartAlarmService.BindingConnection serviceHelper;

    @Override
    public void onProgressChanged(@NotNull SeekBarItem item, int progress) {
        // Progress 0 stands for 25%
        int percent = progress + 25;
        Context prefsContext = context;
        SharedPreferences prefs = ScreenOffAndLockFragment.getPrefs(prefsContext);
        // Stored as a fraction of one: progress 50 gives percent 75, saved as 0.75F.
        prefs.edit().putFloat("0b1b75ab0f070741e790de3d6ea15b7a", (float) percent / 100.0F).apply();

        // The bind comes after apply(), so the new value is already in the in-memory preferences
        // when the service is prompted.
        serviceHelper.bind(context, ScreenOffAndLockService.class, SensitivityAction.INSTANCE);
        // The description reads, for example, "75% " followed by the item title.
        seekBarItem.setDescription(percent + "% " + seekBarItem.title);
    }

    @Override
    public void onProgressCommitted(@NotNull SeekBarItem item, int progress) {
        // Uses the same offset as onProgressChanged, so both texts agree.
        int percent = progress + 25;
        String summary = String.valueOf(percent);
        seekBarItem.setSummary(summary + "%");

        String title = seekBarItem.title;
        seekBarItem.setDescription(percent + "% " + title);
    }

    public SensitivityListener(SeekBarItem seekBarItem, Context context, RestartAlarmService.BindingConnection serviceHelper) {
        this.seekBarItem = seekBarItem;
        this.context = context;
        this.serviceHelper = serviceHelper;
    }
}
