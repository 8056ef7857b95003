/*
 * Walks RingtoneManager's notification tone cursor, collecting each row's title and URI into tones
 * and noting which row matches selectedUri. It then shows a single-choice AlertDialog whose click
 * index maps straight back into tones.
 */
package com.nordalin.android.libs.global;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the device's notification tones.
 */
public final class IGTonePicker {

    public static final class Tone {
        public final String name;
        public final Uri uri;

        public Tone(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
        }
    }

    public interface Listener {
        void onTonePicked(String name, Uri uri);
    }

    /** Lists the tones with selectedUri checked; a pick reaches the listener and closes the list. */
    public static void pick(Context context, String title, String selectedUri, final Listener listener) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        final List<Tone> tones = new ArrayList<>();
        Cursor cursor = manager.getCursor();
        // -1 leaves no row checked, which is what the dialog shows when selectedUri is null or
        // matches no tone.
        int checked = -1;
        while (cursor != null && cursor.moveToNext()) {
            Uri uri = manager.getRingtoneUri(cursor.getPosition());
            if (uri.toString().equals(selectedUri)) {
                // tones.size() before the add is the index this row will get, so a match on the
                // third row sets checked to 2.
                checked = tones.size();
            }
            tones.add(new Tone(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), uri));
        }
        String[] names = new String[tones.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tones.get(i).name;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // names was built from tones in the same order, so which indexes both lists.
                    listener.onTonePicked(tones.get(which).name, tones.get(which).uri);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
