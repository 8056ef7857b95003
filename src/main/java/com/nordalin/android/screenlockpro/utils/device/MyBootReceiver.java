/*
 * On BOOT_COMPLETED it calls onBoot on each listener in its list; when this app's own package is
 * replaced, it starts ScreenLockNotification with the PACKAGE_REPLACED extra set to true.
 */
package com.nordalin.android.screenlockpro.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordalin.android.screenlockpro.ScreenLockNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyBootReceiver extends BroadcastReceiver {
	private List listeners = new ArrayList();

	public MyBootReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (s.equals("android.intent.action.BOOT_COMPLETED")) {
			notifyListeners();
		} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent
				.getAction())
				&& intent.getDataString().equals(
						"package:com.nordalin.android.screenlockpro")) {
			Intent inta = new Intent(context, ScreenLockNotification.class);
			inta.putExtra("android.intent.action.PACKAGE_REPLACED", true);
			// NEW_TASK is needed to start an activity from a receiver, and NO_HISTORY keeps it off
			// the back stack.
			inta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(inta);
		}
	}

	/**
	 * The loop stops as soon as hasNext is false, so an empty list returns at once.
	 */
	private synchronized void notifyListeners() {
		Iterator iterator = listeners.iterator();
		do {
			if (!iterator.hasNext()) {
				return;
			}
			BootListener bootListener = (BootListener) iterator.next();
			bootListener.onBoot();
		} while (true);
	}
}
