package com.nordalin.android.app.screenlockapp.screenoffandlock.services;

import app.lib.core.screen.lock.detect.sensors.FlipCoverSensorHelper;
import app.lib.core.screen.lock.detect.sensors.GestureSensorHelper;
import app.lib.core.screen.lock.detect.sensors.MotionSensorHelper;
import app.lib.core.screen.lock.detect.sensors.ScreenSensorHelper;
import app.lib.core.screen.lock.detect.sensors.SensorHelper;
import app.lib.core.screen.lock.detect.sensors.TouchSensorHelper;
import app.lib.core.screen.lock.detect.state.LockStateManager;
import app.lock.receiver.ScreenLockReceiver;
import app.lib.core.screen.lock.detect.state.ScreenStateMonitor;
import app.lib.core.screen.lock.prefs.MotionSettings;
import app.lib.core.screen.lock.prefs.Prefs;
import app.lib.core.screen.lock.prefs.SensorSettings;
import app.lib.core.screen.lock.prefs.Settings;
import app.lib.core.screen.lock.prefs.icons.WidgetIcon;
import a.a.a.a.a.a.lockscreen.Slot;
import app.lib.core.screen.lock.prefs.toggles.OptionalComponent;
import app.lib.core.screen.lock.prefs.widget.FloatingWidget;
import app.lib.core.screen.lock.tasks.DeferredChecks;
import app.lib.core.util.json.JsonPrefs;
import app.lib.core.util.media.Feedback;
import app.service.RestartAlarmService;
import app.lib.core.util.system.ActiveTaskRegistry;
import app.lib.core.util.system.EventBus;
import app.lib.core.util.system.ForegroundApp;
import app.lib.core.util.system.LockTimer;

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

