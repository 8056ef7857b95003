/*
 * An abstract full-screen activity that, once its overlay animation runs, either dims the screen
 * and shows a clock with a controllable wake lock, or locks the device through the device admin
 * receiver. onCreate takes a Slot describing the request from ObjectCache, or rebuilds part of it
 * from a saved bundle. The activity registers itself as the OverlayView listener. When the Slot
 * has no effect, onResume calls the same callbacks itself in order: onBegin, onProgress(0), then
 * onProgress(1) and onEnd after the animation time. onEnd picks the outcome. The wake lock,
 * keepAwakeMode and timeoutChanged are shared by these callbacks, the gesture handlers and the
 * countdown, and onDestroy releases or restores each of them.
 */
package a.a.a.a.a.a.lockscreen;

import app.prefs.PrefsUtil;

import app.lock.receiver.ScreenLockReceiver;
import app.lock.sensor.LightSensor;
import app.prefs.ScreenOffAndLockFragment;
import app.lock.anim.AlphaFadeEffect;
import app.colorpicker.ColorBus;
import app.colorpicker.ColorBus.BusEvent;
import app.colorpicker.ColorBus.BusListener;
import app.colorpicker.ObjectCache;
import app.colorpicker.PackageRegistry;
import app.colorpicker.RemovedNotifyTask;
import app.colorpicker.SystemDialogWatcher;
import app.colorpicker.SystemDialogWatcher.HomeKeyCallback;
import app.util2.ScreenUtils;
import app.util2.UiHelper;
import app.clock.view.ClockView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.text.Html;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.screenlockpro.R;

/**
 * Subclasses only have to supply shouldUseLock. The interfaces feed this class overlay progress,
 * keyguard lock and unlock events, bus events, system bar visibility changes and light readings.
 */
public abstract class LockScreenActivity extends Activity implements OverlayView.Listener, ScreenLockReceiver.LockStateListener, BusListener, OnSystemUiVisibilityChangeListener, LightSensor.LightCallback {
    public LockScreenActivity activity;
    /**
     * Set only when onCreate gets a saved bundle. It stops onBegin and onEnd from sending their
     * bus events a second time after a recreation.
     */
    public boolean restored = false;
    /**
     * Set by onEnd right after showClock. Until then onScroll and onFling fall back to the default
     * listener and no swipe action runs.
     */
    public boolean clockShown;
    public Handler handler;
    public GestureDetector gestureDetector;
    public FrameLayout container;
    public LayoutParams containerParams;
    /* 0: off, 1 or 2: timed keep-awake, -1: kept awake until released by a gesture */
    public byte keepAwakeMode = 0;
    /**
     * Holds the mode that keepAwake replaced with -1, so that releaseKeepAwake can return to it
     * while the lock is still held.
     */
    public byte previousKeepAwakeMode = 0;
    public SystemDialogWatcher dialogWatcher;
    public Button timerButton;
    public PowerManager powerManager;
    /**
     * Request data for this run. It comes from ObjectCache or a saved bundle and is set to null in
     * onDestroy, after which the callbacks that read it throw.
     */
    public Slot state;
    public OverlayView overlayView;
    public WakeLock wakeLock;
    /**
     * Latches the home-key handler so that repeated ACTION_CLOSE_SYSTEM_DIALOGS broadcasts act
     * only once per activity.
     */
    public boolean homePressed;
    /**
     * Set while a scroll has two pointers and cleared on ACTION_UP. Later single-pointer scrolls
     * of the same touch are ignored, and onFling uses it to choose the two-finger action.
     */
    public boolean twoFingerGesture = false;
    /**
     * True only after onBegin has really written a zero screen timeout. onDestroy and the home
     * handler use it to decide whether ScreenUtils.restoreScreenTimeout must run.
     */
    public boolean timeoutChanged;
    public CancellationSignal cancellationSignal;
    public LightSensor lightSensor;

