/*
 * Keeps sensor-driven lock features running in the background according to five boolean
 * preferences. Each startService call reaches onStart, which copies the preferences into the
 * public static feature flags and their Active twins. updateScreenReceiver and updateAll then
 * create or stop the shake detector, in-air controller and proximity controller. The handler
 * methods onShake, onInAirLock, onInAirToggle, onScreenToggle and onProximity check the Active
 * flags, which other activities change, and keyguardEnabled before starting ScreenLockLauncher or
 * turning the keyguard off and on. Static idle and a partial wake lock record whether screen,
 * shake or in-air features keep the service busy.
 */
package com.nordalin.android.screenlockpro;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.nordalin.android.screenlockpro.utils.CommonUtils;
import com.nordalin.android.screenlockpro.utils.device.ScreenStateReceiver;

public class ScreenLockService extends Service {

	private ShakeDetector shakeDetector;
	InAirController inAirController;
	ProximityController proximityController;
	ScreenStateReceiver screenReceiver;

	/**
	 * Feature switches as loaded from the preferences in onStart; they are public and static so
	 * ScreenLockPlayPauseSettings can tell which features to list.
	 */
	public static boolean shakeToLock;
	public static boolean inAirToLock;
	public static boolean inAirToOnOff;
	public static boolean proScreenOnOff;
	public static boolean proKeepScreenOn;

	/**
	 * Each Active flag is set equal to its switch in onStart and may be changed from other
	 * activities, for example cleared by calibration; its handler returns early while it is false.
	 */
	public static volatile boolean shakeActive = false;
	public static volatile boolean inAirActive = false;
	public static volatile boolean inAirOnOffActive = false;
	public static volatile boolean screenOnOffActive = false;
	public static volatile boolean keepScreenOnActive = false;

	/**
	 * Set false when the screen receiver is registered or a screen, shake or in-air feature is on,
	 * and true when none is or the service is destroyed; ScreenLockNotification reads it.
	 */
	public static boolean idle = true;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * False only while this service has turned the keyguard off through keyguardLock; onShake and
	 * onInAirLock skip locking in that state.
	 */
	public static volatile boolean keyguardEnabled = true;

	protected volatile boolean suppressed;

	int lockMode;

	protected SharedPreferences prefs;

	Handler handler;
	Context context;

	protected boolean shakeToLockDelayed;
	protected long startTime;

	NotificationManager notificationManager;
	Notification notification;
	android.support.v4.app.ai notificationBuilder;

	Thread delayThread;

