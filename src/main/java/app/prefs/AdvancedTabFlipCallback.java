/*
 * Re-reads the floating-widget flag from preferences into the switch item held by its listener,
 * using that listener's fragment context.
 */
package app.prefs;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

public class AdvancedTabFlipCallback implements DetailsActivity.Cleanup {

    public final AdvancedTabFlipListener listener;

    public AdvancedTabFlipCallback(AdvancedTabFlipListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.item.setChecked(PrefsStore.isFloatingWidgetEnabled(listener.fragment.getContext()));
    }
}