    /**
     * Step 0 hides the system bars and step 1 drops the window brightness. Both act only for
     * sticky requests. Non-sticky runs end in onEnd's delayed finish instead.
     */
    @Override
    public void onProgress(int step) {
        try {
            if (this.state.sticky) {
                switch (step) {
                    case 0:
                        hideSystemUi();
                        return;
                    case 1:
                        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                            setBrightness(0.0f);
                            return;
                        } else {
                            setBrightness(0.1f);
                            return;
                        }
                    default:
                        return;
                }
            }
        } catch (NullPointerException e) {
            // After onDestroy has nulled state, a late overlay callback ends up here and is logged
            // instead of crashing the activity.
            Crashlytics.logException(new Throwable("PVT aSP: " + e.getMessage(), e));
        }
    }

    /**
     * Prepares a visible sticky run: it keeps the CPU and screen up and zeroes the system screen
     * timeout, so the screen can go dark as soon as the wake lock is released.
     */
    @Override
    public void onBegin() {
        try {
            if (this.state.sticky) {
                if (this.state.visible && IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.WRITE_SETTINGS)) {
                    if (this.wakeLock != null) {
                        // A 300000 ms (five minute) timeout lets the lock lapse by itself even if
                        // nothing releases it.
                        this.wakeLock.acquire(300000);
                    }
                    Context applicationContext = getApplicationContext();
                    boolean timeoutCleared;
                    // Remembers the current screen timeout once, then sets it to zero
                    if (ScreenUtils.contentResolver == null) {
                        ScreenUtils.contentResolver = applicationContext.getContentResolver();
                        ScreenUtils.savedTimeout = Settings.System.getInt(ScreenUtils.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
                        // The returned boolean decides timeoutChanged. If the settings write
                        // fails, nothing is restored later. When contentResolver is already set,
                        // this branch is skipped and the saved value stays as it was.
                        timeoutCleared = Settings.System.putLong(ScreenUtils.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 0L);
                    } else {
                        timeoutCleared = false;
                    }
                    if (timeoutCleared) {
                        this.timeoutChanged = true;
                    }
                }
                // A recreated activity skips this event, because the first instance sent it
                // already.
                if (!this.restored) {
                    ColorBus.send(new BusEvent("1365fd038194b6106c73f5095c26061e"));
                }
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(new Throwable("PVT aS: " + e.getMessage(), e));
        }
    }

    /**
     * Final step of the overlay sequence. With sticky and visible set, it arms fingerprint
     * listening and a home-key watcher, then shows the clock or lets the screen time out. With
     * sticky set but visible clear, it asks the device admin to lock the screen. With sticky
     * clear, it finishes.
     */
    @Override
    public void onEnd() {
        try {
            if (this.state.sticky) {
                if (this.state.visible) {
                    // The fingerprint preference defaults to true, so listening is on unless the
                    // user has turned it off and the permission is granted.
                    if (ScreenOffAndLockFragment.getPrefs(this.activity).getBoolean("4f0bf8c4b08369fd27de1d5fea725fb8", true) && IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.USE_FINGERPRINT)) {
                        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this.activity);
                        if (fingerprintManager.isHardwareDetected()) {
                            if (fingerprintManager.hasEnrolledFingerprints()) {
                                // onEnd runs again on each resume without an effect, so an earlier
                                // run's listening is cancelled first.
                                if (this.cancellationSignal != null) {
                                    this.cancellationSignal.cancel();
                                }
                                this.cancellationSignal = new CancellationSignal();
                                this.cancellationSignal.setOnCancelListener(null);
                                // Keeps the fingerprint sensor listening while the clock shows.
                                // The signal is cancelled in onUnlocked and onDestroy.
                                fingerprintManager.authenticate(null, 0, this.cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                                }, null);
                            }
                        }
                    }
                    // The receiver an earlier run of onEnd registered is unregistered first.
                    if (this.dialogWatcher != null && this.dialogWatcher.receiver != null) {
                        getApplicationContext().unregisterReceiver(this.dialogWatcher.receiver);
                    }
                    this.dialogWatcher = new SystemDialogWatcher(getApplicationContext());
                    HomeKeyCallback homeKeyCallback = new HomeKeyCallback() {
                        // Acts only on Lollipop and later and only on the first home press. It
                        // keeps the screen on for up to five minutes, puts the old timeout back,
                        // announces the exit by local broadcast, and finishes 250 ms later.
                        public void onHomePressed() {
                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP && !LockScreenActivity.this.homePressed) {
                                LockScreenActivity.this.homePressed = true;
                                if (LockScreenActivity.this.wakeLock != null && !LockScreenActivity.this.wakeLock.isHeld()) {
                                    LockScreenActivity.this.wakeLock.acquire(300000);
                                }
                                if (LockScreenActivity.this.timeoutChanged) {
                                    ScreenUtils.restoreScreenTimeout();
                                    LockScreenActivity.this.timeoutChanged = false;
                                }
                                // This is the same action that onActivityResult broadcasts on
                                // RESULT_OK.
                                LocalBroadcastManager.getInstance(LockScreenActivity.this.getApplicationContext()).sendBroadcast(new Intent("5d990675425e2934c6ff41414cb7071a"));
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LockScreenActivity.this.finish();
                                    }
                                }, 250);
                            }
                        }
                    };
                    this.dialogWatcher.listener = homeKeyCallback;
                    this.dialogWatcher.receiver = this.dialogWatcher.new DialogReceiver();
                    this.dialogWatcher.context.getApplicationContext().registerReceiver(this.dialogWatcher.receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // The clock appears if any clock element is configured or the request carries
                    // a keep-awake time. For example, clock type 0 with no date, no system info
                    // and lastTime 0 takes the else branch.
                    if ((PrefsUtil.getClockType(this.activity) != 0 || PrefsUtil.isDateShown(this.activity)) || PrefsUtil.isSysInfoShown(this.activity) || this.state.lastTime > 0) {
                        showClock();
                        this.clockShown = true;
                    } else if (this.wakeLock != null && this.wakeLock.isHeld()) {
                        // With nothing to show, releasing the lock lets the zeroed timeout turn
                        // the screen off.
                        this.wakeLock.release();
                    }
                } else if (IGDeviceAdminReceiver.isAdminActive(getApplicationContext())) {
                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                        // The lock call is delayed 350 ms on Lollipop and later, and 550 ms on
                        // older versions.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                IGDeviceAdminReceiver.lockScreen(LockScreenActivity.this.getApplicationContext());
                            }
                        }, 350);
                    } else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                IGDeviceAdminReceiver.lockScreen(LockScreenActivity.this.getApplicationContext());
                            }
                        }, 550);
                    }
                }
                if (!this.restored) {
                    ColorBus.send(new BusEvent("3deea23aca4e1bfcfd4ba62c1404a2d2"));
                }
            } else {
                // Non-sticky requests only needed the animation, so the activity closes half a
                // second after it ends.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        LockScreenActivity.this.finish();
                    }
                }, 500);
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(new Throwable("PVT aE: " + e.getMessage(), e));
        }
    }

    @Override
    public void onEvent(BusEvent busEvent) {
        // Only this key triggers a response. The activity replies with its own event and then
        // closes, and any other key is ignored.
        if (busEvent.key.equals("aae87dd5e9b8bcfddff6460b81d1bdef")) {
            ColorBus.send(new BusEvent("28267c677f30513b8393af9135c3b232"));
            finish();
        }
    }

    /**
     * Replaces the overlay with a black screen holding a faded-in ClockView. When a keep-awake
     * time applies, it also arms the wake lock for that many seconds and adds a countdown button
     * that can cancel it. Below JELLY_BEAN_MR1 it does nothing.
     */
    public final void showClock() {
        int gravity;
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            // Opaque black replaces the overlay once the clock is up.
            this.container.setBackgroundColor(Color.BLACK);
            this.container.removeView(this.overlayView);
            if (this.lightSensor == null && VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                // The light sensor is started once here and stopped in onDestroy.
                if (UiHelper.hasSensor(Sensor.TYPE_LIGHT, this.activity)) {
                    this.lightSensor = new LightSensor(this.activity, this.handler);
                    this.lightSensor.callback = this;
                    this.lightSensor.start();
                }
            }
            LinearLayout linearLayout = new LinearLayout(this.container.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            this.container.addView(linearLayout, this.containerParams);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(250);
            // The request's lastTime takes precedence and the stored preference is the fallback.
            // For example, lastTime 0 with a stored 30 gives a 30000 ms lock and mode 1, while
            // lastTime 45 gives 45000 ms and mode 2.
            long keepAwakeSeconds = this.state.lastTime;
            if (keepAwakeSeconds <= 0) {
                keepAwakeSeconds = ScreenOffAndLockFragment.getPrefs(this.activity).getLong("97f62b1b97a008c3643d49e2e70c48f9", 0L);
            }
            if (keepAwakeSeconds > 0) {
                this.wakeLock.acquire(keepAwakeSeconds * 1000);
                this.keepAwakeMode = this.state.lastTime > 0 ? (byte) 2 : (byte) 1;
            } else if (this.wakeLock != null) {
                // Reference counting may be on if keepAwake ran, so release is repeated until the
                // lock is free.
                while (this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                }
            }
            // The clock reads type, date, system info and zoom from preferences. A zoom of 0.0f is
            // what it gets when no zoom has been stored.
            ClockView clockView = new ClockView(linearLayout.getContext());
            clockView.setClockType(PrefsUtil.getClockType(this.activity));
            clockView.setShowDate(PrefsUtil.isDateShown(this.activity));
            clockView.setShowSysInfo(PrefsUtil.isSysInfoShown(this.activity));
            clockView.setZoomScale(ScreenOffAndLockFragment.getPrefs(this.activity).getFloat("341a93dde1cf8804963e377c55dc54d6", 0.0f));
            clockView.setPadding(0, 0, 0, 0);
            clockView.setAnimation(alphaAnimation);
            linearLayout.addView(clockView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The countdown button exists only when a keep-awake time is active, so later code
            // checks timerButton for null.
            if (keepAwakeSeconds > 0) {
                this.timerButton = new Button(linearLayout.getContext());
                this.timerButton.setTextColor(Color.LTGRAY);
                this.timerButton.setBackgroundColor(Color.TRANSPARENT);
                // A tap ends keep-awake at once, in any mode including -1, by draining every
                // reference on the lock.
                this.timerButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (LockScreenActivity.this.wakeLock != null) {
                            while (LockScreenActivity.this.wakeLock.isHeld()) {
                                LockScreenActivity.this.wakeLock.release();
                            }
                            LockScreenActivity.this.keepAwakeMode = 0;
                            LockScreenActivity.this.timerButton.setVisibility(View.GONE);
                        }
                    }
                });
                // An absolute deadline keeps the displayed seconds correct even if posts run late.
                final long deadline = keepAwakeSeconds * 1000 + System.currentTimeMillis();
                // Runs every 250 ms. If the lock is no longer held, it hides the button and stops
                // reposting. In mode -1 it shows the infinity sign, otherwise the remaining
                // seconds. Any exception ends the loop quietly.
                Runnable countdown = new Runnable() {
                    public void run() {
                        try {
                            if (LockScreenActivity.this.wakeLock == null || !LockScreenActivity.this.wakeLock.isHeld()) {
                                LockScreenActivity.this.timerButton.setVisibility(View.GONE);
                                return;
                            }
                            if (LockScreenActivity.this.keepAwakeMode == -1) {
                                LockScreenActivity.this.timerButton.setText(Html.fromHtml("\u2297<br/>&infin;"));
                            } else {
                                // Integer division truncates toward zero. With 17.4 s left it
                                // shows 17, and at 0.6 s past the deadline it still shows 0,
                                // because -600 / 1000 is 0. The release branch is reached only
                                // once a full second has passed.
                                long secondsLeft = (deadline - System.currentTimeMillis()) / 1000;
                                if (secondsLeft >= 0) {
                                    LockScreenActivity.this.timerButton.setText(Html.fromHtml("\u2297<br/>" + secondsLeft));
                                } else {
                                    while (LockScreenActivity.this.wakeLock.isHeld()) {
                                        LockScreenActivity.this.wakeLock.release();
                                    }
                                }
                            }
                            // Once onDestroy has nulled wakeLock, the next run takes the early
                            // return and the loop ends.
                            LockScreenActivity.this.handler.postDelayed(this, 250);
                        } catch (Exception ignored) {
                        }
                    }
                };
                // The button is centred at the bottom in portrait and placed at the bottom end
                // otherwise.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else {
                    gravity = Gravity.BOTTOM | Gravity.END;
                }
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
                // A 16 dp bottom margin applies in every orientation. The 16 dp end margin applies
                // only in landscape.
                layoutParams.setMargins(0, 0, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? UiHelper.dpToPx(this.activity, 16) : 0, UiHelper.dpToPx(this.activity, 16));
                this.container.addView(this.timerButton, layoutParams);
                this.handler.post(countdown);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On RESULT_OK, the same local broadcast as a home press is sent. Otherwise the soft
        // lock is scheduled again with a zero-length fade, keeping sticky and visible. The
        // activity finishes either way.
        if (requestCode == 19799) {
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent("5d990675425e2934c6ff41414cb7071a");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultIntent);
            } else {
                AlphaFadeEffect fadeEffect = new AlphaFadeEffect();
                fadeEffect.duration = 0;
                SoftScreenLock.Job.start(getApplicationContext(), new Slot(fadeEffect, this.state.sticky, this.state.visible));
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.handler = new Handler(Looper.myLooper());
        // A saved bundle holds only the two flags. The animation is rebuilt as a zero-length fade
        // when shouldUseLock says so, or else as no effect with index 0, so the restored run goes
        // straight to its end.
        if (bundle != null) {
            this.restored = true;
            this.state = new Slot();
            this.state.sticky = bundle.getBoolean("8e7176d77566b4770bbd63d585d45fc5");
            this.state.visible = bundle.getBoolean("412901ab3878144d5d59056c8e24ecd2");
            if (shouldUseLock()) {
                AlphaFadeEffect fadeEffect = new AlphaFadeEffect();
                fadeEffect.duration = 0;
                this.state.effect = fadeEffect;
            } else {
                this.state.index = 0;
            }
        } else {
            // On a fresh start the Slot is taken from the shared cache. onDestroy removes the same
            // key.
            this.state = (Slot) ObjectCache.take("eba0a90f51ce64f3c5bdf405b1af1653", Slot.class);
        }
        if (this.state == null) {
            finish();
            return;
        }
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.screenoffandlock_aol_view);
        this.container = findViewById(R.id.aol_view);
        // These centred full-width parameters are shared by the overlay and, later, the clock
        // layout.
        this.containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (this.state.effect != null) {
            this.overlayView = new OverlayView(this);
            this.overlayView.listeners.add(this);
            this.container.addView(this.overlayView, this.containerParams);
        }
        // Gestures, lock-state events, bus events and the wake lock are set up only for sticky
        // requests. For non-sticky ones gestureDetector stays null, which onTouchEvent tolerates.
        if (this.state.sticky) {
            this.gestureDetector = new GestureDetector(this, new SwipeGestureListener());
            // Registers this activity for keyguard lock and unlock callbacks. onDestroy repeats
            // the call with the third flag false.
            ScreenLockReceiver.getInstance(getApplicationContext()).updateListeners(false, false, true, this);
            ColorBus.addListener(this);
            // Without WAKE_LOCK permission wakeLock stays null, and callers check for that before
            // use.
            if (IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK)) {
                this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Reference counting is off, so one release() clears every acquire until
                // keepAwake turns counting on.
                this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "screenoffandlock:wake_lock");
                this.wakeLock.setReferenceCounted(false);
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Over a locked keyguard, this window is made to show above it: by
            // FLAG_SHOW_WHEN_LOCKED before API 27, by setShowWhenLocked from then on.
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                hideSystemUi();
                if (VERSION.SDK_INT < VERSION_CODES.O_MR1) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                } else {
                    setShowWhenLocked(true);
                }
            }
            // Counts sticky launches in preferences by adding one to the stored value, which
            // starts at 0.
            SharedPreferences prefs = ScreenOffAndLockFragment.getPrefs(this.activity);
            String launchCountKey = "bbb9308872d8c2123bb61aaa57e5b311";
            prefs.edit().putLong(launchCountKey, prefs.getLong(launchCountKey, 0) + 1).apply();
        }
    }

    @Override
    public void onDestroy() {
        if (this.state != null && this.state.sticky) {
            ScreenLockReceiver.getInstance(getApplicationContext()).updateListeners(false, false, false, this);
            if (this.timeoutChanged) {
                ScreenUtils.restoreScreenTimeout();
            }
        }
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
        if (this.dialogWatcher != null) {
            if (this.dialogWatcher.receiver != null) {
                this.dialogWatcher.context.getApplicationContext().unregisterReceiver(this.dialogWatcher.receiver);
            }
            this.dialogWatcher = null;
        }
        if (this.lightSensor != null) {
            this.lightSensor.stop();
            this.lightSensor = null;
        }
        // Releases are repeated because keepAwake may have left reference counting on with more
        // than one acquire.
        if (this.wakeLock != null) {
            while (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
        this.wakeLock = null;
        this.powerManager = null;
        ColorBus.removeListener(this);
        // The class lock guards the check-and-remove on the shared registry. Each registered
        // listener gets its removal notice posted, not called inline.
        synchronized (PackageRegistry.class) {
            if (PackageRegistry.isRegistered("4f45d0846614641150ce1324787a8f34")) {
                PackageRegistry.getInstance().entries.remove("4f45d0846614641150ce1324787a8f34");
                PackageRegistry registry = PackageRegistry.getInstance();
                for (PackageRegistry.Listener listener : registry.listeners) {
                    new Handler().post(new RemovedNotifyTask(registry, listener, "4f45d0846614641150ce1324787a8f34"));
                }
            }
        }
        this.activity = null;
        this.state = null;
        this.gestureDetector = null;
        this.handler = null;
        if (this.overlayView != null) {
            this.overlayView.listeners.remove(this);
            this.overlayView = null;
        }
        // Drops the cached Slot so a later launch cannot pick up this run's request.
        ObjectCache.remove("eba0a90f51ce64f3c5bdf405b1af1653");
        super.onDestroy();
        try {
            System.runFinalization();
        } catch (Exception ignored) {
        }
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Below API 26, orientation is pinned to the current one.
        if (VERSION.SDK_INT < VERSION_CODES.O) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (this.state.effect != null) {
            OverlayView overlay = this.overlayView;
            OverlayEffect effect = this.state.effect;
            if (overlay != null) {
                if (effect != null) {
                    effect.view = overlay;
                    overlay.effect = effect;
                }
                // Drawing is switched on so the overlay's onDraw runs, which layout views skip by
                // default.
                overlay.setWillNotDraw(false);
                return;
            }
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, this.state.index);
        if (this.state.effect == null) {
            onBegin();
            onProgress(0);
            Runnable finishAnimation = new Runnable() {
                public void run() {
                    LockScreenActivity.this.onProgress(1);
                    LockScreenActivity.this.onEnd();
                }
            };
            // The 700 ms fallback applies when looking up the animation by state.index throws. For
            // example, index 0 after a restore has no resource and lands here.
            long duration = 700;
            try {
                duration = UiHelper.getAnimationDuration(this, this.state.index);
            } catch (RuntimeException e) {
                Crashlytics.log("Anim resource ID: " + this.state.index + "Message: " + e.getMessage());
                e.printStackTrace();
            }
            this.handler.postDelayed(finishAnimation, duration);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("8e7176d77566b4770bbd63d585d45fc5", this.state.sticky);
        bundle.putBoolean("412901ab3878144d5d59056c8e24ecd2", this.state.visible);
    }

    @Override
    public void onLocked() {
    }

    /**
     * Called from onCreate, onProgress, every touch and every bar reappearance, so the bars are
     * hidden again each time the system shows them.
     */
    public final void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Hides the status and navigation bars with a stable fullscreen layout.
        int hideBars = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            decorView.setSystemUiVisibility(hideBars);
        } else if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            decorView.setSystemUiVisibility(hideBars | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        if (VERSION.SDK_INT >= VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Content can extend into the cutout.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onUnlocked() {
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
        this.handler.postDelayed(new Runnable() {
            public void run() {
                LockScreenActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * Decides, when restoring from a bundle, whether the run replays a zero-length fade overlay
     * (true) or skips the overlay (false).
     */
    public abstract boolean shouldUseLock();

    /**
     * Also marks the window to show over the keyguard, so the dimmed window stays visible if the
     * device locks. A brightness of 0.0f gives the window the lowest level.
     */
    public final void setBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (VERSION.SDK_INT >= VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            attributes.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When SYSTEM_UI_FLAG_FULLSCREEN clears, the bars are back, so they are hidden again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            hideSystemUi();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            hideSystemUi();
            this.gestureDetector.onTouchEvent(motionEvent);
            // On finger lift, the fades applied during a partial swipe are undone and the
            // two-finger latch is reset for the next gesture. This is skipped while finishing, so
            // a completed dismiss is not redrawn.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!isFinishing()) {
                    this.container.setAlpha(1.0f);
                    if (this.timerButton != null) {
                        this.timerButton.setAlpha(1.0f);
                    }
                }
                this.twoFingerGesture = false;
            }
        } catch (NullPointerException ignored) {
        }
        return true;
    }

    /**
     * Maps vertical swipes to actions chosen in preferences. Action 1 ends at dismiss after the
     * switch, and codes 2 to 4 go to the helpers below. Every helper measures the vertical
     * distance of the first pointer and triggers at one third of screenHeight, or at a fling
     * faster than 7000 px/s.
     */
    public class SwipeGestureListener extends SimpleOnGestureListener {
        public int screenWidth;
        public int screenHeight;
        /**
         * Defaults, when nothing is stored: one-finger up dismisses, one-finger down releases the
         * wake lock, two-finger up keeps awake, and two-finger down ends keep-awake.
         */
        public int twoFingerSwipeUpAction = ScreenOffAndLockFragment.getPrefs(LockScreenActivity.this.activity).getInt("SmartlockInfoView.ActionTwoFingerSwipeUp", 3);
        public int twoFingerSwipeDownAction = ScreenOffAndLockFragment.getPrefs(LockScreenActivity.this.activity).getInt("SmartlockInfoView.ActionTwoFingerSwipeDown", 4);
        public boolean portrait = true;
        public int swipeDownAction = ScreenOffAndLockFragment.getPrefs(LockScreenActivity.this.activity).getInt("SmartlockInfoView.ActionSwipeDown", 2);
        public int swipeUpAction = ScreenOffAndLockFragment.getPrefs(LockScreenActivity.this.activity).getInt("SmartlockInfoView.ActionSwipeUp", 1);

        /**
         * Screen size is converted from dp to pixels. In landscape, if the configuration reports
         * height greater than width, the two are swapped so screenHeight is the shorter side. For
         * example, 1080 by 2340 becomes height 1080.
         */
        public SwipeGestureListener() {
            this.portrait = LockScreenActivity.this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            Activity host = LockScreenActivity.this.activity;
            this.screenWidth = UiHelper.dpToPx(host, host.getResources().getConfiguration().screenWidthDp);
            this.screenHeight = UiHelper.dpToPx(host, host.getResources().getConfiguration().screenHeightDp);
            if (!this.portrait && this.screenHeight > this.screenWidth) {
                int height = this.screenHeight;
                this.screenHeight = this.screenWidth;
                this.screenWidth = height;
            }
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            LockScreenActivity.this.hideSystemUi();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            LockScreenActivity.this.hideSystemUi();
            return true;
        }

        /* Actions: 1 dismiss, 2 release the wake lock, 3 keep awake, 4 end keep awake */
        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            if (!LockScreenActivity.this.clockShown) {
                return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
            }
            // Y decreases toward the top, so a non-negative start minus current Y means an upward
            // drag. A drag with no vertical movement counts as up.
            if (motionEvent.getY() - motionEvent2.getY() >= 0.0f) {
                int pointerCount = motionEvent2.getPointerCount();
                if (pointerCount == 1) {
                    // Once a two-finger drag has started, a single remaining finger must not fire
                    // the one-finger action.
                    if (LockScreenActivity.this.twoFingerGesture) {
                        return true;
                    }
                    switch (this.swipeUpAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        // Unknown action codes do nothing.
                        default:
                            return true;
                    }
                } else if (pointerCount != 2) {
                    return true;
                } else {
                    LockScreenActivity.this.twoFingerGesture = true;
                    switch (this.twoFingerSwipeUpAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        default:
                            return true;
                    }
                }
            } else {
                int pointerCount = motionEvent2.getPointerCount();
                if (pointerCount == 1) {
                    if (LockScreenActivity.this.twoFingerGesture) {
                        return true;
                    }
                    switch (this.swipeDownAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        default:
                            return true;
                    }
                } else if (pointerCount != 2) {
                    return true;
                } else {
                    LockScreenActivity.this.twoFingerGesture = true;
                    switch (this.twoFingerSwipeDownAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, distanceY, false);
                            return true;
                        default:
                            return true;
                    }
                }
            }
            // Reached only when the selected action is 1.
            dismiss(motionEvent, motionEvent2, distanceY, false);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            if (!LockScreenActivity.this.clockShown) {
                return super.onScroll(motionEvent, motionEvent2, velocityX, velocityY);
            }
            if (motionEvent.getY() - motionEvent2.getY() >= 0.0f) {
                if (LockScreenActivity.this.twoFingerGesture) {
                    switch (this.twoFingerSwipeUpAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        default:
                            return true;
                    }
                } else {
                    switch (this.swipeUpAction) {
                        case 1:
                            break;
                        case 2:
                            releaseWakeLock(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        case 3:
                            keepAwake(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        case 4:
                            releaseKeepAwake(motionEvent, motionEvent2, velocityY, true);
                            return true;
                        default:
                            return true;
                    }
                }
            } else if (LockScreenActivity.this.twoFingerGesture) {
                switch (this.twoFingerSwipeDownAction) {
                    case 1:
                        break;
                    case 2:
                        releaseWakeLock(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    case 3:
                        keepAwake(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    case 4:
                        releaseKeepAwake(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    default:
                        return true;
                }
            } else {
                switch (this.swipeDownAction) {
                    case 1:
                        break;
                    case 2:
                        releaseWakeLock(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    case 3:
                        keepAwake(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    case 4:
                        releaseKeepAwake(motionEvent, motionEvent2, velocityY, true);
                        return true;
                    default:
                        return true;
                }
            }
            // Reached only when the selected action is 1. dismiss finishes only if the vertical
            // speed exceeds 7000.
            dismiss(motionEvent, motionEvent2, velocityY, true);
            return true;
        }

        /**
         * Acts only in mode -1. It fades the countdown button and, past the threshold, drops one
         * reference from the 24-hour lock and turns reference counting back off.
         */
        public final void releaseKeepAwake(MotionEvent motionEvent, MotionEvent motionEvent2, float velocity, boolean fling) {
            if (LockScreenActivity.this.keepAwakeMode != -1) {
                return;
            }
            float dragDistance = Math.abs(motionEvent.getY(0) - motionEvent2.getY(0));
            // The fade reaches 0 at the threshold. With screenHeight 1800 the threshold is 600 px,
            // so a 300 px drag gives alpha 0.5 and a 600 px drag gives 0. Past it alpha goes
            // negative.
            float alpha = 1.0f - (1.0f / (((float) this.screenHeight) / 3.0f)) * dragDistance;
            if (LockScreenActivity.this.timerButton != null) {
                LockScreenActivity.this.timerButton.setAlpha(alpha);
            }
            if (fling) {
                // GestureDetector reports velocity in pixels per second, so only a fast flick
                // passes.
                if (Math.abs(velocity) > 7000.0f) {
                    WakeLock lock = LockScreenActivity.this.wakeLock;
                    if (lock != null && lock.isHeld()) {
                        LockScreenActivity.this.wakeLock.release();
                        LockScreenActivity.this.wakeLock.setReferenceCounted(false);
                        // If another acquire still holds the lock, the mode from before keepAwake
                        // is restored; otherwise keep-awake is over and the mode becomes 0.
                        LockScreenActivity.this.keepAwakeMode = LockScreenActivity.this.wakeLock.isHeld() ? LockScreenActivity.this.previousKeepAwakeMode : 0;
                    }
                }
            } else if (dragDistance >= ((float) this.screenHeight) / 3.0f) {
                WakeLock lock = LockScreenActivity.this.wakeLock;
                if (lock != null && lock.isHeld()) {
                    LockScreenActivity.this.wakeLock.release();
                    LockScreenActivity.this.wakeLock.setReferenceCounted(false);
                    LockScreenActivity.this.keepAwakeMode = LockScreenActivity.this.wakeLock.isHeld() ? LockScreenActivity.this.previousKeepAwakeMode : 0;
                }
            }
        }

        /**
         * Ends a timed keep-awake, but does nothing in mode -1 so an indefinite keep-awake cannot
         * be dropped by this action. A drag fades the button and releases past the threshold, also
         * resetting the mode to 0.
         */
        public final void releaseWakeLock(MotionEvent motionEvent, MotionEvent motionEvent2, float velocity, boolean fling) {
            if (LockScreenActivity.this.keepAwakeMode == -1) {
                return;
            }
            float dragDistance = Math.abs(motionEvent.getY(0) - motionEvent2.getY(0));
            if (fling) {
                if (Math.abs(velocity) > 7000.0f) {
                    WakeLock lock = LockScreenActivity.this.wakeLock;
                    if (lock != null && lock.isHeld()) {
                        LockScreenActivity.this.wakeLock.release();
                    }
                }
            } else {
                float alpha = 1.0f - (1.0f / (((float) this.screenHeight) / 3.0f)) * dragDistance;
                if (LockScreenActivity.this.timerButton != null) {
                    LockScreenActivity.this.timerButton.setAlpha(alpha);
                }
                if (dragDistance >= ((float) this.screenHeight) / 3.0f) {
                    WakeLock lock = LockScreenActivity.this.wakeLock;
                    if (lock != null && lock.isHeld()) {
                        LockScreenActivity.this.wakeLock.release();
                        LockScreenActivity.this.keepAwakeMode = 0;
                    }
                }
            }
        }

        /**
         * Closes the screen by a drag past one third of the height or a fast fling. A drag also
         * fades the whole container in step, and onTouchEvent restores it if the finger lifts
         * early. Blocked in mode -1.
         */
        public final void dismiss(MotionEvent motionEvent, MotionEvent motionEvent2, float velocity, boolean fling) {
            if (LockScreenActivity.this.keepAwakeMode == -1) {
                return;
            }
            float dragDistance = Math.abs(motionEvent.getY(0) - motionEvent2.getY(0));
            if (fling) {
                if (!(Math.abs(velocity) > 7000.0f)) {
                    return;
                }
            } else {
                float alpha = 1.0f - (1.0f / (((float) this.screenHeight) / 3.0f)) * dragDistance;
                LockScreenActivity.this.container.setAlpha(alpha);
                if (!(dragDistance >= ((float) this.screenHeight) / 3.0f)) {
                    return;
                }
            }
            LockScreenActivity.this.finish();
        }

        /**
         * Switches to indefinite keep-awake. The mode -1 guard at the top means later scroll
         * events of the same drag do nothing once it has fired.
         */
        public final void keepAwake(MotionEvent motionEvent, MotionEvent motionEvent2, float velocity, boolean fling) {
            if (LockScreenActivity.this.keepAwakeMode == -1) {
                return;
            }
            float dragDistance = Math.abs(motionEvent.getY(0) - motionEvent2.getY(0));
            if (LockScreenActivity.this.timerButton != null) {
                LockScreenActivity.this.timerButton.setAlpha(1.0f - (1.0f / (((float) this.screenHeight) / 3.0f)) * dragDistance);
            }
            if (fling ? Math.abs(velocity) > 7000.0f : dragDistance >= ((float) this.screenHeight) / 3.0f) {
                // Counting is turned on so that releaseKeepAwake's single release drops only this
                // acquire.
                LockScreenActivity.this.wakeLock.setReferenceCounted(true);
                // 86400000 ms is 24 hours, which serves as "until released" for mode -1.
                LockScreenActivity.this.wakeLock.acquire(86400000);
                LockScreenActivity.this.previousKeepAwakeMode = LockScreenActivity.this.keepAwakeMode;
                LockScreenActivity.this.keepAwakeMode = -1;
            }
        }
    }
}
