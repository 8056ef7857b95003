/*
 * Closes the dialog on click and does nothing else; the picker passed to the constructor is not
 * kept.
 */
package app.colorpicker;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(ColorPicker colorPicker) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
