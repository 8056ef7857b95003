/*
 * Turns call broadcasts into launches of ScreenLockNotification with the CALL_START extra: true
 * when the phone rings or an outgoing call starts, false when the line goes idle. The off-hook
 * state and other actions launch nothing. The first broadcast also registers a CallStateListener
 * with the TelephonyManager, both kept in static fields shared by every instance.
 */
package com.nordalin.android.screenlockpro.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordalin.android.screenlockpro.ScreenLockNotification;

public class MyCallStateReceiver extends BroadcastReceiver {
	/**
	 * Null until the first broadcast.
	 */
	private static TelephonyManager telephonyManager;
	private static CallStateListener phoneListener;

	public MyCallStateReceiver() {
		Log.i("com.nordalin.android.screenlockpro.utils.device.MyCallStateReceiver",
				"...Initializing MyCallStateReceiver...");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener and the TelephonyManager are created on the first broadcast and kept for the
		// process, since each broadcast comes to a new instance, so listen is registered once.
		if (phoneListener == null) {
			phoneListener = new CallStateListener(this);
		}
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Runs after phoneListener is set, since this registers that object.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// The "state" extra holds one value, so at most one of the two launches below happens;
		// OFFHOOK matches neither.
		if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			if (intent.getStringExtra("state").equals(
					TelephonyManager.EXTRA_STATE_RINGING)) {
				Intent inta = new Intent(context,
						ScreenLockNotification.class);
				inta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				inta.putExtra("com.nordalin.android.screenlockpro.CALL_START",
						true);
				context.startActivity(inta);
			}
			if (intent.getStringExtra("state").equals(
					TelephonyManager.EXTRA_STATE_IDLE)) {
				Intent inta = new Intent(context,
						ScreenLockNotification.class);
				inta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				inta.putExtra("com.nordalin.android.screenlockpro.CALL_START",
						false);
				context.startActivity(inta);
			}
		} else if (intent.getAction()
				.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			Intent inta = new Intent(context, ScreenLockNotification.class);
			inta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			inta.putExtra("com.nordalin.android.screenlockpro.CALL_START", true);
			context.startActivity(inta);
		}
	}
}
