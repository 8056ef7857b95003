/*
 * Dialog button listener that opens an email chooser addressed to the support mailbox, using the
 * stored subject, whichever button is pressed.
 */
package app.ui.settings;

import android.content.Context;
import android.content.Intent;

import com.nordalin.android.app.screenlockapp.base.MessagingActivity;
import com.nordalin.android.libs.global.IGDialog;

public final class EmailFeedbackListener implements IGDialog.Builder.OnButtonClickListener {
    public final MessagingActivity activity;
    public final String subject;
    public final Context context;

    public EmailFeedbackListener(MessagingActivity activity, String okText, String emailText, String subject, Context context, String linkText) {
        this.activity = activity;
        this.subject = subject;
        this.context = context;
    }

    @Override
    public final void onButtonClick(int index, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        // Any exception from starting the chooser is swallowed, so the click then shows nothing.
        try {
            // The flag lets the chooser start from a context that is not an activity.
            this.context.startActivity(Intent.createChooser(intent, "Email with...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception unused) {
        }
    }
}
