/*
 * Dialog-themed activity that lists only the features ScreenLockService currently has switched on,
 * with each row ticked by its matching Active flag. onCreate copies the five static feature flags
 * and packs the enabled ones to the front of temporary arrays. It then trims them to the right
 * length and opens a multi-choice dialog whose listeners receive this activity.
 */
package com.nordalin.android.screenlockpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ScreenLockPlayPauseSettings extends Activity {
	private CharSequence[] labels;
	private boolean[] checkedStates;
	private boolean[] serviceFlags;

	/**
	 * Maps each dialog row to a feature number from 0 to 4, in the fixed order shake, in-air lock,
	 * in-air on/off, screen on/off, keep screen on; rows past the enabled count stay -1.
	 */
	int[] optionIds = { -1, -1, -1, -1, -1 };

	private void showChoiceDialog() {

		Log.i("com.nordalin.android.screenlockpro.ScreenLockPlayPauseSettings",
				"playPause:" + labels.length + ", playPauseFlag:" + checkedStates.length);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key and outside taps do not dismiss it.
		builder
				.setTitle("激活/暂停")
				.setIcon(R.drawable.ic_shake)
				.setCancelable(false)
				.setMultiChoiceItems(labels, checkedStates,
						new PlayPauseChoiceListener(this));

		builder.setNeutralButton("设置", new SettingsClickListener(this));
		builder.setPositiveButton("完成", new DoneClickListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	final void openSettings() {
		Intent intent = new Intent(this, ScreenLockSettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= 14) {
			setTheme(R.style.DeviceDefaultDialogTheme);
		}

		super.onCreate(savedInstanceState);

		serviceFlags = new boolean[5];
		serviceFlags[0] = ScreenLockService.shakeToLock;
		serviceFlags[1] = ScreenLockService.inAirToLock;
		serviceFlags[2] = ScreenLockService.inAirToOnOff;
		serviceFlags[3] = ScreenLockService.proScreenOnOff;
		serviceFlags[4] = ScreenLockService.proKeepScreenOn;

		int i = 0;

		CharSequence[] playPauseTmp = new CharSequence[5];
		boolean[] playPauseFlagTmp = new boolean[5];
		// number of enabled features, used to pack them at the front
		int count = 0;

		// With only shake and keep-screen-on enabled, the loop fills rows 0 and 1 with features 0
		// and 4, so optionIds becomes {0, 4, -1, -1, -1} and count is 2.
		for (i = 0; i < 5; i++) {
			switch (i) {
			case 0:
				if (serviceFlags[0]) {
					playPauseTmp[count] = "摇晃锁屏";
					playPauseFlagTmp[count] = ScreenLockService.shakeActive;
					optionIds[count] = 0;
					count++;
				}
				break;
			case 1:
				if (serviceFlags[1]) {
					playPauseTmp[count] = "手势锁屏";
					playPauseFlagTmp[count] = ScreenLockService.inAirActive;
					optionIds[count] = 1;
					count++;
				}
				break;
			case 2:
				if (serviceFlags[2]) {
					playPauseTmp[count] = "手势开关屏幕";
					playPauseFlagTmp[count] = ScreenLockService.inAirOnOffActive;
					optionIds[count] = 2;
					count++;
				}
				break;
			case 3:
				if (serviceFlags[3]) {
					playPauseTmp[count] = "开关屏幕";
					playPauseFlagTmp[count] = ScreenLockService.screenOnOffActive;
					optionIds[count] = 3;
					count++;
				}
				break;
			case 4:
				if (serviceFlags[4]) {
					playPauseTmp[count] = "保持屏幕常亮";
					playPauseFlagTmp[count] = ScreenLockService.keepScreenOnActive;
					optionIds[count] = 4;
					count++;
				}
				break;
			default:
				break;
			}
		}

		// The arrays are sized to count, so the dialog shows no empty rows; with nothing enabled
		// both are empty and the dialog has only its buttons.
		labels = new CharSequence[count];
		checkedStates = new boolean[count];

		for (i = 0; i < labels.length; i++) {
			if (playPauseTmp[i] != null) {
				labels[i] = playPauseTmp[i];
				checkedStates[i] = playPauseFlagTmp[i];
			}
		}

		showChoiceDialog();
	}

}
