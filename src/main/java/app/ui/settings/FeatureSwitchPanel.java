/*
 * Makes the activity's toolbar its action bar and wires the toolbar's feature switch to a
 * DelayedCheckListener, which forwards toggles to the current CheckedListener. The switch starts
 * hidden, and reset hides it again and drops the listener.
 */
package app.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.nordalin.android.screenlockpro.R;

public final class FeatureSwitchPanel {
    public CheckedListener listener;
    public SwitchCompat featureSwitch;
    public Toolbar toolbar;

    public interface CheckedListener {
        void onCheckedChanged(CompoundButton button, boolean isChecked);
    }

    public FeatureSwitchPanel(AppCompatActivity activity) {
        // Needs R.id.toolbar in the activity's layout and R.id.feature_switch inside it.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        featureSwitch = (SwitchCompat) toolbar.findViewById(R.id.feature_switch);
        featureSwitch.setOnCheckedChangeListener(new DelayedCheckListener(this));
        featureSwitch.setVisibility(View.GONE);
    }

    public void reset() {
        listener = null;
        featureSwitch.setVisibility(View.GONE);
    }
}
