/*
 * A preference row that lets the user pick one of entries, either from a popup menu anchored to
 * the row or from a single-choice dialog, as usePopup decides. The picked position goes into
 * selected, and selectRunnable is posted on the main-thread handler so the listener receives the
 * entry text and its index. The popup and the dialog are both built on the first tap and then
 * reused. After a pick the dialog is dropped, so the next tap rebuilds it with the new selection
 * checked.
 */
package app.prefs.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.PopupMenu;

public class ChoiceItem extends SummaryItem {

    public boolean usePopup;

    public ChoiceListener listener;

    public CharSequence[] entries;
    public int[] disabledIndices;
    /**
     * -1 means nothing picked; passed to the dialog, it leaves every entry unchecked.
     */
    public int selected = -1;




    public ChoiceItem self = this;
    public final Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onChoice(self, entries[selected], selected);
        }
    };




    public ChoiceItem(String title, boolean usePopup) {
        super(title);
        this.usePopup = usePopup;
    }


    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new ChoiceItemHolder(context, parent);
    }

    public class ChoiceItemHolder extends SummaryItemHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, DialogInterface.OnClickListener {

        public AlertDialog dialog;
        public PopupMenu popup;

        public ChoiceItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public void findViews(View v) {
            super.findViews(v);
            v.setOnClickListener(this);
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item's intent carries its position under its own text.
            Intent intent = item.getIntent();
            // Each menu item carries its index in an intent extra keyed by its entry text, which
            // is also the intent's action; if the extra is missing, the current selection is kept.
            selected = intent.getIntExtra(intent.getAction(), selected);
            if (listener != null) {
                handler.post(selectRunnable);
            }
            return true;
        }

        @Override
        public void onClick(DialogInterface dialog, int position) {
            selected = position;
            if (listener != null) {
                handler.post(selectRunnable);
            }
            // Clearing the cached dialog makes the next tap rebuild it so the new position shows
            // as checked; a dialog closed by cancelling stays cached and is reused.
            dialog.dismiss();
            this.dialog = null;
        }

        @Override
        public void onClick(View view) {

                if (usePopup) {
                    // The popup is built only once, so later changes to entries or disabledIndices
                    // do not reach it.
                    if (popup == null) {
                        popup = new PopupMenu(context, this.view);
                        for (int i = 0; i < entries.length; i++) {
                            Intent intent = new Intent((String) entries[i]);
                            intent.putExtra((String) entries[i], i);
                            MenuItem menuItem = popup.getMenu().add(entries[i]);

                            // Example: entries A, B, C with disabledIndices {1} greys out B; an
                            // index outside the range disables nothing.
                            if (disabledIndices != null && disabledIndices.length > 0) {
                                for (int disabledIndex : disabledIndices) {
                                    if (i == disabledIndex) {
                                        menuItem.setEnabled(false);
                                    }
                                }
                            }
                            menuItem.setIntent(intent);
                        }
                        popup.setOnMenuItemClickListener(this);
                    }
                    popup.show();

                } else {
                    if (dialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(true);
                        builder.setSingleChoiceItems(entries, selected, this);
                        dialog = builder.create();
                    }
                    dialog.show();
                }


        }
    }


    public interface ChoiceListener {
        void onChoice(ChoiceItem self, CharSequence selection, int position);
    }
}
