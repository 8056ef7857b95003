package app.prefs;

import android.content.Context;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

import app.prefs.item.SwitchItem;
import app.telverio.settings.PauseAppsFragment;

/**
 * Opens the app list of pause-for-apps; the row's switch is read again when it closes.
 */
public class DetailsNavigator implements SwitchItem.SwitchClickListener {
    public final Context context;

    public DetailsNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final SwitchItem item) {
        DetailsActivity.launchWithCallback(context, new PauseAppsFragment(), new DetailsActivity.Cleanup() {
            @Override
            public void run() {
                item.setChecked(PrefsStore.isAppBlockListEnabled(context));
            }
        });
    }
}
