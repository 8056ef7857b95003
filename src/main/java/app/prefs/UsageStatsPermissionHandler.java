/*
 * Keeps the app block list flag in PrefsStore in step with a SwitchItem and the usage access
 * grant. Switching off writes false at once. Switching on writes nothing until IGAppPermission
 * reports back, so the stored flag turns true only after a grant.
 */
package app.prefs;

import android.Manifest;
import android.content.Context;

import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.screenlockpro.R;

import app.prefs.item.SwitchItem;
import app.util2.UiHelper;

/**
 * The pause-for-apps switch: turning it on asks for usage access and stores the flag once granted;
 * a denial turns the switch back off.
 */
public class UsageStatsPermissionHandler implements SwitchItem.SwitchToggleListener {
    public final Context context;

    public UsageStatsPermissionHandler(Context context) {
        // Only the application context is kept, so neither the listener nor the permission
        // callback holds an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onToggled(final SwitchItem item, boolean checked) {
        if (!checked) {
            PrefsStore.setAppBlockListEnabled(context, false);
            return;
        }
        // The app name is filled into the message, and replaceTags turns its double-brace tags
        // into HTML.
        new IGAppPermission.PermissionRequest(context, context.getString(R.string.permission_dialog_title),
                UiHelper.replaceTags(context.getString(R.string.permission_package_usage_stats_apps, context.getString(R.string.app_name))),
                new IGAppPermission.PermissionRequest.PermissionListener() {
                    @Override
                    public void onGranted(String permission) {
                        PrefsStore.setAppBlockListEnabled(context, true);
                    }

                    @Override
                    public void onDenied(String permission) {
                        PrefsStore.setAppBlockListEnabled(context, false);
                        item.setChecked(false);
                    }
                }).request(Manifest.permission.PACKAGE_USAGE_STATS);
    }
}
