/*
 * A preference row that reports taps anywhere on the row to a listener. The holder reuses the
 * title-and-summary layout, registers itself as the row's click listener, and posts clickRunnable
 * to the main-thread handler, so the callback runs only after the click handling has returned.
 */
package app.prefs.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ButtonItem extends SummaryItem {
    public ButtonListener listener;

    /**
     * Lets the anonymous Runnable pass the item itself, since this inside it refers to the
     * Runnable.
     */
    public ButtonItem self = this;
    public final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onClick(self);
        }
    };


    public ButtonItem(String title) {
        super(title);
    }


    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new ButtonItemHolder(context, parent);
    }


    public class ButtonItemHolder extends SummaryItemHolder implements View.OnClickListener {


        public ButtonItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public void findViews(View v) {
            super.findViews(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                handler.post(clickRunnable);
            }
        }
    }


    public interface ButtonListener {
        void onClick(ButtonItem self);
    }
}
