/*
 * On confirm, commits the preview's new color as the picker's initial color, queues the listener
 * notification and closes the dialog.
 */
package app.colorpicker;

import android.content.DialogInterface;
import android.os.Handler;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ColorPicker owner;

    public ConfirmClickListener(ColorPicker colorPicker) {
        owner = colorPicker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Save color
        owner.initialColor = owner.preview.newColor;
        // Posting runs the callback after dismiss returns; with a null listener nothing is queued.
        if (owner.listener != null)
            new Handler().post(new NotifyRunnable(owner));
        // Close dialog
        dialogInterface.dismiss();
    }
}