	private void openSettingsWithMessage(String message) {

		final Intent intent = new Intent(this, ScreenLockSettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("oops", message);
		startActivity(intent);
	}

	/**
	 * Registers one receiver for screen on and off the first time a screen, shake or in-air-lock
	 * feature is on, and marks the service busy; turning all three off unregisters it.
	 */
	private void updateScreenReceiver() {
		if (proScreenOnOff || shakeToLock || inAirToLock) {
			if (screenReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				screenReceiver = new ScreenStateReceiver();
				screenReceiver.setListener(new ScreenStateListener(this));
				registerReceiver(screenReceiver, filter);
				idle = false;
			}
		} else {
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		}
	}

	/**
	 * Reuses the foreground notification id 101219792, so this replaces the notification shown by
	 * startForeground instead of adding a second one.
	 */
	private void showTempToggleNotice() {
		notificationBuilder.b("临时 开/关 此功能");
		notificationManager.notify(101219792, notificationBuilder.a());
	}

	private void updateInAir() {
		if (inAirToLock || inAirToOnOff) {
			// updateInAir and updateProximity share one keyguard lock, created by whichever needs
			// it first.
			if (keyguardManager == null && keyguardLock == null) {
				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = keyguardManager
						.newKeyguardLock("com.nordalin.android.screenlockpro.ScreenLockService");
			}
			try {
				if (inAirController == null) {
					inAirController = new InAirController(this);
					inAirController.setListener(new InAirListener(this));
				}
			} catch (Exception e) {
				CommonUtils.showMessage(this, e.getMessage()
						+ " in your device.");
				stopSelf();
			}
		} else {
			if (inAirController != null) {
				inAirController.stop();
				inAirController = null;
			}
		}
	}

	private void updateProximity() {
		if (proScreenOnOff || proKeepScreenOn) {
			if (keyguardManager == null && keyguardLock == null) {
				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = keyguardManager
						.newKeyguardLock("com.nordalin.android.screenlockpro.ScreenLockService");
			}
			try {
				if (proximityController == null) {
					proximityController = new ProximityController(this);
					proximityController.setListener(new ProximityListener(this));
				}
			} catch (Exception e) {
				CommonUtils.showMessage(this, e.getMessage()
						+ " in your device.");
				stopSelf();
			}
		} else {
			if (proximityController != null) {
				proximityController.stop();
				proximityController = null;
			}
		}
	}

	private void updateShake() {
		if (shakeToLock) {
			try {
				if (shakeDetector == null) {
					shakeDetector = new ShakeDetector(this);
					shakeDetector.setListener(new ShakeListener(this));
				}
			} catch (Exception e) {
				CommonUtils.showMessage(this, e.getMessage()
						+ " in your device.");
				stopSelf();
			}
		} else {
			if (shakeDetector != null) {
				shakeDetector.stop();
				shakeDetector = null;
			}
		}
	}

	private void updateAll() {
		updateInAir();
		updateProximity();
		updateShake();
		showTempToggleNotice();
	}

	private void stopInAir() {
		if (inAirController != null) {
			inAirController.stop();
			inAirController = null;
		}
	}

	private void stopProximity() {
		if (proximityController != null) {
			proximityController.stop();
			proximityController = null;
		}
	}

	private void stopShake() {
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
	}

	/**
	 * Also unregisters the screen receiver, so after stopAll nothing reacts to events until
	 * onStart runs again.
	 */
	final void stopAll() {
		stopInAir();
		stopShake();
		stopProximity();
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	protected void onInAirLock() {
		if (!inAirActive || !keyguardEnabled) {
			return;
		}
		stopAll();
		Intent intent = new Intent(this, ScreenLockLauncher.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected void onProximity(boolean p) {
		if (!screenOnOffActive && !keepScreenOnActive) {
			return;
		}

		// Acquiring and at once releasing with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
		// ON_AFTER_RELEASE keeps it lit a little after release. This happens when keep-screen-on
		// is enabled and active, or when a false p arrives while the keyguard is off.
		if ((proKeepScreenOn && keepScreenOnActive) || (!p && !keyguardEnabled)) {
			PowerManager.WakeLock w = powerManager
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"com.nordalin.android.screenlockpro.ScreenLockService");
			w.acquire();
			w.release();
		}

		// Reverses what onScreenToggle set up: the keyguard comes back on, the proximity
		// controller is reset, and the shake and in-air controllers are rebuilt if their switches
		// are on.
		if (!p && !keyguardEnabled) {
			keyguardLock.reenableKeyguard();
			keyguardEnabled = true;
			proximityController.reset();
			updateShake();
			updateInAir();
		}
	}

	protected void onInAirToggle() {
		if (!inAirOnOffActive) {
			return;
		}

		// Alternates on keyguardEnabled. The first call turns the keyguard off, launches the lock
		// screen with SCREEN_ON "Off" and stops shake and proximity; the next call wakes the
		// screen and restores them. The in-air controller is not stopped, so the second gesture
		// can still arrive.
		if (keyguardEnabled) {
			keyguardLock.disableKeyguard();
			keyguardEnabled = false;
			Intent intent = new Intent(this, ScreenLockLauncher.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.nordalin.android.screenlockpro.SCREEN_ON", "Off");
			startActivity(intent);
			stopShake();
			stopProximity();
		} else {
			PowerManager.WakeLock w = powerManager
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"com.nordalin.android.screenlockpro.ScreenLockService");
			w.acquire();
			w.release();
			keyguardLock.reenableKeyguard();
			keyguardEnabled = true;
			updateShake();
			updateProximity();
		}
	}

	protected void onScreenToggle() {
		if (!screenOnOffActive) {
			return;
		}

		// Expects keyguardLock and proximityController to exist; updateProximity creates both when
		// proScreenOnOff is on. The proximity controller keeps running so onProximity can reverse
		// this later, and KeyguardRelockTask is posted for 1.5 s later.
		keyguardLock.disableKeyguard();
		keyguardEnabled = false;
		Intent intent = new Intent(this, ScreenLockLauncher.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.nordalin.android.screenlockpro.SCREEN_ON", "Off");
		startActivity(intent);

		stopShake();
		stopInAir();
		proximityController.reset();

		handler.postDelayed(new KeyguardRelockTask(this), 1500L);
	}

	/**
	 * Locks the screen after a shake unless shaking is paused, the keyguard
	 * is disabled or locking is suppressed.
	 */
	protected void onShake() {
		if (!shakeActive || !keyguardEnabled || suppressed) {
			return;
		}
		// stopAll runs before the lock screen starts, so the controllers and the screen receiver
		// stay released until onStart is called again.
		stopAll();
		Intent intent = new Intent(this, ScreenLockLauncher.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
		context = this;

		startTime = System.currentTimeMillis();

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Created here but acquired only in onStart, when a feature needs the CPU kept awake.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"com.nordalin.android.screenlockpro.ScreenLockService");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Intent settingsIntent = new Intent(this,
				ScreenLockPlayPauseSettings.class);

		PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 0,
				settingsIntent, 0);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The builder stays in a field so showTempToggleNotice can change its text and repost it;
		// its tap target is ScreenLockPlayPauseSettings.
		notificationBuilder = new android.support.v4.app.ai(this)
				.a(R.drawable.ic_shake).a("一键锁屏").c("高级一键锁屏")
				.a(true).a(System.currentTimeMillis() - 1000)
				.a(settingsPendingIntent).b(false);

		notification = notificationBuilder.a();
		notification.flags = notification.flags
				| Notification.FLAG_NO_CLEAR;

	}

	@Override
	public void onDestroy() {
		// On exit the keyguard is left enabled whenever this service has created a keyguard lock.
		if (keyguardManager != null && keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardEnabled = true;
		}

		stopAll();

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		idle = true;

		super.onDestroy();
	}

	/**
	 * Load the the preferences and set the appropriate parameters.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		startForeground(101219792, notification);

		shakeToLock = prefs.getBoolean("shakeToLock", false);
		shakeToLockDelayed = prefs.getBoolean("shakeToLockDelayed", false);

		inAirToLock = prefs.getBoolean("inAirToLock", false);
		inAirToOnOff = prefs.getBoolean("inAirToOnOff", false);

		proScreenOnOff = prefs.getBoolean("proScreenOnOff", false);
		proKeepScreenOn = prefs.getBoolean("proKeepScreenOn", false);

		// Every start resets the Active flags to the switches, which discards any pause made since
		// the last start.
		shakeActive = shakeToLock;
		inAirActive = inAirToLock;
		inAirOnOffActive = inAirToOnOff;
		screenOnOffActive = proScreenOnOff;
		keepScreenOnActive = proKeepScreenOn;

		// The delay thread starts at most once per service instance, because nothing here sets
		// delayThread back to null.
		if (shakeToLockDelayed && shakeToLock && delayThread == null) {
			ShakeDelayTask shakeDelayTask = new ShakeDelayTask(this);

			delayThread = new Thread(shakeDelayTask);
			delayThread.start();
		}

		lockMode = 3;

		updateScreenReceiver();
		updateAll();

		// proKeepScreenOn is not part of this test, so with only keep-screen-on enabled the wake
		// lock is released and idle becomes true.
		if (!proScreenOnOff && !shakeToLock && !inAirToLock && !inAirToOnOff) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			idle = true;
		} else {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			idle = false;
		}
	}

}
