/*
 * Starts ScreenLockLauncher as a new task, with the inherited b called with true just before and
 * false just after.
 */
package com.nordalin.android.screenlockpro.utils.device;

import android.content.Context;
import android.content.Intent;

import com.nordalin.android.screenlockpro.ScreenLockLauncher;

public class MyPowerTogglesReceiver extends com.b.a.a {

	public MyPowerTogglesReceiver() {

	}

	@Override
	protected void a(Context context, boolean unlockWakelock) {
		b(context, true);

		Intent intent = new Intent(context, ScreenLockLauncher.class);
		// NEW_TASK is needed when starting from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		b(context, false);
	}
}
