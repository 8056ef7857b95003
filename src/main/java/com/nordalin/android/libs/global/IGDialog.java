/*
 * Builder.show parks itself in ObjectCache under a key and starts this activity with that key.
 * onCreate reads the builder back and builds an AlertDialog from its title, HTML message,
 * cancelable flag and buttons. The activity finishes through onDismiss once the dialog goes away.
 * Each button click is posted to the main looper as an ActionRunnable around the button's
 * PendingAction.
 */
package com.nordalin.android.libs.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.ActionRunnable;
import app.colorpicker.ObjectCache;

/**
 * A message dialog that can be shown from any context, the application context included: the
 * Builder hands itself to this translucent activity, which shows it and finishes when it closes.
 * Button 2 is the positive button, 1 the negative one and any other the neutral one; a click
 * reaches the button's listener after the dialog has closed.
 */
public class IGDialog extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Builder builder = ObjectCache.take(getIntent().getStringExtra("builder"), Builder.class);
        // With no builder under the key there is nothing to show, so the activity closes at once.
        if (builder == null) {
            finish();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(builder.title)
                .setMessage(builder.message == null ? null : Html.fromHtml(builder.message.toString()))
                .setCancelable(builder.cancelable)
                .setOnDismissListener(this);
        for (final Actions.PendingAction action : builder.buttons) {
            // Posting to the main looper runs the action on a later turn of the loop instead of
            // inside the dialog's click callback.
            DialogInterface.OnClickListener click = (d, which) -> new Handler(Looper.getMainLooper()).post(new ActionRunnable(action));
            // AlertDialog holds one button of each kind, so two buttons with the same index share
            // a slot and the later one replaces the earlier.
            if (action.source == 2) {
                dialog.setPositiveButton(action.value, click);
            } else if (action.source == 1) {
                dialog.setNegativeButton(action.value, click);
            } else {
                dialog.setNeutralButton(action.value, click);
            }
        }
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    public static class Builder {
        public final Context context;
        public final String title;
        public final CharSequence message;
        public final boolean cancelable;
        public final List<Actions.PendingAction> buttons = new ArrayList<>();

        public Builder(Context context, String title, CharSequence message, boolean cancelable) {
            this.context = context.getApplicationContext();
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
        }

        public Builder addButton(int index, String title, OnButtonClickListener listener) {
            buttons.add(new Actions.PendingAction(index, title, listener));
            return this;
        }

        public void show() {
            String key = "IGDialog" + System.identityHashCode(this);
            ObjectCache.put(key, this);
            // NEW_TASK is needed because the stored context is the application context, and
            // EXCLUDE_FROM_RECENTS keeps this host activity out of the recent apps list.
            context.startActivity(new Intent(context, IGDialog.class).putExtra("builder", key)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }

        public interface OnButtonClickListener {
            void onButtonClick(int index, String title);
        }
    }

    public static final class Actions {
        /** A button: its index, its label and its listener. */
        public static final class PendingAction {
            /**
             * source is the button index that onCreate maps to positive, negative or neutral, and
             * value is the label.
             */
            public final int source;
            public final String value;
            public final Builder.OnButtonClickListener listener;

            public PendingAction(int source, String value, Builder.OnButtonClickListener listener) {
                this.source = source;
                this.value = value;
                this.listener = listener;
            }
        }
    }
}
