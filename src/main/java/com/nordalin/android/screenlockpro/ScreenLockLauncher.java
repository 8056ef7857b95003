/*
 * Pass-through activity with no layout. On each resume it picks the lock screen activity from the
 * selectSysAnimation preference, forwards the preview and screen-on extras, starts that activity
 * and finishes itself.
 */
package com.nordalin.android.screenlockpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ScreenLockLauncher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Transition animations are zeroed on both pause and resume, so the hop through this
		// activity is not visible.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);

		Intent i;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		String animation = sp.getString("selectSysAnimation", "0");
		// A preference value starting with "_" selects ScreenLockSoft; anything else, including
		// the default "0", selects ScreenLockSys.
		if (animation.startsWith("_")) {
			i = new Intent(this, ScreenLockSoft.class);
		} else {
			i = new Intent(this, ScreenLockSys.class);
		}

		i.putExtra("com.nordalin.android.screenlockpro.ANIMATION_PREVIEW",
				getIntent().getBooleanExtra(
						"com.nordalin.android.screenlockpro.ANIMATION_PREVIEW",
						false));
		String screenOn = getIntent().getStringExtra(
				"com.nordalin.android.screenlockpro.SCREEN_ON");
		// SCREEN_ON is copied only when present; ScreenLockService sends "Off" from its toggle
		// paths.
		if (screenOn != null) {
			i.putExtra("com.nordalin.android.screenlockpro.SCREEN_ON", screenOn);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(i);

		finish();
	}

}
