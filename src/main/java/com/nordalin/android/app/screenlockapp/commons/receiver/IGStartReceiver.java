/*
 * Restarts the screen-off-and-lock service after a boot, an unlock or an app update, but only when
 * it is not already running. When the package is replaced, it also opens MessagingActivity with a
 * fixed key, starting it from the application context.
 */
package com.nordalin.android.app.screenlockapp.commons.receiver;

import app.util2.ScreenUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordalin.android.app.screenlockapp.base.MessagingActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

public final class IGStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action is ignored, and so is any action other than the four cases
        // below, since the switch has no default.
        if (action != null) {
            switch (action) {
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_USER_PRESENT:
                case Intent.ACTION_MY_PACKAGE_REPLACED: {

                    // The check comes first so that the service is not launched again on every
                    // unlock.
                    if (!ScreenUtils.isServiceRunning(context.getApplicationContext(), ScreenOffAndLockService.class))
                        ScreenOffAndLockService.launchService(context.getApplicationContext());

                    if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                        Intent messagingIntent = MessagingActivity.IntentFactory.createIntent(context, "a94afe1ee1ba131a417737f181f16415");
                        context.getApplicationContext().startActivity(messagingIntent);
                    }
                }
            }
        }
    }
}
