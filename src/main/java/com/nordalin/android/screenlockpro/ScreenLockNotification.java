/*
 * Short-lived dialog-themed activity that brings ScreenLockService in line with the saved
 * preferences and shows or removes the persistent lock-now notification. Intent extras pick a mode
 * first. A package-replaced flag stops the service and keeps the activity open for the upgrade
 * dialog, while a call-start flag stops the service and exits before anything else runs. Every
 * other start finishes right after updating the service and the notification.
 */
package com.nordalin.android.screenlockpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public class ScreenLockNotification extends Activity {
	Intent serviceIntent;
	private NotificationManager notificationManager;

	private void commitPreferences(SharedPreferences sp) {

		SharedPreferences.Editor e = sp.edit();
		e.commit();
	}

	private boolean stopLockService() {
		// 101219791 is the lock-now notification posted in onCreate, separate from the service's
		// own 101219792 notification, so this method also clears that entry.
		notificationManager.cancel(101219791);
		return stopService(serviceIntent);
	}

	private void showUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder
				.setTitle("提示")
				.setIcon(R.drawable.ic_launcher)
				.setMessage(
						"已升级至 Screen Lock Pro \n\n我们的更新离不开您的建议 \n\n感谢有你，\nScreen Lock Pro 团队")
				.setCancelable(true);

		builder.setNeutralButton("确定", new OkClickListener(this));
		builder.setPositiveButton("关闭", new CloseClickListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	final void openMainActivity() {
		Intent settingIntent = new Intent(this, MainActivity.class);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(settingIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 14) {
			setTheme(R.style.DeviceDefaultDialogTheme);
		}

		super.onCreate(savedInstanceState);

		serviceIntent = new Intent(this, ScreenLockService.class);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		boolean upgrade = false;
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			upgrade = extra.getBoolean(
					"android.intent.action.PACKAGE_REPLACED", false);
			// upgrade stays true only in this branch, which keeps the finish at the end from
			// running, so the dialog can stay up.
			if (upgrade) {
				stopLockService();
				commitPreferences(sp);
				showUpgradeDialog();
			} else if (extra.getBoolean(
					"com.nordalin.android.screenlockpro.CALL_START", false)) {
				stopLockService();
				finish();
				return;
			}
		}

		// Any enabled feature starts the service, and repeated startService calls rerun its
		// onStart, which reloads the preferences. With none enabled but idle false, the service is
		// started once more so onStart releases its wake lock and sets idle back to true, and
		// DelayedStartTask is posted for one second later.
		if (sp.getBoolean("shakeToLock", false)
				|| sp.getBoolean("inAirToLock", false)
				|| sp.getBoolean("inAirToOnOff", false)
				|| sp.getBoolean("proScreenOnOff", false)
				|| sp.getBoolean("proKeepScreenOn", false)) {
			startService(serviceIntent);
		} else if (!ScreenLockService.idle) {
			startService(serviceIntent);
			Handler handler = new Handler();
			handler.postDelayed(new DelayedStartTask(this), 1000);
		} else {
			stopService(serviceIntent);
		}

		boolean useNotification = sp.getBoolean("useNotification", false);
		if (useNotification) {
			Intent lockNowIntent = new Intent(this, ScreenLockLauncher.class);
			PendingIntent lockNowPendingIntent = PendingIntent.getActivity(
					this, 0, lockNowIntent, 0);
			Notification notification = new android.support.v4.app.ai(this)
					.a(R.drawable.ic_locknow).a("一键锁屏").b("单击此处锁屏")
					.c("一键锁屏").a(System.currentTimeMillis())
					.a(lockNowPendingIntent).b(false).a();
			// FLAG_NO_CLEAR keeps the entry from being removed when notifications are cleared;
			// tapping it starts ScreenLockLauncher.
			notification.flags = notification.flags
					| Notification.FLAG_NO_CLEAR;

			notificationManager.notify(101219791, notification);
		} else {
			notificationManager.cancel(101219791);
		}

		if (!upgrade) {
			finish();
		}

	}

}
