/*
 * Dialog item listener that turns the chosen item into a feedback email. The subject is the title
 * followed by the item text in parentheses. For the item "Bug", the body is prefilled with build
 * details. It opens an email chooser, shows a toast if no app can handle it, and then dismisses
 * the dialog.
 */
package app.ui.settings.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public final class BugReportClickListener implements DialogInterface.OnClickListener {

    public final CharSequence[] items;
    public final String title;
    public final Context context;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which must index items. For example, title "Feedback" with item "Bug" gives the subject
        // "Feedback (Bug)".
        String type = this.items[which].toString();
        String subject = this.title + " (" + type + ")";
        StringBuilder sb = new StringBuilder();
        // Bug reports get the device details prefilled.
        if (type.equals("Bug")) {
            sb.append("Device details:");
            // Each field sits on its own CRLF-separated line with a short tag, ending with a
            // prompt for the user to describe the issue.
            sb.append("\r\n OS : ").append(System.getProperty("os.version"));
            sb.append("\r\n DIS: ").append(Build.DISPLAY);
            sb.append("\r\n PRO: ").append(Build.PRODUCT);
            sb.append("\r\n DEV: ").append(Build.DEVICE);
            sb.append("\r\n BOA: ").append(Build.BOARD);
            sb.append("\r\n MAN: ").append(Build.MANUFACTURER);
            sb.append("\r\n BRA: ").append(Build.BRAND);
            sb.append("\r\n MOD: ").append(Build.MODEL);
            sb.append("\r\n BOO: ").append(Build.BOOTLOADER);
            sb.append("\r\n SDK: ").append(Build.VERSION.SDK_INT);
            sb.append("\r\n COD: ").append(Build.VERSION.CODENAME);
            sb.append("\r\n\r\nHaving issue as...\r\n");
        }
        String body = sb.toString();
        Context context = this.context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            String text = "Email with...";
            context.startActivity(Intent.createChooser(intent, text));
        } catch (ActivityNotFoundException e) {
            String text = "There are no email clients installed.";
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        // Reached after both a successful start and the toast.
        dialogInterface.dismiss();
    }

    /**
     * items must be the same array the dialog lists, so that which selects the shown entry.
     */
    public BugReportClickListener(CharSequence[] items, String title, Context context) {
        this.items = items;
        this.title = title;
        this.context = context;
    }
}
