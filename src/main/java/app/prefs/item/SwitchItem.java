/*
 * A preference row with a switch and two separate tap targets. A tap on the row body posts
 * clickRunnable for clickListener. A tap on the frame around the switch toggles it, copies its
 * state into checked and posts toggleRunnable for toggleListener. Both go through the main-thread
 * handler, and each listener is needed only for its own kind of tap. setChecked stores the state
 * and updates the switch when bound, and bindViews copies it into a newly built switch.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;


import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchItem extends SummaryItem {
    public boolean checked;
    public SwitchClickListener clickListener;
    public SwitchToggleListener toggleListener;


    public SwitchItem self = this;
    public final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            clickListener.onClick(self);
        }
    };
    public final Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            toggleListener.onToggled(self, checked);
        }
    };



    public SwitchItem(String title) {
        super(title);
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
        if (isBound())
            ((SwitchItemHolder) holder).switchView.setChecked(checked);
    }


    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new SwitchItemHolder(context, parent);
    }


    public class SwitchItemHolder extends SummaryItemHolder implements View.OnClickListener {

        public SwitchCompat switchView;

        public SwitchItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_switch_devided, grp, false);
        }

        @Override
        public void findViews(View v) {
            super.findViews(v);
            switchView = v.findViewById(R.id.igview_switch);
            v.findViewById( R.id.igview_viewbase).setOnClickListener(this);
            v.findViewById(R.id.igview_switch_frame).setOnClickListener(this);
        }

        @Override
        public void bindViews() {
            super.bindViews();

            switchView.setContentDescription(title);

            switchView.setChecked(checked);
        }

        @Override
        public void onClick(View view) {
            // One listener serves both targets, so they are told apart by id; any other id is
            // ignored.
            if(view.getId()==R.id.igview_viewbase)
            {
                if(clickListener!=null)handler.post(clickRunnable);

            }
            else if(view.getId()==R.id.igview_switch_frame)
            {
                // Toggling the widget and reading it back keeps checked equal to what the switch
                // shows by the time the posted listener reads it.
                switchView.toggle();
                checked = switchView.isChecked();
                if(toggleListener!=null)handler.post(toggleRunnable);
            }
        }
    }

    public interface SwitchToggleListener
    {
        void onToggled(SwitchItem self, boolean checked);
    }

    public interface SwitchClickListener
    {
        void onClick(SwitchItem self);
    }
}
