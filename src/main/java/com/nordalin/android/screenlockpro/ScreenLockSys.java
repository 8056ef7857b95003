/*
 * Runs the lock sequence as a short-lived activity. onCreate reads the preview and screen-state
 * extras, registers a screen-state listener, and sends the user to MainActivity when device admin
 * is off; otherwise it loads the chosen animation and its scaled length. onResume plays that
 * animation and posts DelayedCloseTask after the animation length plus 250 ms. dimScreen zeroes
 * window brightness and schedules DimScreenTask, while lockScreen removes ScreenLockService when
 * the screen was on, calls lockNow and posts LockDelayTask.
 */
package com.nordalin.android.screenlockpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.nordalin.android.screenlockpro.utils.CommonUtils;
import com.nordalin.android.screenlockpro.utils.LockSoundPlayer;
import com.nordalin.android.screenlockpro.utils.device.MyDeviceAdminReceiver;
import com.nordalin.android.screenlockpro.utils.device.ScreenStateReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenLockSys extends Activity {
	/**
	 * Set from the ANIMATION_PREVIEW extra; in preview no screen receiver is registered, no lock
	 * sound plays and dimScreen just finishes.
	 */
	boolean previewMode;
	private TimerTask dimTask;

	private ScreenStateReceiver screenStateReceiver;
	private DevicePolicyManager devicePolicyManager;
	private boolean adminActive;
	private SharedPreferences preferences;

	/**
	 * Milliseconds; onCreate replaces the 500 default with the scaled animation length, or 0 when
	 * there is no animation.
	 */
	private long animationDelay = 500;

	protected int animationResId;

	protected Handler handler;

	private boolean screenWasOff;
	
	/**
	 * Set once by lockScreen and never cleared here; after that dimScreen and lockScreen return at
	 * once. Volatile so the write is seen by other threads.
	 */
	volatile boolean locked;

	/**
	 * Load animation duration, scaled by the system transition animation scale.
	 * If resId == 0, no animation.
	 * @param resId Animation resource id
	 */
	@SuppressLint("InlinedApi")
	private void loadAnimationDuration(int resId){
		if(resId == 0){
			animationDelay = 0;
			return;
		}

		animationDelay = AnimationUtils.loadAnimation(this, resId).computeDurationHint();
		float scale = 1;
		try {
			if(Build.VERSION.SDK_INT >= 17){
				// Global holds the scale on API 17+ and System below; if the setting is missing,
				// scale stays 1.
				scale = Settings.Global.getFloat(this.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);
			}else{
				scale = Settings.System.getFloat(this.getContentResolver(), Settings.System.TRANSITION_ANIMATION_SCALE);
			}
		} catch (Settings.SettingNotFoundException e) {
		}
		// The compound assignment truncates the float product to long: a 400 ms animation at scale
		// 1.5 gives 600, and scale 0 gives 0.
		animationDelay *= scale;

	}

	protected void vibrateIfEnabled(){
		boolean vibrate = preferences.getBoolean("vibrateOnLock", false);
		// Parsed even when vibration is off, so a stored value that is not a whole number throws
		// NumberFormatException.
		long strength = Long.valueOf(preferences.getString("vibrateStrengthOnLock", "50"));
		if(vibrate){
			CommonUtils.vibrate(this, strength);
		}
	}

	protected void dimScreen(){
		if(previewMode){
			finish();
			return;
		}

		if(locked){
			return;
		}

		Window wd = getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// FLAG_SHOW_WHEN_LOCKED keeps this window above the keyguard while brightness 0.0f darkens
		// it.
		lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		lp.screenBrightness = 0.0f;
		wd.setAttributes(lp);

		// lockScreen cancels this task, so dimScreen has to run before lockScreen.
		dimTask = new DimScreenTask(this);
		Timer timer = new Timer();
		timer.schedule(dimTask, 5);
	}
	
	protected void close(){
		finish();
	}

	protected void lockScreen() {
		if (locked) {
			return;
		}

		locked = true;

		dimTask.cancel();
		// Only when the screen was on at launch and the service is running: its notification is
		// removed and the service stopped.
		if(!screenWasOff && ScreenLockService.isRunning){
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			nm.cancel(101219791);
			stopService(new Intent(this, ScreenLockService.class));
		}

		devicePolicyManager.lockNow();

		// Plays the sound at lock time only when onAnimationStart is off; onCreate covers the
		// other case, so it plays once at most.
		if (!previewMode && preferences.getBoolean("lockSoundEnabled", false)
				&& !preferences.getBoolean("onAnimationStart", false)) {
			String lockSound = preferences.getString("lockSound", "");
			if (!lockSound.equals("")) {
				new LockSoundPlayer(this, Uri.parse(lockSound));
			}
		}
		
		// Runs on the main thread through handler, 500 ms after lockNow.
		lockAfterDelay(500);
	}

	private void lockAfterDelay(long ms){
		handler.postDelayed(new LockDelayTask(this), ms);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		Intent intent = getIntent();
		previewMode = intent.getBooleanExtra("com.nordalin.android.screenlockpro.ANIMATION_PREVIEW", false);
		
		String screenOffState = intent.getStringExtra("com.nordalin.android.screenlockpro.SCREEN_ON");
		// "Off" sets screenWasOff, any other value clears it, and a missing extra leaves it false.
		if(screenOffState != null){
			if(screenOffState.equals("Off")){
				screenWasOff = true;
			}else{
				screenWasOff = false;
			}
		}

		setContentView(R.layout.screen_lock_new);

		// Register Screen State Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// onDestroy unregisters under the same test, so the two checks must stay matched.
		if (!previewMode) {
			screenStateReceiver = new ScreenStateReceiver();
			screenStateReceiver.setListener(new ScreenStateCallback(this));
			registerReceiver(screenStateReceiver, filter);
		}

		ComponentName componentName = null;
		if (devicePolicyManager == null) {
			devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			componentName = new ComponentName(this, MyDeviceAdminReceiver.class);
		}
		// Checks whether MyDeviceAdminReceiver holds admin rights, which lockNow needs.
		adminActive = devicePolicyManager.isAdminActive(componentName);
		// Outside preview, onCreate ends here, before preferences and the animation are loaded.
		if (!adminActive && !previewMode) {
			Intent intentMain = new Intent(this, MainActivity.class);
			intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMain);
			finish();
			return;
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		animationResId = AnimationResolver.getAnimationResource(this, preferences.getString("selectSysAnimation", "0"));
		loadAnimationDuration(animationResId);

		if (!previewMode && preferences.getBoolean("lockSoundEnabled", false)
				&& preferences.getBoolean("onAnimationStart", false)) {
			String lockSound = preferences.getString("lockSound", "");
			if (!lockSound.equals("")) {
				new LockSoundPlayer(this, Uri.parse(lockSound));
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (!previewMode) {
			unregisterReceiver(screenStateReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adminActive || previewMode) {
			// With a 600 ms scaled animation, DelayedCloseTask runs after 850 ms.
			overridePendingTransition(0, animationResId);
			handler.postDelayed(new DelayedCloseTask(this), animationDelay + 250);
		} else {
			overridePendingTransition(0, 0);
		}
	}
}
