/*
 * Lets the user pick the lock notification's background color. A click opens a ColorPicker seeded
 * with the stored "backgroundColor" int. Choosing a color saves it and shows it as the item's icon
 * through a CheckerboardDrawable. It also re-shows the lock notification through NotificationPanel
 * when the activity's feature switch is on.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.colorpicker.ColorPicker;
import app.drawable.CheckerboardDrawable;
import app.prefs.item.ButtonItem;
import app.ui.settings.FeatureSwitchPanel;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public final class BackgroundColorPickerListener implements ButtonItem.ButtonListener {
    public final Context context;
    public final SharedPreferences preferences;
    public final ButtonItem colorItem;
    public final DetailsActivity activity;

    @Override
    public final void onClick(ButtonItem buttonItem) {
        // The stored color defaults to 0 when nothing has been saved yet.
        ColorPicker.show(this.context, null, this.preferences.getInt("backgroundColor", 0), new ColorPicker.OnColorSelectedListener() {
            @Override
            public final void onColorSelected(int color) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                BackgroundColorPickerListener.this.preferences.edit().putInt("backgroundColor", color).apply();
                BackgroundColorPickerListener.this.colorItem.setIcon(new CheckerboardDrawable(color));
                FeatureSwitchPanel activityToolbar = BackgroundColorPickerListener.this.activity.activityToolbar;
                CompoundButton masterSwitchCompat = activityToolbar.featureSwitch;
                // With the switch off the color is only saved, and no notification is shown.
                if (masterSwitchCompat.isChecked()) {
                    NotificationPanel.showLockNotification(BackgroundColorPickerListener.this.context);
                }
            }
        });
    }

    public BackgroundColorPickerListener(Context context, SharedPreferences sharedPreferences, ButtonItem buttonItem, DetailsActivity detailsActivity) {
        this.context = context;
        this.preferences = sharedPreferences;
        this.colorItem = buttonItem;
        this.activity = detailsActivity;
    }
}
