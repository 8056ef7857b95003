/*
 * Click handler that saves a home-screen lock shortcut, then either updates an existing shortcut
 * or asks the launcher to pin a new one. One of the two lock-type radio buttons must be checked.
 * The chosen type sets the intent action, which is also the shortcut id and the key for the icon
 * JSON and label stored in a shared preferences file. Edit mode with a known job name updates the
 * shortcut through ShortcutManager. Otherwise pinShortcut uses the pin request API or, before
 * Android O, the legacy install broadcast.
 */
package app.telverio.settings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGSysUpdateReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.screenlockpro.R;

import java.util.Collections;

import org.json.JSONException;

import app.lock.icon.IconCustomizer;
import app.lock.icon.MetalIconDrawable;
import app.util2.UiHelper;

public class ShortcutClickListener implements View.OnClickListener {
    public final RadioButton adminRadio;
    public final RadioButton smartRadio;
    public final DetailsActivity activity;
    public final EditText labelEdit;
    public final IconCustomizer iconProvider;
    public final ShortcutPanel fragment;

    @Override
    public void onClick(View v) {

        // With neither type chosen, the type group's background is flashed and the click ends
        // without saving or creating anything.
        if (!adminRadio.isChecked() && !smartRadio.isChecked()) {
            View lockTypeGroup = fragment.getView().findViewById(R.id.lockTypeGroup);
            UiHelper.flashBackground(lockTypeGroup, false);
            return;
        }

        Intent lockIntent = SoftScreenLock.Job.createIntent(activity.getApplicationContext());
        // Admin wins when reading the radios. Because the action is also the shortcut id and
        // preference key, admin and smart each map to a single shortcut.
        lockIntent.setAction(adminRadio.isChecked() ?
                "Job.ADMIN_LOCK" :
                "Job.SMART_LOCK"
        );

        String jobName = labelEdit.getText().toString().trim();
        // A blank or whitespace-only label falls back to the localized name of the chosen lock
        // type.
        if (jobName.equals("")) {
            jobName = adminRadio.isChecked()
                    ? fragment.getString(R.string.lock_admin)
                    : fragment.getString(R.string.lock_smart);
        }

        // If the icon state fails to serialize, the error is printed and the stored icon entry is
        // left unchanged, but the label is still saved and the shortcut still built.
        try {
            MetalIconDrawable iconState = iconProvider.iconState;
            activity.getApplicationContext().getApplicationContext().
                    getSharedPreferences("ScreenLockShortcut_PREFS", 0).edit().
                    putString(lockIntent.getAction(), iconState.toJson())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The label key is the action plus "_name", for example "Job.SMART_LOCK_name".
        activity.getApplicationContext().getApplicationContext().
                getSharedPreferences("ScreenLockShortcut_PREFS", 0).edit().
                putString(lockIntent.getAction() + "_name", jobName)
                .apply();

        if (fragment.editMode && fragment.jobName != null) {
            // update
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                fragment.shortcutManager = (ShortcutManager) activity.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);

                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity.getApplicationContext(), lockIntent.getAction())
                        .setIcon(Icon.createWithBitmap(iconProvider.iconState.createIcon(activity.getApplicationContext().getResources())))
                        .setShortLabel(jobName)
                        .setIntent(lockIntent)
                        .build();
                // updateShortcuts changes existing shortcuts with this id and does not add a new
                // one.
                fragment.shortcutManager.updateShortcuts(Collections.singletonList(shortcutInfo));
            }
        } else {
            Intent pinnedShortcutCallbackIntent = new Intent(activity.getApplicationContext(), IGSysUpdateReceiver.class);
            pinnedShortcutCallbackIntent.setAction("com.nordalin.android.intent.ACTION_PINED_SHORTCUT_CREATED");

            // Request code 1001 with FLAG_UPDATE_CURRENT makes repeated pins reuse one pending
            // intent with refreshed extras; the receiver gets this broadcast when the pin
            // succeeds.
            PendingIntent successCallback = PendingIntent.getBroadcast(activity.getApplicationContext(),
                    1001,
                    pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap jobIcon = iconProvider.iconState.createIcon(activity.getApplicationContext().getResources());

            pinShortcut(activity.getApplicationContext(),
                    lockIntent,
                    jobName,
                    jobIcon, successCallback.getIntentSender());
        }
        fragment.hasMasterSwitch(activity);
    }

    /**
     * The first radio is read as the admin choice and the second as the smart choice.
     */
    public ShortcutClickListener(ShortcutPanel fragment, RadioButton radioButton, RadioButton radioButton1, DetailsActivity activityReference, EditText labelText, IconCustomizer mIconProvider) {
        this.fragment = fragment;
        this.adminRadio = radioButton;
        this.smartRadio = radioButton1;
        this.activity = activityReference;
        this.labelEdit = labelText;
        this.iconProvider = mIconProvider;
    }

    /**
     * The shortcut id is the intent's action. On Android O and later a pin is requested only if
     * the launcher supports it; otherwise nothing happens and no message is shown.
     */
    private void pinShortcut(Context context, Intent intent, String name, Bitmap icon, IntentSender callbackIntentSender) {
        String shortcutId = intent.getAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                IconCompat iconCompat = IconCompat.createWithBitmap(icon);
                Intent[] shortcutIntents = new Intent[1];
                shortcutIntents[0] = intent;
                ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, shortcutId)
                        .setShortLabel(name)
                        .setIntents(shortcutIntents)
                        .setIcon(iconCompat)
                        .build();
                ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, callbackIntentSender);
            }
        } else {
            // Older launchers only accept the legacy install-shortcut broadcast
            Intent shortcutInfoIntent = new Intent();
            shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcutInfoIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            shortcutInfoIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.getApplicationContext().sendBroadcast(shortcutInfoIntent);
            // Unlike the pin request, this path shows success at once, without any confirmation
            // from the launcher.
            Toast.makeText(context, "Shortcut created.", Toast.LENGTH_SHORT).show();
        }
    }

}
