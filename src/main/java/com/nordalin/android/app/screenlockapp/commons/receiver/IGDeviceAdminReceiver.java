/*
 * Wraps DevicePolicyManager calls around this receiver class's component. isAdminActive asks
 * whether that component is an active device admin, lockScreen locks at once, and disable gives up
 * the admin role only when it is held.
 */
package com.nordalin.android.app.screenlockapp.commons.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.nordalin.android.screenlockpro.utils.device.MyDeviceAdminReceiver;

/**
 * The app's device-admin receiver (MyDeviceAdminReceiver) with the admin lock's calls.
 */
public class IGDeviceAdminReceiver extends MyDeviceAdminReceiver {

	private static DevicePolicyManager policyManager(Context context) {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private static ComponentName component(Context context) {
		// The component is built from the application context so the same name is checked in
		// isAdminActive and removed in disable.
		return new ComponentName(context.getApplicationContext(), IGDeviceAdminReceiver.class);
	}

	public static boolean isAdminActive(Context context) {
		return policyManager(context).isAdminActive(component(context));
	}

	/** Turns the screen off and locks, as the admin lock does. */
	public static void lockScreen(Context context) {
		// The platform throws a SecurityException here unless the app is an active admin with the
		// force-lock policy.
		policyManager(context).lockNow();
	}

	public static void disable(Fragment fragment) {
		Context context = fragment.getContext();
		if (isAdminActive(context)) {
			policyManager(context).removeActiveAdmin(component(context));
		}
	}
}
