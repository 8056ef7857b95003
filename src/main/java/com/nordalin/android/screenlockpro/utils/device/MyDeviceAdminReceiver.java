/*
 * Device admin receiver whose component ScreenLockSys checks before locking; it warns on a disable
 * request and shows a short message when admin is turned on or off.
 */
package com.nordalin.android.screenlockpro.utils.device;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.AppUtils;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

	public MyDeviceAdminReceiver() {
		
	}
	
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent){
		// The system shows this text when asking the user to confirm removal.
		return "Disabling Device Administration will cause this app not to function. Now you can uninstall the app.";
	}
	
	@Override
	public void onDisabled(Context context, Intent intent) {
		AppUtils.showMessage(context, "已关闭");
	}
	
	@Override
	public void onEnabled(Context context, Intent intent) {
		AppUtils.showMessage(context, "已开启");
	}

}
