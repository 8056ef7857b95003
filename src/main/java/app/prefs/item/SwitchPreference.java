/*
 * Preference row with a switch: the item keeps the checked state and a change listener, and its
 * holder inflates the switch layout, shows that state and toggles it on a row click. A click
 * copies the switch's new state into checked and posts notifyChange, so the listener later
 * receives the value current at run time. setChecked changes the state and the bound switch but
 * does not notify the listener.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;


public class SwitchPreference extends SummaryItem {

    /**
     * Lets the anonymous Runnable pass the preference itself, since this inside it means the
     * Runnable.
     */
    public SwitchPreference self = this;

    public boolean checked;
    public final Runnable notifyChange = new Runnable() {
        @Override
        public void run() {
            listener.onChanged(self, checked);
        }
    };

    public SwitchPreference(String title) {
        super(title);
    }
    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new SwitchViewHolder(context, parent);
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
        // When no holder is bound only the field changes; bindViews applies it at the next bind.
        if (isBound()) {
            SwitchViewHolder holder = SwitchViewHolder.class.cast(this.holder);
            holder.switchView.setChecked(this.checked);
        }
    }

    // Listener
    public OnChangeListener listener;
    public interface OnChangeListener {
        void onChanged(SwitchPreference item, boolean checked);
    }

    // Holder
    public class SwitchViewHolder extends SummaryItemHolder
        implements View.OnClickListener {

        public SwitchCompat switchView;

        public SwitchViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_switch, parent, false);
        }
        @Override
        public void findViews(View view) {
            super.findViews(view);
            switchView = view.findViewById(R.id.igview_switch);
            // The whole row takes the click, not just the switch.
            view.setOnClickListener(this);
        }
        @Override
        public void bindViews() {
            super.bindViews();
            switchView.setContentDescription(title);
            switchView.setChecked(checked);
        }

        @Override
        public void onClick(View v) {
            switchView.toggle();
            // Reads the state back from the switch after toggling, so the field matches the view.
            checked = switchView.isChecked();
            if (listener != null)
                handler.post(notifyChange);
        }
    }
}
