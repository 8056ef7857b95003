/*
 * Dialog button listener that shows the stored message through AppUtils.showMessage on the stored
 * context, whichever button is pressed. Only the title is not kept from the constructor's strings.
 */
package app.ui.settings;

import android.content.Context;

import com.nordalin.android.app.screenlockapp.base.MessagingActivity;
import com.nordalin.android.libs.global.IGDialog;

import app.common.AppUtils;

public final class MessageDialogListener implements IGDialog.Builder.OnButtonClickListener {
    public final MessagingActivity activity;
    public final Context context;
    public final String message;

    public MessageDialogListener(MessagingActivity activity, String okText, String emailText, String title, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void onButtonClick(int index, String title) {
        AppUtils.showMessage(this.context, this.message);
    }
}
