/*
 * Runs as a long-lived service that reacts to screen-on, screen-off, lock and unlock events. It
 * drives optional sensor helpers (shake, flip cover, air swipe, desk), a floating overlay widget,
 * and lock and unlock sounds and vibration. onCreate sets up a partial wake lock, registers with
 * the shared receivers, the color bus and the package registry, and creates the ScreenWakeHelper.
 * Each onStartCommand goes foreground on Android O and later, caches the home launcher packages,
 * and runs every update method to create or tear down helpers from the current preferences. The
 * screen callbacks then restart, retune or drop helpers, and onDestroy undoes each registration
 * and stops every helper.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.services;

import a.a.a.a.a.a.lockscreen.Slot;
import app.colorpicker.ColorBus;
import app.colorpicker.ForegroundAppUtils;
import app.colorpicker.PackageRegistry;
import app.colorpicker.ScreenWakeHelper;
import app.common.AppUtils;
import app.lib.core.screen.lock.prefs.widget.FloatingWidget;
import app.lib.core.screen.lock.tasks.DeferredChecks;
import app.lock.icon.MetalIconDrawable;
import app.lock.receiver.ScreenLockReceiver;
import app.lock.receiver.ScreenStateReceiver;
import app.lock.sensor.DeskSensor;
import app.lock.sensor.FlipCoverDetector;
import app.lock.sensor.SensorMonitor;
import app.lock.sensor.ShakeDetector;
import app.lock.sensor.ShakeSensor;
import app.lock.sensor.TelveRioDetector;
import app.prefs.PrefsStore;
import app.prefs.PrefsUtil;
import app.prefs.ScreenOffAndLockFragment;
import app.service.RestartAlarmService;
import app.telverio.settings.NotificationPanel;
import app.util2.UiHelper;
import storage.json.JsonStore;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.libs.global.IGTonePicker;
import com.nordalin.android.screenlockpro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class ScreenOffAndLockService extends RestartAlarmService implements ScreenStateReceiver.Listener,
    ScreenLockReceiver.LockStateListener, ColorBus.BusListener, PackageRegistry.Listener {
  /**
   * An invisible trampoline activity. When its PendingIntent fires, onCreate starts the service
   * through launchService and finishes at once, so nothing stays on screen.
   */
  public static final class LaunchBack extends Activity {
    public static PendingIntent createLaunchIntent(Context context) {
      Intent intent = new Intent(context, LaunchBack.class);
      // NEW_TASK is needed because the PendingIntent can fire outside any task.
      // EXCLUDE_FROM_RECENTS and NO_ANIMATION keep the brief activity out of the recents list and
      // free of a visible transition.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_ANIMATION);
      // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same target and request code
      // is reused and gets this intent's extras, rather than a second one being created.
      return PendingIntent.getActivity(context, 187, intent,
        PendingIntent.FLAG_UPDATE_CURRENT
      );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The application context is passed so that the start request does not depend on this
      // activity, which finishes on the next line.
      ScreenOffAndLockService.launchService(getApplicationContext());
      finish();
    }
  }

  /** The sensors' callbacks: each hands its sensor the service that locks and wakes. */
  public static final class TelveRioHandler implements TelveRioDetector.TelveRioCallback {
    public final ScreenOffAndLockService service;

    public TelveRioHandler(ScreenOffAndLockService service) {
      this.service = service;
    }
  }

  public static final class FlipCoverHandler implements FlipCoverDetector.FlipCoverCallback {
    public final ScreenOffAndLockService service;

    public FlipCoverHandler(ScreenOffAndLockService service) {
      this.service = service;
    }
  }

  public static final class DeskHandler implements DeskSensor.DeskCallback {
    public final ScreenOffAndLockService service;

    public DeskHandler(ScreenOffAndLockService service) {
      this.service = service;
    }
  }

  public static final class ShakeHandler implements ShakeSensor.ShakeCallback, ShakeDetector.ShakeCallback {
    public final ScreenOffAndLockService service;

    public ShakeHandler(ScreenOffAndLockService service) {
      this.service = service;
    }
  }

  /**
   * Created on the thread that constructs the service, which is the main thread for a Service.
   * Every sensor helper, the widget, sound playback and the deferred checks share it, so their
   * callbacks run on that one thread.
   */
  public final Handler handler = new Handler();

  /**
   * Created and registered only on API 23 and later, so it stays null below that. onDestroy checks
   * the same version and null before unregistering it.
   */
  public ScreenLockReceiver screenReceiver;

  /**
   * Created at the end of onCreate and nulled in onDestroy. Its locks are released on unlock, on
   * every widget tap and when the shake sensor is turned off, and lastWakeTime is stamped on
   * screen-on and unlock.
   */
  public ScreenWakeHelper lockTimer;

  /**
   * The shared ScreenLockReceiver instance, which has this service as one of its listeners. Its
   * system and local receivers stay registered only while it has at least one listener.
   */
  public ScreenLockReceiver lockStateManager;

  /**
   * Each sensor helper field follows the same rule: null means the feature is off. The matching
   * update method creates the helper when its preference is on and stops and nulls it when the
   * preference is off, and onDestroy stops and nulls it too.
   */
  public ShakeSensor sensorHelper = null;

  public FlipCoverDetector flipCoverHelper = null;

  public TelveRioDetector motionHelper = null;

  public DeskSensor gestureHelper = null;

  public ShakeDetector touchHelper = null;

  /**
   * The helper methods for the widget do nothing while this is null, which is why
   * updateFloatingWidget calls them only after it has assigned the field.
   */
  public FloatingWidget floatingWidget = null;

  /**
   * A partial wake lock that is not reference-counted, so a single release drops it however many
   * times it was acquired. It is released on unlock, and on a bus event while the screen is off
   * and the keyguard is unlocked.
   */
  public PowerManager.WakeLock wakeLock;

  /**
   * Packages that resolve the home intent. This list is rebuilt on every onStartCommand and is
   * read by shouldLock.
   */
  public List<String> homePackages;

  /**
   * Points the inherited context field at the service itself. Most methods read this.context, and
   * onDestroy clears it last.
   */
  public ScreenOffAndLockService() {
    context = this;
  }

  /**
   * ANDs four checks and returns the result. Each check starts true, so a check whose preference
   * is off never blocks locking. For example, with the call check on and the phone ringing, phone
   * becomes false and the result is false whatever the other checks give.
   */
  public static boolean shouldLock(ScreenOffAndLockService service) {
    boolean phone = true;
    boolean orientation = true;
    boolean lockState;
    boolean allowedApp;
    SharedPreferences preferences = ScreenOffAndLockFragment.getPrefs(service.context);
    // The call check defaults to on when the preference has never been written.
    if (preferences.getBoolean("63b227e2cbe04e64fa49d80027808257",
       true)) {
      try {
        TelephonyManager manager = (TelephonyManager) service.context
        .getSystemService(Context.TELEPHONY_SERVICE);
        int callState = manager.getCallState();
        // Only the idle call state passes. Ringing and off-hook both block locking.
        phone = (callState != TelephonyManager.CALL_STATE_RINGING
            && callState != TelephonyManager.CALL_STATE_OFFHOOK);
      } catch (Exception ex) {
        // treated as not being in a call
        phone = true;
      }
    }

    if (ScreenOffAndLockFragment.getPrefs(service.context).getBoolean("a0c9a6dac6b97665bbc1fce9d18b3b16",
       true)) {
      Configuration configuration = service.getResources().getConfiguration();
      // Only landscape blocks locking. Portrait, square and undefined orientations pass.
      orientation = (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    // Three modes that exclude each other: the home-package mode, the app block-list mode, or
    // neither. The home-package mode wins when both preferences are on.
    if (ScreenOffAndLockFragment.getPrefs(service.context).getBoolean("c7854955bcf7b7398eaa46e2cee9db16", false)) {
      RestartAlarmService context = service.context;
      List<String> homePackages = service.homePackages;
      // With a home package in front, the screen on and the keyguard unlocked, the lock-state and
      // block-list checks are skipped. Only the call and orientation results decide.
      if (homePackages.contains(ForegroundAppUtils.getForegroundPackage(context)) && AppUtils.screenOn && !AppUtils.keyguardLocked) {
        return phone && orientation;
      }
      // Outside that case, the keyguard must be locked and the screen on. The app block list is not
      // consulted in this branch.
      lockState = AppUtils.keyguardLocked && AppUtils.screenOn;
      allowedApp = true;
    } else if (PrefsStore.isAppBlockListEnabled(service.context)) {
      String packageName = ForegroundAppUtils.getForegroundPackage(service.context);
      allowedApp = !JsonStore.load(ScreenOffAndLockFragment.getPrefs(service.context), "98c8cd9ce4c3cf001bd906cbbf3ce29c")
          .has(packageName);
      lockState = true;
    } else {
      lockState = true;
      allowedApp = true;
    }

    return ((phone)&&(orientation)&&(lockState)&&(allowedApp));
  }

  /**
   * Reads the configured icon from preferences, keeps it on the widget and pushes it straight into
   * the overlay's image view, so a change shows without recreating the widget.
   */
  public void updateWidgetIcon() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      MetalIconDrawable iconDrawable = PrefsStore.getWidgetIcon(this.context);
      floatingWidget.iconDrawable = iconDrawable;
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.setImageDrawable(floatingWidget.iconDrawable);
    }
  }

  public void loadWidgetEnabled() {
    if(this.floatingWidget!=null){
      // The locked flag is true only when the stored int equals 1. The default 0, and any other
      // value, give false.
      this.floatingWidget.locked = (ScreenOffAndLockFragment.getPrefs(this.context).getInt("8e3b431347aca2524a0a75d07065506b", 0) == 1);
    }
  }

  /**
   * Applies the stored size, default 75, to both height and width, so the icon stays square.
   * requestLayout is needed because changing the LayoutParams fields in place does not lay the
   * view out again by itself.
   */
  public void applyWidgetSize() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      floatingWidget.iconSize = ScreenOffAndLockFragment.getPrefs(this.context).getInt("3d0de7c1bfec7a732acee32f004dc18c", 75);
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.getLayoutParams().height = floatingWidget.iconSize;
      overlayView.iconView.getLayoutParams().width = floatingWidget.iconSize;
      overlayView.iconView.requestLayout();
    }
  }

  /**
   * Creates and starts the shake sensor once, when its preference is on, and leaves an existing
   * instance as it is. Turning the preference off stops the sensor, drops it and releases the lock
   * timer's locks.
   */
  public void updateSensorHelper() {
    if (ScreenOffAndLockFragment.getPrefs(this.context).getBoolean("95fdedf640b2753c9c06ab0f6511c509", false)) {
      if(this.sensorHelper==null){
        (this.sensorHelper = new ShakeSensor(this.context, this.handler)).start();
        this.sensorHelper.callback = new ShakeHandler(this);
      }
    } else {
      SensorMonitor helper = this.sensorHelper;
      if(helper!=null){
        helper.stop();
        this.sensorHelper = null;
        this.lockTimer.releaseLocks();
      }
    }
  }

  /**
   * Creates the desk sensor only when none exists. Its settings and callback are applied before
   * start, so the first reading already uses them. Calling this again while the helper exists does
   * not reload its settings.
   */
  public void updateGestureHelper() {
    if(PrefsStore.isOnDeskEnabled(this.context)){
      if(this.gestureHelper == null){
        this.gestureHelper = new DeskSensor(this.context, this.handler);
        loadGestureSettings();
        DeskSensor helper = this.gestureHelper;
        helper.callback = new DeskHandler(this);
        helper.start();
      }
    } else {
      SensorMonitor helper = this.gestureHelper;
      if(helper!=null){
        helper.stop();
        this.gestureHelper = null;
      }
    }
  }

  /**
   * Reads six pipe-separated floats. The all-dash default means no stored values and leaves the
   * helper untouched. Only the third and sixth values are applied: "1|2|3|4|5|6" gives minZ 3,
   * maxZ 6 and enabled true. A string with fewer than six parts throws an index exception before
   * any field is set.
   */
  public void loadGestureSettings() {
    if(this.gestureHelper!=null){
      SharedPreferences prefs = ScreenOffAndLockFragment.getPrefs(this.context);
      String data = prefs.getString("53fcdf4644ee2be294b32c6b5d39c47e", "-|-|-|-|-|-");
      String[] split = data.split("\\|");
      // Only the first entry is checked for the dash marker, so a real first value followed by a
      // dash fails in parseFloat.
      if(!split[0].equals("-")){
        DeskSensor helper = this.gestureHelper;
        // every value is parsed so that a malformed entry fails before anything is applied
        float cameraRawPx = Float.parseFloat(split[0]);
        float cameraRawTick = Float.parseFloat(split[1]);
        float cameraFlipPx = Float.parseFloat(split[2]);
        float fingerprintRawPx = Float.parseFloat(split[3]);
        float fingerprintRawTick = Float.parseFloat(split[4]);
        float fingerprintFlipPx = Float.parseFloat(split[5]);
        helper.minZ = cameraFlipPx;
        helper.maxZ = fingerprintFlipPx;
        helper.enabled = true;
      }
    }
  }

  @Override
  public void onScreenOn() {
    if(PrefsStore.getUnlockSoundTiming(this.context) == 1){
      playUnlockSound();
    }
    if(this.sensorHelper != null) {
      // The shake sensor is resumed here only while the keyguard is unlocked. When the keyguard is
      // locked, it waits for onUnlocked to start it.
      if(!AppUtils.keyguardLocked) {
        this.sensorHelper.start();
        // Stamps the wake time five seconds in the past, while onUnlocked uses the current time. A
        // screen-on at 100000 ms stores 95000.
        this.lockTimer.lastWakeTime = System.currentTimeMillis() - 5000L;
      }
    }
    updateFlipCover();
    updateMotionHelper();
    updateGestureHelper();
    updateTouchHelper();
  }

  @Override
  public void onUnlocked() {
    // The check on isHeld avoids releasing a wake lock that is not currently held.
    if(this.wakeLock.isHeld()) this.wakeLock.release();
    this.lockTimer.releaseLocks();
    if(PrefsStore.getUnlockSoundTiming(this.context) == 0){
      playUnlockSound();
    }
    SensorMonitor helper = this.sensorHelper;
    if(helper != null){
      helper.start();
    }
    // Records the unlock moment on the lock timer after its locks have been released above.
    this.lockTimer.lastWakeTime = System.currentTimeMillis();
    Runnable runnable = new Runnable(){
      @Override
      public void run() {
        try {
          // The four checks run in a fixed order. An exception in any of them skips the remaining
          // checks and is swallowed, so it never reaches the handler's thread.
          DeferredChecks checks = new DeferredChecks(context);
          checks.checkServices();
          checks.checkPermissions();
          checks.checkSettings();
          checks.checkComponents();
        } catch (Exception ignored) {
        }
      }
    };
    // Deferred by 3000 ms on the shared handler, so the checks run after the unlock handling above
    // has finished.
    this.handler.postDelayed(runnable, 3000L);
  }

  /**
   * Lock sound timing: 0 fires on the second event here, 1 on the first, 2 in onScreenOff, 3 in
   * onLocked. Vibration timing: 0 here, 1 in onScreenOff, 2 in onLocked.
   */
  @Override
  public void onEvent(ColorBus.BusEvent event) {
    // Bus events are told apart by comparing their key strings. This key plays the lock sound only
    // for timing 1, while the next key handles timing 0 and vibration timing 0.
    if(event.key.equals("1365fd038194b6106c73f5095c26061e")){
      if(PrefsStore.getLockSoundTiming(this.context) == 1){
        playLockSound();
      }
    } else if(event.key.equals("3deea23aca4e1bfcfd4ba62c1404a2d2")){
      if(PrefsStore.getLockSoundTiming(this.context) == 0){
        playLockSound();
      }
      if(PrefsStore.isVibrateOnLock(this.context) && PrefsStore.getVibrationTiming(this.context) == 0
          && IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.VIBRATE)){
        RestartAlarmService context = this.context;
        UiHelper.vibratePattern(context, (int) PrefsStore.getVibrationPattern(context));
      }
    } else if(event.key.equals("28267c677f30513b8393af9135c3b232")){
      // The wake lock is released here only when the keyguard is unlocked and the screen is off.
      // In every other state it is kept.
      if(!AppUtils.keyguardLocked){
        if(!AppUtils.screenOn && this.wakeLock.isHeld()){
          this.wakeLock.release();
        }
      }
    } else if(event.equals(ColorBus.BusTokens.TOKEN_ONE)){
      // The static flag is cleared before stopSelf, so any code that reads it during the stop
      // already sees false.
      RestartAlarmService.restartEnabled = false;
      stopSelf();
    }
  }

  /**
   * Plays the lock tone only when lock sound is enabled and a tone is chosen. The stored volume, 0
   * to 100 with default 50, is scaled by 0.01, so 50 plays at 0.5. An IOException is only printed
   * and does not stop the caller.
   */
  public void playLockSound() {
    if(PrefsStore.isLockSoundEnabled(this.context)){
      IGTonePicker.Tone lockSound = PrefsStore.getLockTone(this.context);
      if(lockSound != null){
        int volume = ScreenOffAndLockFragment.getPrefs(this.context).getInt("5b04d3c19807ec4335ab909f6737dabb", 50);
        try {
          UiHelper.playSound(this.context.getApplicationContext(),
            lockSound.uri,
            volume * 0.01f, this.handler);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Works the same way as playLockSound but reads the unlock flag, the unlock tone and its own
   * volume preference, which also defaults to 50.
   */
  public void playUnlockSound() {
    if(PrefsStore.isUnlockSoundEnabled(this.context)){
      IGTonePicker.Tone unlockSound = PrefsStore.getUnlockTone(this.context);
      if(unlockSound != null){
        int volume = ScreenOffAndLockFragment.getPrefs(this.context).getInt("171286a165eace18f389f1c0c29140c0", 50);
        try {
          UiHelper.playSound(this.context.getApplicationContext(),
            unlockSound.uri,
            volume * 0.01f, this.handler);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * When either air-swipe preference is on, the helper is created once, then gets its settings and
   * flag reloaded on every call. Lock mode needs the screen on and wake mode needs it off. With
   * only lock enabled and the screen off, the helper is stopped and dropped, and the next
   * screen-on recreates it.
   */
  public void updateMotionHelper() {
    // When neither preference is on, control skips to the end, where any existing helper is
    // stopped and dropped.
    if(PrefsStore.isAirSwipeLockEnabled(this.context) || PrefsStore.isAirSwipeWakeEnabled(this.context)){
      if(this.motionHelper == null){
        this.motionHelper = new TelveRioDetector(this.context, this.handler);
        this.motionHelper.callback = new TelveRioHandler(this);
      }
      loadMotionSettings();
      updateMotionFlag();
      boolean active = (PrefsStore.isAirSwipeLockEnabled(this.context) && AppUtils.screenOn)
          || (PrefsStore.isAirSwipeWakeEnabled(this.context) && !AppUtils.screenOn);
      if(!active){
        this.motionHelper.stop();
        this.motionHelper = null;
        return;
      }
      TelveRioDetector helper = this.motionHelper;
      // 0 and 3 are SensorManager.SENSOR_DELAY_FASTEST and SENSOR_DELAY_NORMAL
      int sensorDelay = !AppUtils.screenOn && PrefsUtil.isFastSensingEnabled(this.context) ? 0 : 3;
      // enabled is true only across this stop/start pair, so the tilt helper survives it.
      // sensorDelay is set between the two calls, so the restart uses the new value.
      helper.enabled = true;
      helper.stop();
      helper.sensorDelay = sensorDelay;
      helper.start();
      helper.enabled = false;
      return;
    }
    if(this.motionHelper != null){
      this.motionHelper.stop();
      this.motionHelper = null;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
      PowerManager.PARTIAL_WAKE_LOCK, "screenoffandlock:CPUWakeLock");
    // Without reference counting, the single release in onUnlocked or onEvent frees the lock even
    // after repeated acquires.
    this.wakeLock.setReferenceCounted(false);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      ScreenLockReceiver screenLockReceiver = new ScreenLockReceiver(this.context);
      this.screenReceiver = screenLockReceiver;
      screenLockReceiver.context.getApplicationContext().registerReceiver(screenLockReceiver, screenLockReceiver.filter);
    }
    if(this.lockStateManager == null){
      ScreenLockReceiver eventManager = ScreenLockReceiver.getInstance(this);
      this.lockStateManager = eventManager;
      // onDestroy makes the same call with false in the third position, which pairs the two calls
      // as add and remove for this service.
      eventManager.updateListeners(false, false, true, this);
      // The system and local receivers are attached only once the shared manager has at least one
      // listener.
      if(eventManager.listeners.size() > 0){
        if(eventManager.screenStateReceiver == null){
          (eventManager.screenStateReceiver = ScreenStateReceiver.getInstance(this)).register(eventManager);
        }
        // enabled keeps the system and local receivers from being registered twice. Both are
        // registered together and unregistered together.
        if(!eventManager.enabled){
          IntentFilter filter = new IntentFilter();
          // ACTION_USER_PRESENT is broadcast when the user dismisses the keyguard. The local
          // filter delivers the app's own broadcast to the same receiver.
          filter.addAction(Intent.ACTION_USER_PRESENT);
          getApplicationContext().registerReceiver(eventManager, filter);
          LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
          broadcaster.registerReceiver(eventManager, new IntentFilter("5d990675425e2934c6ff41414cb7071a"));
          eventManager.enabled = true;
        }
      }
    }
    // Registers this service for the onScreenOn and onScreenOff callbacks. onDestroy unregisters
    // it.
    ScreenStateReceiver.getInstance(getApplicationContext()).register(this);
    ColorBus.addListener(this);
    PackageRegistry.getInstance().listeners.add(this);
    ScreenWakeHelper timer = this.lockTimer = new ScreenWakeHelper(this.context);
    // This is the same key that onItemAdded and onItemRemoved compare against, and onDestroy
    // removes lockTimer from the PackageRegistry listeners.
    timer.key = "4f45d0846614641150ce1324787a8f34";
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      ScreenLockReceiver receiver = this.screenReceiver;
      if(receiver != null){
        receiver.context.getApplicationContext().unregisterReceiver(receiver);
      }
    }
    ScreenStateReceiver.getInstance(getApplicationContext()).unregister(this);
    ColorBus.removeListener(this);
    PackageRegistry.getInstance().listeners.remove(this);
    if(this.floatingWidget!=null){
      this.floatingWidget.hide();
      this.floatingWidget = null;
    }
    ScreenLockReceiver eventManager = this.lockStateManager;
    if(eventManager != null){
      // Removing this service may leave the manager with other listeners. Its receivers are torn
      // down only when the count reaches zero, so other listeners keep receiving events.
      eventManager.updateListeners(false, false, false, this);
      if(eventManager.listeners.size() == 0){
        ScreenStateReceiver monitor = eventManager.screenStateReceiver;
        if(monitor != null){
          monitor.unregister(eventManager);
          eventManager.screenStateReceiver = null;
        }
        if(eventManager.enabled){
          getApplicationContext().unregisterReceiver(eventManager);
          LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventManager);
          eventManager.enabled = false;
        }
      }
      this.lockStateManager = null;
    }
    if(this.lockTimer!=null){
      this.lockTimer.releaseLocks();
      PackageRegistry.getInstance().listeners.remove(this.lockTimer);
      this.lockTimer = null;
    }
    if(this.sensorHelper!=null){
      this.sensorHelper.stop();
      this.sensorHelper = null;
    }
    if(this.flipCoverHelper!=null){
      this.flipCoverHelper.stop();
      this.flipCoverHelper = null;
    }
    if(this.motionHelper!=null){
      this.motionHelper.stop();
      this.motionHelper = null;
    }
    if(this.gestureHelper!=null){
      this.gestureHelper.stop();
      this.gestureHelper = null;
    }
    if(this.touchHelper!=null){
      this.touchHelper.stop();
      this.touchHelper = null;
    }
    this.context = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel channel = new NotificationChannel("ScreenOffAndLockServicePersistent", "Persistent",
          NotificationManager.IMPORTANCE_NONE);
      channel.enableLights(false);
      channel.enableVibration(false);
      channel.setSound(null, null);
      channel.setBypassDnd(true);
      notificationManager.createNotificationChannel(channel);
      Notification notification = new Notification.Builder(this, "ScreenOffAndLockServicePersistent")
          .setSmallIcon(R.drawable.screenoffandlock_notification_icon_small)
          .setContentTitle(getText(R.string.app_name))
          .setContentText("Service running... Used for unlock, screen on sound and for listening to sensor related events.")
          .setAutoCancel(false).setVisibility(Notification.VISIBILITY_SECRET).build();
      // FLAG_NO_CLEAR keeps the user from swiping the notification away or clearing it with "clear
      // all".
      notification.flags |= Notification.FLAG_NO_CLEAR;
      startForeground(1979001, notification);
    }
    Context context = getApplicationContext();
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    // Each home activity adds one entry, so a package with two home activities appears twice.
    // contains() in shouldLock is unaffected.
    List<ResolveInfo> homeActivities = context.getPackageManager().queryIntentActivities(homeIntent, 0);
    List<String> packageNames = new ArrayList<>();
    for (ResolveInfo homeActivity : homeActivities) {
      packageNames.add(homeActivity.activityInfo.packageName);
    }
    // The list is rebuilt on every start command, so a launcher installed since the last start is
    // included.
    this.homePackages = CollectionsKt.toList(packageNames);
    if (ScreenOffAndLockFragment.getPrefs(this.context).getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false)) {
      NotificationPanel.showLockNotification(this.context);
    } else {
      NotificationPanel.cancelLockNotification(this.context);
    }
    // Each update method compares its preference with the current helper and creates, retunes or
    // removes it. Running all of them makes the helpers match the stored preferences after every
    // start command.
    updateSensorHelper();
    updateFloatingWidget();
    updateFlipCover();
    updateMotionHelper();
    updateGestureHelper();
    updateTouchHelper();
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * The default mode is 1, which gives 2 swipes. The hold delay is the stored value, 750 ms by
   * default, only when the mode's pattern name ends with "hold". Otherwise it is 0.
   */
  public void loadMotionSettings() {
    if(this.motionHelper != null){
      int motionSettings = ScreenOffAndLockFragment.getPrefs(this.context).getInt("08dabd212017cc3c343f38c4f7c0bdf5", 1);
      // Mode 0 maps to 1 swipe, modes 1 and 2 to 2, and mode 3 to 3. Any other value leaves
      // swipeCount unchanged. BLINK_PATTERNS below throws for an index outside its bounds.
      switch(motionSettings){
        case 0:
          this.motionHelper.swipeCount = 1;
          break;
        case 1:
        case 2:
          this.motionHelper.swipeCount = 2;
          break;
        case 3:
          this.motionHelper.swipeCount = 3;
          break;
      }
      if(PrefsStore.BLINK_PATTERNS[motionSettings].endsWith("hold")){
        this.motionHelper.holdDelay = ScreenOffAndLockFragment.getPrefs(this.context).getLong("85f7ba0ba7af9b9c122b27f8ee1e7dff", 750L);
      } else {
        this.motionHelper.holdDelay = 0L;
      }
    }
  }

  /**
   * The helper's flag can be on only while air-swipe wake is enabled. Its stored preference
   * defaults to the result of UiHelper.hasSensor(1, context).
   */
  public void updateMotionFlag() {
    if(this.motionHelper != null){
      boolean motionItem;
      if(PrefsStore.isAirSwipeWakeEnabled(this.context)){
        RestartAlarmService context = this.context;
        motionItem = ScreenOffAndLockFragment.getPrefs(context).getBoolean("d3c79fb1c73a381b7768d3c2c9e21f07",
          UiHelper.hasSensor(1, context));
      } else {
        motionItem = false;
      }
      this.motionHelper.setActive(motionItem);
    }
  }

  /**
   * Mirrors updateGestureHelper: the detector is created once, its magnitude and flag are loaded
   * before start, and an existing detector is not reconfigured.
   */
  public void updateTouchHelper() {
    if(PrefsStore.isShakeEnabled(this.context)){
      if(this.touchHelper == null){
        this.touchHelper = new ShakeDetector(this.context, this.handler);
        loadTouchSettings();
        updateTouchFlag();
        ShakeDetector helper = this.touchHelper;
        helper.callback = new ShakeHandler(this);
        helper.start();
      }
    } else {
      if(this.touchHelper!=null){
        this.touchHelper.stop();
        this.touchHelper = null;
      }
    }
  }

  public void loadTouchSettings() {
    if(this.touchHelper!=null){
      // When the preference is unset, the magnitude is -1. How that value is treated is left to
      // ShakeDetector.
      float touchSettings = ScreenOffAndLockFragment.getPrefs(this.context).getFloat("b33436b6b03e5e15bcee322be1c91c27", -1f);
      this.touchHelper.magnitude = touchSettings;
    }
  }

  /**
   * Mirrors updateMotionHelper. Flip lock is active while the screen is on and flip wake while it
   * is off, and keepHelper brackets the stop and start that apply the new sensor rate.
   */
  public void updateFlipCover() {
    if(PrefsStore.isFlipLockEnabled(this.context) || PrefsStore.isFlipWakeEnabled(this.context)){
      if(this.flipCoverHelper == null){
        this.flipCoverHelper = new FlipCoverDetector(this.context, this.handler);
        this.flipCoverHelper.listener = new FlipCoverHandler(this);
      }
      loadFlipCoverSettings();
      updateFlipCoverFlag();
      boolean active = (PrefsStore.isFlipLockEnabled(this.context) && AppUtils.screenOn)
          || (PrefsStore.isFlipWakeEnabled(this.context) && !AppUtils.screenOn);
      if(!active){
        this.flipCoverHelper.stop();
        this.flipCoverHelper = null;
        return;
      }
      FlipCoverDetector helper = this.flipCoverHelper;
      // 0 and 3 are SensorManager.SENSOR_DELAY_FASTEST and SENSOR_DELAY_NORMAL
      int sensorDelay = !AppUtils.screenOn && PrefsUtil.isFastSensingEnabled(this.context) ? 0 : 3;
      helper.keepHelper = true;
      helper.stop();
      helper.sensorDelay = sensorDelay;
      helper.start();
      helper.keepHelper = false;
      return;
    }
    if(this.flipCoverHelper!=null){
      this.flipCoverHelper.stop();
      this.flipCoverHelper = null;
    }
  }

  /**
   * The auto-lock delay applies only when its switch, on by default, is set. The delay then
   * defaults to 750 ms, and with the switch off it is 0.
   */
  public void loadFlipCoverSettings() {
    if(this.flipCoverHelper!=null){
      if(ScreenOffAndLockFragment.getPrefs(this.context).getBoolean("7072cebe7f1fe827179c783c6d408e99", true)){
        long flipCoverAutoLockDelay = ScreenOffAndLockFragment.getPrefs(this.context).getLong("56f796808ce8aa48ddf6e8379d20cb3d", 750L);
        this.flipCoverHelper.delayMillis = flipCoverAutoLockDelay;
      } else {
        this.flipCoverHelper.delayMillis = 0L;
      }
    }
  }

  public void updateFlipCoverFlag() {
    if(this.flipCoverHelper!=null){
      // Feedback can be on only when flip wake is on. Otherwise it is forced off.
      boolean flipCoverItem = PrefsStore.isFlipWakeEnabled(this.context);
      if(flipCoverItem){
        RestartAlarmService context = this.context;
        flipCoverItem = ScreenOffAndLockFragment.getPrefs(context).getBoolean("47cba065292944082990d275773e79ef",
          UiHelper.hasSensor(1, context));
        this.flipCoverHelper.setHelperEnabled(flipCoverItem);
      } else {
        flipCoverItem = false;
        this.flipCoverHelper.setHelperEnabled(flipCoverItem);
      }
    }
  }

  /**
   * The widget is created only once. Each apply method is called after the field is assigned and
   * before show, because each does nothing while floatingWidget is null.
   */
  public void updateFloatingWidget() {
    if(PrefsStore.isFloatingWidgetEnabled(this.context)){
      if(this.floatingWidget==null){
        this.floatingWidget = new FloatingWidget(this.context, this.handler);
        updateWidgetIcon();
        applyWidgetSize();
        applyWidgetAlpha();
        loadWidgetEnabled();
        applyWidgetLandscapeVisibility();
        FloatingWidget.TapListener tapListener = new FloatingWidget.TapListener(){
          @Override
          public void onTap(int tapCount) {
            // Every tap releases the lock timer's locks first, whatever happens next.
            ScreenOffAndLockService.this.lockTimer.releaseLocks();
            RestartAlarmService lockContext;
            // Single and double taps read separate action preferences. Action 0 starts the job
            // with a Slot whose third argument is false, action 1 with true. Any other action, or
            // any other tap count, returns without starting a job or logging. A double tap with
            // action 2 only releases the locks.
            if(tapCount == 1){
              int action = PrefsStore.getWidgetTapAction(ScreenOffAndLockService.this.context);
              if(action != 0){
                if(action != 1){
                  return;
                }
                SoftScreenLock.Job.start(ScreenOffAndLockService.this.context, new Slot(null, true, true));
                lockContext = ScreenOffAndLockService.this.context;
              } else {
                SoftScreenLock.Job.start(ScreenOffAndLockService.this.context, new Slot(null, true, false));
                lockContext = ScreenOffAndLockService.this.context;
              }
            } else {
              if(tapCount != 2){
                return;
              }
              int action = PrefsStore.getWidgetDoubleTapAction(ScreenOffAndLockService.this.context);
              if(action != 0){
                if(action != 1){
                  return;
                }
                SoftScreenLock.Job.start(ScreenOffAndLockService.this.context, new Slot(null, true, true));
                lockContext = ScreenOffAndLockService.this.context;
              } else {
                SoftScreenLock.Job.start(ScreenOffAndLockService.this.context, new Slot(null, true, false));
                lockContext = ScreenOffAndLockService.this.context;
              }
            }
            EventTracker.logEvent(lockContext, "locking_via_floating_widget");
          }
        };
        FloatingWidget widget = this.floatingWidget;
        widget.tapListener = tapListener;
        widget.show();
      }
    } else {
      if(this.floatingWidget!=null){
        this.floatingWidget.hide();
        this.floatingWidget = null;
      }
    }
  }

  /**
   * The alpha defaults to 0.5 and is pushed to the overlay's icon view at once.
   */
  public void applyWidgetAlpha() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      floatingWidget.iconAlpha = ScreenOffAndLockFragment.getPrefs(this.context).getFloat("0b1b75ab0f070741e790de3d6ea15b7a", 0.5f);
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.setAlpha(floatingWidget.iconAlpha);
    }
  }

  /**
   * Reads the setting and the current orientation when called. With hiding on, only landscape
   * hides the overlay, and every other case shows it. The state is re-evaluated only when this
   * method is called again.
   */
  public void applyWidgetLandscapeVisibility() {
    if(this.floatingWidget!=null){
      boolean hideWhenLandscape = ScreenOffAndLockFragment.getPrefs(this.context).getBoolean("411de5935db26c91cb38494c1c5014d2", false);
      this.floatingWidget.hideOnLandscape = hideWhenLandscape;
      FrameLayout overlayView = this.floatingWidget.overlayView;
      if(this.floatingWidget.hideOnLandscape){
        Resources resources = this.floatingWidget.service.getResources();
        Configuration value = resources.getConfiguration();
        if(value.orientation == Configuration.ORIENTATION_LANDSCAPE){
          overlayView.setVisibility(View.GONE);
        } else {
          overlayView.setVisibility(View.VISIBLE);
        }
      } else {
        overlayView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * On O and later, this uses startForegroundService, which obliges onStartCommand to call
   * startForeground.
   */
  public static void launchService(Context context) {
    Intent intent = new Intent(context, ScreenOffAndLockService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  @Override
  public void onItemAdded(String key) {
    if(key.equals("4f45d0846614641150ce1324787a8f34")){
      if(this.floatingWidget != null){
        this.floatingWidget.hide();
      }
    }
  }

  @Override
  public void onItemRemoved(String key) {
    if(key.equals("4f45d0846614641150ce1324787a8f34")){
      if(this.floatingWidget != null){
        this.floatingWidget.show();
      }
    }
  }

  @Override
  public void onLocked() {
    if(PrefsStore.getLockSoundTiming(this.context) == 3){
      playLockSound();
    }
    if(PrefsStore.isVibrateOnLock(this.context) && PrefsStore.getVibrationTiming(this.context) == 2
        && IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.VIBRATE)){
      RestartAlarmService context = this.context;
      UiHelper.vibratePattern(context, (int) PrefsStore.getVibrationPattern(context));
    }
  }

  @Override
  public void onScreenOff() {
    if(PrefsStore.getLockSoundTiming(this.context) == 2){
      playLockSound();
    }
    if(PrefsStore.isVibrateOnLock(this.context) && PrefsStore.getVibrationTiming(this.context) == 1
        && IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.VIBRATE)){
      RestartAlarmService context = this.context;
      UiHelper.vibratePattern(context, (int) PrefsStore.getVibrationPattern(context));
    }
    SensorMonitor helper = this.sensorHelper;
    if(helper!=null){
      helper.stop();
    }
    // With the screen now off, the flip and air-swipe helpers switch to their wake modes, which
    // may use the fast sensor rate.
    updateFlipCover();
    updateMotionHelper();
    // The desk sensor and the shake detector are dropped unless their wake preferences are on.
    // onScreenOn's update calls recreate them.
    if(gestureHelper!=null && !PrefsStore.isDeskWakeLockEnabled(this.context)){
      gestureHelper.stop();
      gestureHelper = null;
    }
    if(touchHelper!=null && !PrefsStore.isShakeWakeEnabled(this.context)){
      touchHelper.stop();
      touchHelper = null;
    }
  }

  public void updateTouchFlag() {
    if(this.touchHelper != null){
      // The upside-down check follows its setting only while shake wake is on. Otherwise it is
      // off.
      boolean tapSettings = PrefsStore.isShakeWakeEnabled(this.context);
      if(tapSettings){
        tapSettings = PrefsStore.isShakeUpsideDownEnabled(this.context);
        this.touchHelper.setActive(tapSettings);
      } else {
        tapSettings = false;
        this.touchHelper.setActive(tapSettings);
      }
    }
  }
}