import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock.Job;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.libs.global.IGTonePicker;
import com.nordalin.android.screenlockpro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class ScreenOffAndLockService extends RestartAlarmService implements ScreenStateMonitor.Listener,
    LockStateManager.Listener, EventBus.Listener, ActiveTaskRegistry.Listener {
  /**
   * A trampoline activity that starts the service and finishes at once. It shows no UI, leaves no
   * recents entry and plays no animation.
   */
  public static final class LaunchBack extends Activity {
    public static PendingIntent createLaunchIntent(Context context) {
      Intent intent = new Intent(context, LaunchBack.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_ANIMATION);
      // The fixed request code 187 with FLAG_UPDATE_CURRENT means every call returns the same
      // PendingIntent slot.
      return PendingIntent.getActivity(context, 187, intent,
        PendingIntent.FLAG_UPDATE_CURRENT
      );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ScreenOffAndLockService.launchService(getApplicationContext());
      finish();
    }
  }

  public final Handler handler = new Handler();

  public ScreenLockReceiver screenReceiver;

  public LockTimer lockTimer;

  public LockStateManager lockStateManager;

  public ScreenSensorHelper sensorHelper = null;

  public FlipCoverSensorHelper flipCoverHelper = null;

  public MotionSensorHelper motionHelper = null;

  public GestureSensorHelper gestureHelper = null;

  public TouchSensorHelper touchHelper = null;

  public FloatingWidget floatingWidget = null;

  public PowerManager.WakeLock wakeLock;

  public List<String> homePackages;

  public ScreenOffAndLockService() {
    // context is the field that the helpers and prefs read. It is cleared at the end of onDestroy.
    context = this;
  }

  /**
   * Returns true only when all four checks pass. The call and orientation checks are on unless
   * their prefs are off, and either one alone can block. homePackages must already be filled by
   * onStartCommand.
   */
  public static boolean shouldLock(ScreenOffAndLockService service) {
    boolean phone = true;
    boolean orientation = true;
    boolean lockState;
    boolean allowedApp;
    SharedPreferences preferences = Prefs.get(service.context);
    if (preferences.getBoolean("63b227e2cbe04e64fa49d80027808257",
       true)) {
      try {
        TelephonyManager manager = (TelephonyManager) service.context
        .getSystemService(Context.TELEPHONY_SERVICE);
        int callState = manager.getCallState();
        // Ringing and off-hook both block locking. Idle, or any exception while reading the call
        // state, allows it.
        phone = (callState != TelephonyManager.CALL_STATE_RINGING
            && callState != TelephonyManager.CALL_STATE_OFFHOOK);
      } catch (Exception ex) {
        // treated as not being in a call
        phone = true;
      }
    }

    if (Prefs.get(service.context).getBoolean("a0c9a6dac6b97665bbc1fce9d18b3b16",
       true)) {
      Configuration configuration = service.getResources().getConfiguration();
      // Only landscape blocks. Portrait and undefined orientations pass.
      orientation = (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    if (Prefs.get(service.context).getBoolean("c7854955bcf7b7398eaa46e2cee9db16", false)) {
      RestartAlarmService context = service.context;
      List<String> homePackages = service.homePackages;
      // With a home package in front and e.u.z.l true but e.u.z.m false, the lock-state and
      // block-list checks are skipped. Only the call and orientation results decide.
      if (homePackages.contains(ForegroundApp.getPackageName(context)) && e.u.z.l && !e.u.z.m) {
        return phone && orientation;
      }
      // Outside that case, both e.u.z.m and e.u.z.l must be true. The app block list is not
      // consulted in this branch.
      lockState = e.u.z.m && e.u.z.l;
      allowedApp = true;
    } else if (Settings.isAppBlockListEnabled(service.context)) {
      String packageName = ForegroundApp.getPackageName(service.context);
      // The block list is a JSON object keyed by package name. Any key present blocks that app,
      // whatever its value.
      allowedApp = !JsonPrefs.getObject(Prefs.get(service.context), "98c8cd9ce4c3cf001bd906cbbf3ce29c")
          .has(packageName);
      lockState = true;
    } else {
      lockState = true;
      allowedApp = true;
    }

    return ((phone)&&(orientation)&&(lockState)&&(allowedApp));
  }

  public void updateWidgetIcon() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      WidgetIcon iconDrawable = Settings.getWidgetIcon(this.context);
      floatingWidget.iconDrawable = iconDrawable;
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.setImageDrawable(floatingWidget.iconDrawable);
    }
  }

  public void loadWidgetEnabled() {
    if(this.floatingWidget!=null){
      this.floatingWidget.locked = (Prefs.get(this.context).getInt("8e3b431347aca2524a0a75d07065506b", 0) == 1);
    }
  }

  public void applyWidgetSize() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      floatingWidget.iconSize = Prefs.get(this.context).getInt("3d0de7c1bfec7a732acee32f004dc18c", 75);
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.getLayoutParams().height = floatingWidget.iconSize;
      overlayView.iconView.getLayoutParams().width = floatingWidget.iconSize;
      overlayView.iconView.requestLayout();
    }
  }

  public void updateSensorHelper() {
    if (Prefs.get(this.context).getBoolean("95fdedf640b2753c9c06ab0f6511c509", false)) {
      if(this.sensorHelper==null){
        (this.sensorHelper = new ScreenSensorHelper(this.context, this.handler)).start();
        ScreenSensorHelper.Callback sensorListener = new ScreenSensorHelper.Callback(){};
        this.sensorHelper.callback = sensorListener;
      }
    } else {
      SensorHelper helper = this.sensorHelper;
      if(helper!=null){
        helper.stop();
        this.sensorHelper = null;
        this.lockTimer.cancel();
      }
    }
  }

  public void updateGestureHelper() {
    if(Settings.isGestureEnabled(this.context)){
      if(this.gestureHelper == null){
        this.gestureHelper = new GestureSensorHelper(this.context, this.handler);
        loadGestureSettings();
        GestureSensorHelper.Callback gestureListener = new GestureSensorHelper.Callback(){};
        GestureSensorHelper helper = this.gestureHelper;
        helper.callback = gestureListener;
        helper.start();
      }
    } else {
      SensorHelper helper = this.gestureHelper;
      if(helper!=null){
        helper.stop();
        this.gestureHelper = null;
      }
    }
  }

  public void loadGestureSettings() {
    if(this.gestureHelper!=null){
      SharedPreferences prefs = Prefs.get(this.context);
      // The value holds six pipe-separated floats. A first field of "-" means no calibration, and
      // the helper keeps its defaults. split takes a regex, so the pipe must be escaped.
      String data = prefs.getString("53fcdf4644ee2be294b32c6b5d39c47e", "-|-|-|-|-|-");
      String[] split = data.split("\\|");
      if(!split[0].equals("-")){
        GestureSensorHelper helper = this.gestureHelper;
        // every value is parsed so that a malformed entry fails before anything is applied
        float cameraRawPx = Float.parseFloat(split[0]);
        float cameraRawTick = Float.parseFloat(split[1]);
        float cameraFlipPx = Float.parseFloat(split[2]);
        float fingerprintRawPx = Float.parseFloat(split[3]);
        float fingerprintRawTick = Float.parseFloat(split[4]);
        float fingerprintFlipPx = Float.parseFloat(split[5]);
        // Only the two flip values reach the helper, and calibrated is set only after both are
        // assigned.
        helper.cameraFlipPx = cameraFlipPx;
        helper.fingerprintFlipPx = fingerprintFlipPx;
        helper.calibrated = true;
      }
    }
  }

  @Override
  public void onScreenOn() {
    if(Settings.getUnlockSoundTiming(this.context) == 1){
      playUnlockSound();
    }
    if(this.sensorHelper != null) {
      if(!e.u.z.m) {
        this.sensorHelper.start();
        // Backdated by 5000 ms: at a clock of 100000 the stored value is 95000. onUnlocked stores
        // the current time unchanged.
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
    // The wake lock is not reference counted (see onCreate), so one release frees it however often
    // it was acquired.
    if(this.wakeLock.isHeld()) this.wakeLock.release();
    this.lockTimer.cancel();
    if(Settings.getUnlockSoundTiming(this.context) == 0){
      playUnlockSound();
    }
    SensorHelper helper = this.sensorHelper;
    if(helper != null){
      helper.start();
    }
    this.lockTimer.lastWakeTime = System.currentTimeMillis();
    Runnable runnable = new Runnable(){
      @Override
      public void run() {
        try {
          DeferredChecks checks = new DeferredChecks(context);
          checks.checkServices();
          checks.checkPermissions();
          checks.checkSettings();
          checks.checkComponents();
        } catch (Exception ignored) {
        }
      }
    };
    // Runs 3 s after unlock on the handler's thread. Any exception from the checks is dropped, so
    // one failing check cannot take down the service.
    this.handler.postDelayed(runnable, 3000L);
  }

  /**
   * Lock sound timing: 0 fires on the second event here, 1 on the first, 2 in onUserPresent, 3 in
   * onLocked. Vibration timing: 0 here, 1 in onUserPresent, 2 in onLocked.
   */
  @Override
  public void onEvent(EventBus.Event event) {
    if(event.name.equals("1365fd038194b6106c73f5095c26061e")){
      if(Settings.getLockSoundTiming(this.context) == 1){
        playLockSound();
      }
    } else if(event.name.equals("3deea23aca4e1bfcfd4ba62c1404a2d2")){
      if(Settings.getLockSoundTiming(this.context) == 0){
        playLockSound();
      }
      if(Settings.isVibrationEnabled(this.context) && Settings.getVibrationTiming(this.context) == 0
          && IGAppPermission.isGranted(getApplicationContext(), "android.permission.VIBRATE")){
        RestartAlarmService context = this.context;
        Feedback.vibrate(context, Settings.getVibrationPattern(context));
      }
    } else if(event.name.equals("28267c677f30513b8393af9135c3b232")){
      if(!e.u.z.m){
        if(!e.u.z.l && this.wakeLock.isHeld()){
          this.wakeLock.release();
        }
      }
    } else if(event.equals(((EventBus.Events) null).stopService)){
      // Cleared before stopSelf(), so the flag is already false when onDestroy runs.
      RestartAlarmService.restartEnabled = false;
      stopSelf();
    }
  }

  public void playLockSound() {
    if(Settings.isLockSoundEnabled(this.context)){
      IGTonePicker.Tone lockSound = Settings.getLockTone(this.context);
      if(lockSound != null){
        // The volume is stored as a percentage with a default of 50. Scaled by 0.01 that gives
        // 0.5f; 100 gives full volume.
        int volume = Prefs.get(this.context).getInt("5b04d3c19807ec4335ab909f6737dabb", 50);
        try {
          Feedback.playSound(this.context.getApplicationContext(),
            lockSound.uri,
            volume * 0.01f, this.handler);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void playUnlockSound() {
    if(Settings.isUnlockSoundEnabled(this.context)){
      IGTonePicker.Tone unlockSound = Settings.getUnlockTone(this.context);
      if(unlockSound != null){
        int volume = Prefs.get(this.context).getInt("171286a165eace18f389f1c0c29140c0", 50);
        try {
          Feedback.playSound(this.context.getApplicationContext(),
            unlockSound.uri,
            volume * 0.01f, this.handler);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void updateMotionHelper() {
    // The helper exists only while at least one motion mode is enabled. When the current lock
    // state matches neither enabled mode, it is stopped and dropped, then rebuilt on a later
    // update.
    if(MotionSettings.isEnabledWhileLocked(this.context) || MotionSettings.isEnabledWhileUnlocked(this.context)){
      if(this.motionHelper == null){
        this.motionHelper = new MotionSensorHelper(this.context, this.handler);
        MotionSensorHelper.Callback motionListener = new MotionSensorHelper.Callback(){};
        this.motionHelper.callback = motionListener;
      }
      loadMotionSettings();
      updateMotionFlag();
      boolean active = (MotionSettings.isEnabledWhileLocked(this.context) && e.u.z.l)
          || (MotionSettings.isEnabledWhileUnlocked(this.context) && !e.u.z.l);
      if(!active){
        this.motionHelper.stop();
        this.motionHelper = null;
        return;
      }
      MotionSensorHelper helper = this.motionHelper;
      // 0 and 3 are SensorManager.SENSOR_DELAY_FASTEST and SENSOR_DELAY_NORMAL
      int sensorDelay = !e.u.z.l && SensorSettings.isFastSensingEnabled(this.context) ? 0 : 3;
      // restarting is true only across this stop/start pair. sensorDelay is set between the two
      // calls, so the restart uses the new value.
      helper.restarting = true;
      helper.stop();
      helper.sensorDelay = sensorDelay;
      helper.start();
      helper.restarting = false;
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
    // A partial wake lock keeps the CPU running but not the screen.
    this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
      PowerManager.PARTIAL_WAKE_LOCK, "screenoffandlock:CPUWakeLock");
    this.wakeLock.setReferenceCounted(false);
    // Registered only on API 23 and above. onDestroy unregisters under the same check, and the two
    // must stay matched.
    if(Build.VERSION.SDK_INT >= 23){
      ScreenLockReceiver screenLockReceiver = new ScreenLockReceiver(this.context);
      this.screenReceiver = screenLockReceiver;
      screenLockReceiver.context.getApplicationContext().registerReceiver(screenLockReceiver, screenLockReceiver.filter);
    }
    if(this.lockStateManager == null){
      Context applicationContext = getApplicationContext();
      // Double-checked creation of the shared LockStateManager, so concurrent creators end up with
      // one instance.
      if(LockStateManager.instance == null){
        synchronized (LockStateManager.class) {
          if(LockStateManager.instance == null){
            LockStateManager.instance = new LockStateManager(applicationContext);
          }
        }
      }
      LockStateManager eventManager = LockStateManager.instance;
      this.lockStateManager = eventManager;
      // Adds this service as a listener. The monitor and receivers below are registered only while
      // the listener list is non-empty, and onDestroy removes them when it becomes empty.
      eventManager.updateListener(false, false, true, this);
      if(eventManager.listeners.size() > 0){
        if(eventManager.screenMonitor == null){
          (eventManager.screenMonitor = ScreenStateMonitor.getInstance(this)).register(eventManager);
        }
        // receiverRegistered keeps the system and local receivers from being registered twice.
        // Both are registered together and unregistered together.
        if(!eventManager.receiverRegistered){
          IntentFilter filter = new IntentFilter();
          filter.addAction(Intent.ACTION_USER_PRESENT);
          getApplicationContext().registerReceiver(eventManager, filter);
          LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
          broadcaster.registerReceiver(eventManager, new IntentFilter("5d990675425e2934c6ff41414cb7071a"));
          eventManager.receiverRegistered = true;
        }
      }
    }
    ScreenStateMonitor.getInstance(getApplicationContext()).register(this);
    EventBus.register(this);
    ActiveTaskRegistry.getInstance().listeners.add(this);
    LockTimer timer = this.lockTimer = new LockTimer(this.context);
    // This key is the one onItemAdded and onItemRemoved compare against. Changing it here without
    // changing them stops the widget from hiding while the timer's task is registered.
    timer.key = "4f45d0846614641150ce1324787a8f34";
  }

  @Override
  public void onDestroy() {
    // Every helper is stopped before context is nulled, because they were built with it.
    super.onDestroy();
    if(Build.VERSION.SDK_INT >= 23){
      ScreenLockReceiver receiver = this.screenReceiver;
      if(receiver != null){
        receiver.context.getApplicationContext().unregisterReceiver(receiver);
      }
    }
    ScreenStateMonitor.getInstance(getApplicationContext()).unregister(this);
    EventBus.unregister(this);
    ActiveTaskRegistry.getInstance().listeners.remove(this);
    if(this.floatingWidget!=null){
      this.floatingWidget.hide();
      this.floatingWidget = null;
    }
    // The shared manager's monitor and receivers are released only when this was its last
    // listener.
    LockStateManager eventManager = this.lockStateManager;
    if(eventManager != null){
      eventManager.updateListener(false, false, false, this);
      if(eventManager.listeners.size() == 0){
        ScreenStateMonitor monitor = eventManager.screenMonitor;
        if(monitor != null){
          monitor.unregister(eventManager);
          eventManager.screenMonitor = null;
        }
        if(eventManager.receiverRegistered){
          getApplicationContext().unregisterReceiver(eventManager);
          LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventManager);
          eventManager.receiverRegistered = false;
        }
      }
      this.lockStateManager = null;
    }
    if(this.lockTimer!=null){
      this.lockTimer.cancel();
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
    // On O and above, launchService uses startForegroundService, and the service must call
    // startForeground soon after. This runs on every start command.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // A channel created again with the same id is not duplicated. IMPORTANCE_NONE keeps the
      // notification out of view.
      NotificationChannel channel = new NotificationChannel("ScreenOffAndLockServicePersistent", "Persistent",
          NotificationManager.IMPORTANCE_NONE);
      channel.enableLights(false);
      channel.enableVibration(false);
      channel.setSound(null, null);
      channel.setBypassDnd(true);
      notificationManager.createNotificationChannel(channel);
      Notification notification = new Notification.Builder(this, "ScreenOffAndLockServicePersistent")
          .setContentTitle(getText(R.string.app_name))
          .setContentText("Service running... Used for unlock, screen on sound and for listening to sensor related events.")
          .setAutoCancel(false).setVisibility(Notification.VISIBILITY_SECRET).build();
      notification.flags |= Notification.FLAG_NO_CLEAR;
      // The fixed nonzero id means repeated start commands replace one notification rather than
      // adding more.
      startForeground(1979001, notification);
    }
    Context context = getApplicationContext();
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    // Rebuilt on every start command, so a home app installed later is picked up on the next
    // start. Every resolved home activity is included.
    List<ResolveInfo> homeActivities = context.getPackageManager().queryIntentActivities(homeIntent, 0);
    List<String> packageNames = new ArrayList<>();
    for (ResolveInfo homeActivity : homeActivities) {
      packageNames.add(homeActivity.activityInfo.packageName);
    }
    this.homePackages = CollectionsKt.toList(packageNames);
    if (Prefs.get(this.context).getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false)) {
      OptionalComponent.enable(this.context);
    } else {
      OptionalComponent.disable(this.context);
    }
    // Each update method is idempotent: it creates its helper when enabled and missing, and
    // removes it when disabled.
    updateSensorHelper();
    updateFloatingWidget();
    updateFlipCover();
    updateMotionHelper();
    updateGestureHelper();
    updateTouchHelper();
    return super.onStartCommand(intent, flags, startId);
  }

  public void loadMotionSettings() {
    if(this.motionHelper != null){
      int motionSettings = Prefs.get(this.context).getInt("08dabd212017cc3c343f38c4f7c0bdf5", 1);
      // Mode 0 maps to 1 swipe, modes 1 and 2 to 2, and mode 3 to 3. Any other value leaves
      // swipeCount unchanged. modeNames below throws for an index outside its bounds.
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
      // Only modes whose name ends in "hold" get a hold delay, which defaults to 750 ms. All
      // others get 0.
      if(MotionSettings.modeNames[motionSettings].endsWith("hold")){
        this.motionHelper.holdDelay = Prefs.get(this.context).getLong("85f7ba0ba7af9b9c122b27f8ee1e7dff", 750L);
      } else {
        this.motionHelper.holdDelay = 0L;
      }
    }
  }

  public void updateMotionFlag() {
    if(this.motionHelper != null){
      boolean motionItem;
      if(MotionSettings.isEnabledWhileUnlocked(this.context)){
        RestartAlarmService context = this.context;
        motionItem = Prefs.get(context).getBoolean("d3c79fb1c73a381b7768d3c2c9e21f07",
          Feedback.isFeatureAvailable(1, context));
      } else {
        motionItem = false;
      }
      this.motionHelper.setFeedbackEnabled(motionItem);
    }
  }

  public void updateTouchHelper() {
    if(e.u.z.t0(this.context)){
      if(this.touchHelper == null){
        this.touchHelper = new TouchSensorHelper(this.context, this.handler);
        loadTouchSettings();
        updateTouchFlag();
        TouchSensorHelper.Callback touchListener = new TouchSensorHelper.Callback(){};
        TouchSensorHelper helper = this.touchHelper;
        helper.callback = touchListener;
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
      // Defaults to -1f when no sensitivity has been stored.
      float touchSettings = Prefs.get(this.context).getFloat("b33436b6b03e5e15bcee322be1c91c27", -1f);
      this.touchHelper.sensitivity = touchSettings;
    }
  }

  public void updateFlipCover() {
    if(e.u.z.w0(this.context) || e.u.z.A0(this.context)){
      if(this.flipCoverHelper == null){
        this.flipCoverHelper = new FlipCoverSensorHelper(this.context, this.handler);
        FlipCoverSensorHelper.Callback flipListener = new FlipCoverSensorHelper.Callback(){};
        this.flipCoverHelper.callback = flipListener;
      }
      loadFlipCoverSettings();
      updateFlipCoverFlag();
      boolean active = (e.u.z.w0(this.context) && e.u.z.l)
          || (e.u.z.A0(this.context) && !e.u.z.l);
      if(!active){
        this.flipCoverHelper.stop();
        this.flipCoverHelper = null;
        return;
      }
      FlipCoverSensorHelper helper = this.flipCoverHelper;
      // 0 and 3 are SensorManager.SENSOR_DELAY_FASTEST and SENSOR_DELAY_NORMAL
      int sensorDelay = !e.u.z.l && SensorSettings.isFastSensingEnabled(this.context) ? 0 : 3;
      helper.restarting = true;
      helper.stop();
      helper.sensorDelay = sensorDelay;
      helper.start();
      helper.restarting = false;
      return;
    }
    if(this.flipCoverHelper!=null){
      this.flipCoverHelper.stop();
      this.flipCoverHelper = null;
    }
  }

  public void loadFlipCoverSettings() {
    if(this.flipCoverHelper!=null){
      if(Prefs.get(this.context).getBoolean("7072cebe7f1fe827179c783c6d408e99", true)){
        // The delay defaults to 750 ms. With the toggle off, it is 0.
        long flipCoverAutoLockDelay = Prefs.get(this.context).getLong("56f796808ce8aa48ddf6e8379d20cb3d", 750L);
        this.flipCoverHelper.delayMillis = flipCoverAutoLockDelay;
      } else {
        this.flipCoverHelper.delayMillis = 0L;
      }
    }
  }

  public void updateFlipCoverFlag() {
    if(this.flipCoverHelper!=null){
      // Feedback can be on only when e.u.z.A0 is true. Otherwise it is forced off.
      boolean flipCoverItem = e.u.z.A0(this.context);
      if(flipCoverItem){
        RestartAlarmService context = this.context;
        flipCoverItem = Prefs.get(context).getBoolean("47cba065292944082990d275773e79ef",
          Feedback.isFeatureAvailable(1, context));
        this.flipCoverHelper.setFeedbackEnabled(flipCoverItem);
      } else {
        flipCoverItem = false;
        this.flipCoverHelper.setFeedbackEnabled(flipCoverItem);
      }
    }
  }

  public void updateFloatingWidget() {
    if(Settings.isFloatingWidgetEnabled(this.context)){
      if(this.floatingWidget==null){
        this.floatingWidget = new FloatingWidget(this.context, this.handler);
        // Icon, size, alpha, lock flag and visibility are all applied before show(), so the widget
        // never appears with default values.
        updateWidgetIcon();
        applyWidgetSize();
        applyWidgetAlpha();
        loadWidgetEnabled();
        applyWidgetLandscapeVisibility();
        FloatingWidget.TapListener tapListener = new FloatingWidget.TapListener(){
          @Override
          public void onTap(int tapCount) {
            // Any tap cancels the pending lock timer first. Only single and double taps are
            // handled; other tap counts stop here.
            ScreenOffAndLockService.this.lockTimer.cancel();
            RestartAlarmService lockContext;
            if(tapCount == 1){
              int action = Settings.getWidgetTapAction(ScreenOffAndLockService.this.context);
              // Action 0 enqueues Slot(null, true, false) and action 1 enqueues Slot(null, true,
              // true). Any other action returns without enqueuing anything.
              if(action != 0){
                if(action != 1){
                  return;
                }
                SoftScreenLock.Job.enqueue(ScreenOffAndLockService.this.context, new Slot(null, true, true));
                lockContext = ScreenOffAndLockService.this.context;
              } else {
                SoftScreenLock.Job.enqueue(ScreenOffAndLockService.this.context, new Slot(null, true, false));
                lockContext = ScreenOffAndLockService.this.context;
              }
            } else {
              if(tapCount != 2){
                return;
              }
              int action = Settings.getWidgetDoubleTapAction(ScreenOffAndLockService.this.context);
              if(action != 0){
                if(action != 1){
                  return;
                }
                SoftScreenLock.Job.enqueue(ScreenOffAndLockService.this.context, new Slot(null, true, true));
                lockContext = ScreenOffAndLockService.this.context;
              } else {
                SoftScreenLock.Job.enqueue(ScreenOffAndLockService.this.context, new Slot(null, true, false));
                lockContext = ScreenOffAndLockService.this.context;
              }
            }
            // Reached only after a job was enqueued.
            e.u.z.F0(lockContext, "locking_via_floating_widget");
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

  public void applyWidgetAlpha() {
    FloatingWidget floatingWidget = this.floatingWidget;
    if(floatingWidget!=null){
      // The alpha defaults to 0.5f.
      floatingWidget.iconAlpha = Prefs.get(this.context).getFloat("0b1b75ab0f070741e790de3d6ea15b7a", 0.5f);
      FloatingWidget.OverlayView overlayView = floatingWidget.overlayView;
      overlayView.iconView.setAlpha(floatingWidget.iconAlpha);
    }
  }

  public void applyWidgetLandscapeVisibility() {
    if(this.floatingWidget!=null){
      boolean hideWhenLandscape = Prefs.get(this.context).getBoolean("411de5935db26c91cb38494c1c5014d2", false);
      this.floatingWidget.hideOnLandscape = hideWhenLandscape;
      FrameLayout overlayView = this.floatingWidget.overlayView;
      // Visibility is decided from the orientation at the time of the call. This method does not
      // react to later rotations.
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
    // Hides the widget while the lock timer's key is registered. onItemRemoved shows it again.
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
    if(Settings.getLockSoundTiming(this.context) == 3){
      playLockSound();
    }
    if(Settings.isVibrationEnabled(this.context) && Settings.getVibrationTiming(this.context) == 2
        && IGAppPermission.isGranted(getApplicationContext(), "android.permission.VIBRATE")){
      RestartAlarmService context = this.context;
      Feedback.vibrate(context, Settings.getVibrationPattern(context));
    }
  }

  @Override
  public void onUserPresent() {
    if(Settings.getLockSoundTiming(this.context) == 2){
      playLockSound();
    }
    if(Settings.isVibrationEnabled(this.context) && Settings.getVibrationTiming(this.context) == 1
        && IGAppPermission.isGranted(getApplicationContext(), "android.permission.VIBRATE")){
      RestartAlarmService context = this.context;
      Feedback.vibrate(context, Settings.getVibrationPattern(context));
    }
    // The sensor helper is stopped but kept, so onScreenOn and onUnlocked can restart it. The
    // gesture and touch helpers are dropped unless they stay active while unlocked.
    SensorHelper helper = this.sensorHelper;
    if(helper!=null){
      helper.stop();
    }
    updateFlipCover();
    updateMotionHelper();
    if(gestureHelper!=null && !Settings.isGestureActiveWhenUnlocked(this.context)){
      gestureHelper.stop();
      gestureHelper = null;
    }
    if(touchHelper!=null && !e.u.z.z0(this.context)){
      touchHelper.stop();
      touchHelper = null;
    }
  }

  public void updateTouchFlag() {
    if(this.touchHelper != null){
      // Touch feedback follows e.u.z.y0 only while e.u.z.z0 is true. Otherwise it is off.
      boolean tapSettings = e.u.z.z0(this.context);
      if(tapSettings){
        tapSettings = e.u.z.y0(this.context);
        this.touchHelper.setFeedbackEnabled(tapSettings);
      } else {
        tapSettings = false;
        this.touchHelper.setFeedbackEnabled(tapSettings);
      }
    }
  }
}
