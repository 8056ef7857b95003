/*
 * Relays one broadcast action to ColorBus as an event whose key is that same action string, so bus
 * listeners inside the app hear of it; any other action, or a missing one, is ignored.
 */
package com.nordalin.android.app.screenlockapp.commons.receiver;

import app.colorpicker.ColorBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IGSysUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.nordalin.android.intent.ACTION_PINED_SHORTCUT_CREATED":
                    ColorBus.send(new ColorBus.BusEvent("com.nordalin.android.intent.ACTION_PINED_SHORTCUT_CREATED"));
                    break;
            }
        }
    }
}
