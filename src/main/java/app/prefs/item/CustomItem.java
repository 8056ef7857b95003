/*
 * A preference row whose content is supplied by a CustomRenderer. The holder inflates a layout
 * whose root is cast to RelativeLayout and hands that layout to the renderer once, during
 * findViews. bindViews does nothing, so the row is never refreshed from item state, and a null
 * renderer leaves the row empty.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;

import app.prefs2.PrefsScreen.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CustomItem extends Item {
    public CustomRenderer renderer;


    public CustomItem(CustomRenderer renderer) {
        this.renderer = renderer;
    }


    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new CustomItemHolder(context, parent);
    }

    public class CustomItemHolder extends ItemHolder {
        public CustomItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_custom, grp, false);
        }

        @Override
        public void findViews(View view) {
            if (renderer != null)
                renderer.render(((RelativeLayout) view));
        }

        @Override
        public void bindViews() {
            // nothing
        }
    }


    public interface CustomRenderer {
        void render(RelativeLayout parent);
    }
}
