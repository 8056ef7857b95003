/*
 * Reacts to the feature switch of FeatureSwitchPanel. 250 ms after each toggle, it relabels the
 * switch and passes the change on.
 */
package app.ui.settings;

import android.os.Handler;
import android.widget.CompoundButton;

import com.nordalin.android.screenlockpro.R;

public class DelayedCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final FeatureSwitchPanel panel;

    public DelayedCheckListener(FeatureSwitchPanel featureSwitchPanel) {
        panel = featureSwitchPanel;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        // Update the label and forward the change after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A checked switch shows the disable label. The panel's listener is read when this
                // runs, not at toggle time, so a listener cleared by reset within the 250 ms gets
                // nothing.
                button.setText(checked ? R.string.feature_disable : R.string.feature_enable);
                FeatureSwitchPanel.CheckedListener listener = panel.listener;
                if (listener != null) {
                    listener.onCheckedChanged(button, checked);
                }
            }
        }, 250L);
    }
}
