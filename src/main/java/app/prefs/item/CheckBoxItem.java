/*
 * A preference row with a checkbox whose state lives in the item's checked field and is mirrored
 * to the widget. A tap anywhere on the row toggles the checkbox, copies its new state back into
 * checked, and posts notifyRunnable on the main-thread handler so the listener is told afterwards.
 * setChecked can be called before or after binding, because the field is always stored and
 * bindViews copies it into a freshly built checkbox.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;


import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class CheckBoxItem extends SummaryItem {
    public CheckListener listener;

    public boolean checked;

    public CheckBoxItem self = this;
    public final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads checked when it runs, not when it was posted.
            listener.onChecked(self, checked);
        }
    };


    public CheckBoxItem(String title) {
        super(title);
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
        if (isBound())
            ((CheckBoxItemHolder) holder).cb.setChecked(checked);
    }


    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new CheckBoxItemHolder(context, parent);
    }


    public class CheckBoxItemHolder extends SummaryItemHolder implements View.OnClickListener {

        public CheckBox cb;


        public CheckBoxItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_checkbox, grp, false);
        }

        @Override
        public void findViews(View v) {
            super.findViews(v);
            cb = v.findViewById(R.id.igview_checkbox);
            v.setOnClickListener(this);
        }

        @Override
        public void bindViews() {
            super.bindViews();
            cb.setContentDescription(title);
            cb.setChecked(checked);
        }


        @Override
        public void onClick(View v) {
            // Toggling the widget first and reading it back keeps the field equal to what the
            // checkbox shows.
            cb.toggle();
            checked = cb.isChecked();
            if (listener != null) {
                handler.post(notifyRunnable);
            }
        }
    }


    public interface CheckListener {
        void onChecked(CheckBoxItem self, boolean checked);
    }
}
