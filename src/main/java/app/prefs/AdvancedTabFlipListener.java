/*
 * Opens the floating-widget details page when the advanced tab's floating-widget row is tapped. It
 * passes along an AdvancedTabFlipCallback holding this listener, so the switch can be re-read from
 * preferences through that callback.
 */
package app.prefs;

import app.telverio.settings.FloatingWidgetFragment;
import app.prefs.item.SwitchItem;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public class AdvancedTabFlipListener implements SwitchItem.SwitchClickListener {

    public final ScreenOffAndLockFragment.AdvancedTabFragment fragment;
    public final SwitchItem item;

    public AdvancedTabFlipListener(ScreenOffAndLockFragment.AdvancedTabFragment fragment, SwitchItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(SwitchItem item) {
        DetailsActivity.launchWithCallback(fragment.getContext(), new FloatingWidgetFragment(), new AdvancedTabFlipCallback(this));
    }
}
