/*
 * Reacts only to USER_PRESENT: it calls onUnlock on each listener in its list, plays the unlock
 * sound when enabled and set, then starts ScreenLockNotification with no extras.
 */
package com.nordalin.android.screenlockpro.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.nordalin.android.screenlockpro.ScreenLockNotification;
import com.nordalin.android.screenlockpro.utils.LockSoundPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyUnlockReceiver extends BroadcastReceiver {
	private List listeners = new ArrayList();

	public MyUnlockReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (s.equals("android.intent.action.USER_PRESENT")) {
			notifyListeners();

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Both the enabled flag and a non-empty sound URI are needed; no reference to the
			// player is kept after construction.
			if (pref.getBoolean("unlockSoundEnabled", false)) {
				String unlockSound = pref.getString("unlockSound", "");
				if (!unlockSound.equals("")) {
					new LockSoundPlayer(context, Uri.parse(unlockSound));
				}
			}

			Intent intent1 = new Intent(context, ScreenLockNotification.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Started after the listeners and the sound, with NEW_TASK because a receiver has no
			// activity task.
			context.startActivity(intent1);
		}
	}

	/**
	 * Stops as soon as hasNext is false; synchronized so two calls never walk the list at once.
	 */
	private synchronized void notifyListeners() {
		Iterator iterator = listeners.iterator();
		do {
			if (!iterator.hasNext()) {
				return;
			}
			UnlockListener unlockListener = (UnlockListener) iterator.next();
			unlockListener.onUnlock();
		} while (true);
	}
}
