/*
 * A non-interactive section-heading row that shows one piece of text. The holder inflates the
 * heading layout, finds its TextView and sets the heading text when binding.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;

import app.prefs2.PrefsScreen.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HeadingItem extends Item {

    public String heading;

    public HeadingItem(String heading) {
        this.heading = heading;
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new HeadingItemHolder(context, parent);
    }


    public class HeadingItemHolder extends ItemHolder {
        public TextView textView;

        public HeadingItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_heading, grp, false);
        }

        @Override
        public void findViews(View v) {
            // No parent findViews is called, since this row has no icon, title or summary views.
            textView = v.findViewById(R.id.igview_heading);
        }

        @Override
        public void bindViews() {
            // A null heading leaves the layout's own text in place.
            if (heading != null) {
                textView.setText(heading);
            }
        }
    }
}
