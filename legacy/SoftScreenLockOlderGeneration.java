// The older generation's lock activity and its helpers, taken unchanged out of SoftScreenLock.java.
// The main version holds them as LockScreenActivity, OverlayView, OverlayEffect and Slot; they are
// outside the build (README).
package com.nordalin.android.app.screenlockapp.screenoffandlock.corejob;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.c.a.a_2$1;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.crashlytics.android.Crashlytics;
import com.nordalin.android.app.FeatureFlags;
import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.commons.helper.SoftLockHelper;
import com.nordalin.android.app.screenlockapp.commons.receiver.DeviceAdminObserver;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.LockChecker;
import com.nordalin.android.app.screenlockapp.screenoffandlock.LockPreferences;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.AIStampAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.ArrowBoxAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.CircleSignalAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.CloseNowAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.DreamAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.FadeOutAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.LinesCrossedAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.ShorterAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.animation.TVStyleAnimation;
import com.nordalin.android.app.screenlockapp.screenoffandlock.icon.ShortcutIconFactory;
import com.nordalin.android.widget.AnimatedIconView;
import com.nordalin.android.widget.AnimatedProgressView;
import com.nordalin.android.libs.utils.DeviceUtils;
import com.nordalin.android.libs.utils.DimensionUtils;
import com.nordalin.android.libs.global.EventBus;
import com.nordalin.android.libs.global.EventLogger;
import com.nordalin.android.libs.global.GlobalStore;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.libs.global.IGDialog;
import com.nordalin.android.libs.global.ScreenOffReceiver;
import com.nordalin.android.screenlockpro.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a lock-screen activity and its helpers: a state record, an abstract frame-by-frame
 * animation with a JSON config, and a SurfaceView that draws that animation and passes start,
 * progress and end events to listeners through a handler. BaseLockActivity reads a LockState, from
 * GlobalStore on a fresh start or rebuilt from the saved bundle, and adds an AnimationView when
 * the state carries an animation. When there is no animation, onResume calls the listener methods
 * itself, in order, with a delay before the end. At the end it builds the soft lock screen, with
 * icons, a swipe hint, fingerprint and system-dialog listeners, or calls
 * IGDeviceAdminReceiver.requestAdmin; gestures fade or close the activity, and onDestroy releases
 * what was acquired.
 */
public final class SoftScreenLock {

    /**
     * Carries what one lock session needs; timeout is passed both as the exit-animation argument
     * of overridePendingTransition and to DimensionUtils.transitionDelay, enabled gates almost all
     * of the activity's work, and smartLock chooses between the soft lock screen and the device
     * admin path in onAnimationEnd.
     */
    public static final class LockState {
        /**
         * Defaults to 0, which overridePendingTransition treats as no exit animation.
         */
        int timeout = 0;
        boolean smartLock;
        boolean enabled;
        /**
         * Null means no AnimationView is created, and onResume then runs the start, progress and
         * end callbacks itself.
         */
        SoftAnimation animation;

        public LockState() {
        }

        /**
         * timeout keeps its default of 0 with this constructor.
         */
        public LockState(@Nullable SoftAnimation animation, boolean enabled, boolean smartLock) {
            this.animation = animation;
            this.enabled = enabled;
            this.smartLock = smartLock;
        }
    }

    /**
     * Subclasses draw the first frame in drawInitial and every later frame in drawNext, both
     * called from AnimationView.onDraw; view is filled in by BaseLockActivity.onPostCreate.
     */
    public static abstract class SoftAnimation {
        public long duration;
        public AnimationView view;

        protected abstract void drawInitial(@NonNull Canvas canvas);

        protected abstract void drawNext(@NonNull Canvas canvas);

        /**
         * Called from the base constructor, so an override runs before the subclass's own field
         * initialisers and must not depend on them.
         */
        protected abstract long computeDuration();

        public SoftAnimation() {
            // Callers can overwrite the computed value afterwards, as the lock activity does by
            // setting 0 on a FadeOutAnimation.
            duration = computeDuration();
        }

        /**
         * Round-trips a choice of animation as JSON with the keys animName, keyName and softAnim.
         */
        public static final class AnimationConfig {
            public String animName;
            public String keyName;
            public boolean softAnim;

            public AnimationConfig(String animName, String keyName, boolean softAnim) {
                this.animName = animName;
                this.keyName = keyName;
                this.softAnim = softAnim;
            }

            public AnimationConfig(@NonNull String json) throws JSONException {
                JSONObject jsonObject = new JSONObject(json);
                // Missing keys fall back to "Random" for both names and to false for softAnim, so
                // an empty object "{}" yields that default config; text that is not a JSON object
                // makes the JSONObject constructor throw JSONException.
                this.animName = jsonObject.optString("animName", "Random");
                this.keyName = jsonObject.optString("keyName", "Random");
                this.softAnim = jsonObject.optBoolean("softAnim", false);
            }

            @NonNull
            public final String toJson() throws JSONException {
                // A null name passed to put removes that key, so reading the JSON back through the
                // other constructor gives "Random" for it.
                return new JSONObject().put("animName", animName).put("keyName", keyName).put("softAnim", softAnim).toString();
            }
        }
    }



    /**
     * Draws the current SoftAnimation on a transparent surface above the window and passes
     * lifecycle events to its listeners; each notify method posts one runnable per listener to the
     * handler instead of calling the listener directly.
     */
    public static final class AnimationView extends SurfaceView {
        /**
         * BaseLockActivity adds itself in onCreate and removes itself in onDestroy; the list is
         * walked on the calling thread, while the callbacks run later on the handler.
         */
        List<AnimationListener> listeners = new ArrayList<>();
        /**
         * Bound to the looper of the thread that constructs the view.
         */
        private Handler handler = new Handler(Looper.myLooper());
        /**
         * False until the first onDraw with an animation, so drawInitial runs once and drawNext
         * from then on.
         */
        private boolean drawn;
        SoftAnimation animation;


        public AnimationView(Context context) {
            super(context);
            // setZOrderOnTop puts the surface above the window, and the transparent pixel format
            // with a zero background lets the layers beneath show wherever the animation draws
            // nothing.
            this.setZOrderOnTop(true);
            this.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            this.setBackgroundColor(0);
            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        /**
         * Each listener gets its own posted runnable, so callbacks arrive in list order on later
         * turns of the handler's queue, after notifyStart has returned.
         */
        public final void notifyStart() {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final AnimationView.AnimationListener listener = (AnimationView.AnimationListener) iterator.next();
                Runnable r = new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onAnimationStart();
                        }
                        return;
                    }
                };
                handler.post(r);
            }
        }

        /**
         * event is passed on unchanged; BaseLockActivity.onProgress hides the system bars on 0,
         * dims the screen on 1 and ignores other values.
         */
        public final void notifyProgress(final int event) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final AnimationView.AnimationListener listener = (AnimationView.AnimationListener) iterator.next();
                Runnable r = new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onProgress(event);
                        }
                    }
                };
                handler.post(r);
            }
        }

        /**
         * Posted like the other notifications, so an end queued after a start on the same handler
         * runs after it.
         */
        public final void notifyStop() {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final AnimationView.AnimationListener listener = (AnimationView.AnimationListener) iterator.next();
                Runnable r = new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                };
                handler.post(r);
            }
        }

        /**
         * Drops references when the view is finalized; BaseLockActivity.onDestroy calls
         * System.runFinalization after releasing its own references.
         */
        protected final void finalize() throws Throwable {
            listeners = null;
            handler = null;
            animation = null;
            super.finalize();
        }

        /**
         * With no animation the whole canvas is filled with opaque black; otherwise the drawn flag
         * chooses between the initial frame and the later frames.
         */
        protected final void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            if (animation == null) {
                canvas.drawColor(0xff000000);
            } else if (drawn) {
                animation.drawNext(canvas);
            } else {
                animation.drawInitial(canvas);
                drawn = true;
            }
        }


        /**
         * Implemented by BaseLockActivity; start, progress and end reach it through the view's
         * handler.
         */
        public interface AnimationListener {
            void onAnimationStart();

            void onAnimationEnd();

            void onProgress(int event);
        }
    }

    /**
     * Full-screen lock activity whose subclass only decides, through useSoftLock, whether a
     * restored instance gets a zero-length fade animation; most behaviour depends on
     * lockState.enabled and lockState.smartLock.
     */
    public abstract static class BaseLockActivity extends Activity implements View.OnSystemUiVisibilityChangeListener, SoftLockHelper.SoftLockListener, DeviceAdminObserver.DeviceAdminListener, AnimationView.AnimationListener, EventBus.EventListener {
        /**
         * Null after onDestroy, and onCreate finishes at once when no state can be read.
         */
        private LockState lockState;
        FrameLayout rootLayout;
        private AnimationView animView;
        private GestureDetector gestureDetector;
        private ScreenOffReceiver screenReceiver;
        private PowerManager powerManager;
        /**
         * Created only when WAKE_LOCK is granted; it is not reference counted, so one release
         * undoes any number of acquires.
         */
        PowerManager.WakeLock wakeLock;
        private SoftLockHelper softLockHelper;
        private FrameLayout.LayoutParams layoutParams;
        /**
         * Set by the system-dialog callback the first time it acts, so its broadcast and delayed
         * finish happen only once.
         */
        boolean screenLocked;
        private BaseLockActivity lockContext;

        private Handler handler;
        private long lastTouchTime;
        private android.support.v4.f.b_2 mCancellationSignal;

        /**
         * Becomes true once onAnimationEnd matched an icon or progress mode; after that, fling and
         * scroll gestures can close the activity.
         */
        boolean overlayShown;
        /**
         * Holds the root layout's overlay while the swipe hint is shown; onDown clears it and sets
         * it back to null.
         */
        ViewOverlay overlay;
        private long lastBrightnessTime;
        /**
         * True after DeviceUtils.holdSettings succeeded; the system-dialog callback releases and
         * resets it, and onDestroy releases it if it is still set.
         */
        boolean settingsLockHeld;

        @Override
        public final void adjustBrightness(float paramFloat) {
            // Values from 0.2 to 0.5 pass through unchanged; anything above 0.5 becomes -1, which
            // the window treats as no brightness override, and anything below 0.2, NaN included,
            // becomes 0.2. For example 0.8 gives -1, 0.1 gives 0.2 and 0.35 stays 0.35.
            if (!(paramFloat >= 0.2f) || !(paramFloat <= 0.5f)) {
                if (paramFloat > 0.5f) {
                    paramFloat = -1.0f;
                } else {
                    paramFloat = 0.2f;
                }
            }
            applyBrightness(paramFloat);
        }

        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent) {
            // Every touch hides the system bars again and feeds the gesture detector; on ACTION_UP
            // (1) the root layout becomes fully opaque, which undoes a partial fade from onScroll
            // that did not reach zero. gestureDetector exists only for enabled locks, so a touch
            // on a disabled lock ends in the NullPointerException catch and still counts as
            // handled.
            try {
                hideSystemUi();
                this.gestureDetector.onTouchEvent(paramMotionEvent);
                if (paramMotionEvent.getActionMasked() == 1 && !this.isFinishing()) {
                    rootLayout.setAlpha(1.0f);
                }
            } catch (NullPointerException localNullPointerException) {
                return true;
            }
            return true;
        }

        /**
         * Chooses flags by API level: below 16 only hide navigation, 16 to 18 add the fullscreen
         * and layout flags, 19 and up add SYSTEM_UI_FLAG_IMMERSIVE, and FLAG_NOT_TOUCH_MODAL is
         * added in every case. Registering the listener lets onSystemUiVisibilityChange hide the
         * bars again when they come back.
         */
        final void hideSystemUi() {
            final View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT < 16) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            decorView.setOnSystemUiVisibilityChangeListener(this);
            this.lastTouchTime = System.currentTimeMillis();
        }


        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Acts only when the FULLSCREEN bit is clear; the hideSystemUi call sets that bit, so
            // the change it causes does not start another hide.
            if ((View.SYSTEM_UI_FLAG_FULLSCREEN & visibility) == 0) {
                this.hideSystemUi();
            }
        }

        @Override
        public final void onProgress(int event) {
            // Ignored when locking is disabled; callbacks that the view posted and that run after
            // onDestroy nulled lockState end in the catch below.
            try {
                if (!lockState.enabled) {
                    return;
                }
                switch (event) {
                    case 0: {
                        this.hideSystemUi();
                        break;
                    }
                    case 1: {
                        // From Lollipop the brightness goes fully down to 0; older releases get
                        // 0.1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            applyBrightness(0.0f);
                        } else {
                            applyBrightness(0.1f);
                        }
                        break;
                    }
                }
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }

        private void applyBrightness(float paramFloat) {
            Window localWindow = getWindow();
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            // Also marks the window to show over the keyguard, through setShowWhenLocked from API
            // 27 and through the window flag before that; setAttributes is what applies the
            // changed parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            } else {
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            }
            localLayoutParams.screenBrightness = paramFloat;
            localWindow.setAttributes(localLayoutParams);
            this.lastBrightnessTime = System.currentTimeMillis();
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.lockContext = this;
            this.handler = new Handler(Looper.myLooper());
            // On a restart from a saved bundle only the two saved flags come back, not the
            // animation or the timeout. When useSoftLock is true, a FadeOutAnimation with duration
            // 0 is set so an AnimationView is still created; otherwise the animation stays null
            // and onResume runs the callbacks itself.
            if (savedInstanceState != null) {
                this.lockState = new LockState();
                this.lockState.enabled = savedInstanceState.getBoolean("8e7176d77566b4770bbd63d585d45fc5");
                this.lockState.smartLock = savedInstanceState.getBoolean("412901ab3878144d5d59056c8e24ecd2");
                if (useSoftLock()) {
                    SoftAnimation animation = new FadeOutAnimation();
                    animation.duration = 0L;
                    this.lockState.animation = animation;
                } else {
                    this.lockState.timeout = 0;
                }
            } else {
                // On a fresh start the state is read from GlobalStore; a null result reaches the
                // finish below.
                this.lockState = GlobalStore.read("eba0a90f51ce64f3c5bdf405b1af1653", LockState.class);
            }
            // With no state nothing else can run, so the activity closes before any layout is set;
            // onDestroy checks for this null state.
            if (lockState == null) {
                this.finish();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            this.setContentView(R.layout.screenoffandlock_aol_view);
            this.rootLayout = (FrameLayout) this.findViewById(R.id.aol_view);
            // Shared by the AnimationView here and the LinearLayout added in onAnimationEnd, both
            // centred in the root frame.
            this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            if (this.lockState.animation != null) {
                this.animView = new AnimationView(this);
                this.animView.listeners.add(this);
                rootLayout.addView(this.animView, this.layoutParams);
            }

            // Only enabled locks get gestures, the device admin and event bus listeners, the wake
            // lock, the fullscreen flags and the counter update.
            if (this.lockState.enabled) {
                this.gestureDetector = new GestureDetector(this, new GestureHandler());
                DeviceAdminObserver.get(getApplicationContext()).addListener(this);
                EventBus.register(this);
                if (IGAppPermission.isGranted(this.getApplicationContext(), Manifest.permission.WAKE_LOCK)) {
                    this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
                    // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while held; it is
                    // acquired only with a five-minute timeout, in onAnimationStart and in the
                    // system-dialog callback.
                    this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "screenoffandlock:wake_lock");
                    this.wakeLock.setReferenceCounted(false);
                }
                if (DeviceUtils.shouldShowFullscreen(this)) {
                    this.hideSystemUi();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    } else {
                        setShowWhenLocked(true);
                    }
                }

                // counts how often the lock screen has been shown
                BaseLockActivity activity = lockContext;
                // Read, add one, write back with apply(); a missing key starts from 0, and every
                // enabled onCreate counts, recreations after a configuration change included.
                LockPreferences.get(activity).edit()
                        .putLong("bbb9308872d8c2123bb61aaa57e5b311",
                                LockPreferences.get(activity).getLong("bbb9308872d8c2123bb61aaa57e5b311", 0L) + 1L)
                        .apply();
            }
        }

        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);

            // Below API 26 the requested orientation is fixed to the one currently in the
            // configuration, so the lock screen keeps that orientation while shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Links the animation and the view both ways and turns drawing on, which SurfaceView
            // has off by default; animView was created in onCreate under the same condition, so it
            // is not null here.
            if (lockState.animation != null) {
                final AnimationView view = this.animView;
                if (lockState.animation != null) {
                    lockState.animation.view = view;
                    view.animation = lockState.animation;
                }
                view.setWillNotDraw(false);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            overridePendingTransition(0, lockState.timeout);
            // With no animation, nothing else calls the listener methods, so they run here in
            // order: start and hide the bars now, then dim and end after the delay that
            // transitionDelay derives from timeout. Every resume repeats this sequence.
            if (lockState.animation == null) {
                this.onAnimationStart();
                this.onProgress(0);
                Runnable r = new Runnable() {
                    public final void run() {
                        onProgress(1);
                        onAnimationEnd();
                    }
                };
                this.handler.postDelayed(r, DimensionUtils.transitionDelay(this, lockState.timeout));
            }
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Clears transition animations when the activity leaves the foreground.
            overridePendingTransition(0, 0);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 19799 is handled. RESULT_OK sends the same local broadcast as the
            // fingerprint and system-dialog paths; any other result starts a new lock session
            // through Job.start with a zero-length fade and the same two flags. In both cases this
            // instance finishes.
            if (requestCode == 19799) {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("5d990675425e2934c6ff41414cb7071a");
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
                } else {
                    FadeOutAnimation animation = new FadeOutAnimation();
                    animation.duration = 0L;
                    LockState lockState = new LockState(animation, this.lockState.enabled, this.lockState.smartLock);
                    Job.start(getApplicationContext(), lockState);
                }
                finish();
            }
        }

        @Override
        public final void onEvent(@NonNull EventBus.EventMessage event) {
            // Only this one event name is handled: another fixed event is posted, then the
            // activity finishes; other events are ignored.
            if (event.name.equals("aae87dd5e9b8bcfddff6460b81d1bdef")) {
                EventBus.post(new EventBus.EventMessage("28267c677f30513b8393af9135c3b232"));
                finish();
            }
        }

        @Override
        public final void onLockShown() {
        }

        /**
         * Down time of the gesture last seen by onScroll; it starts at -1, so the first scroll
         * event never matches it.
         */
        private long lastEventTime = -1;

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only these two flags survive recreation; onCreate rebuilds the rest of the state
            // from them.
            outState.putBoolean("8e7176d77566b4770bbd63d585d45fc5", lockState.enabled);
            outState.putBoolean("412901ab3878144d5d59056c8e24ecd2", lockState.smartLock);
        }

        @Override
        protected void onDestroy() {
            // Listeners that onCreate registers only for enabled locks are removed only in that
            // case, and lockState is null when onCreate finished early.
            if (lockState != null) {
                if (this.lockState.enabled) {
                    DeviceAdminObserver.get(getApplicationContext()).removeListener(this);
                    if (settingsLockHeld) {
                        DeviceUtils.releaseSettings();
                    }
                }
            }
            if (mCancellationSignal != null) {
                mCancellationSignal.a();
                mCancellationSignal = null;
            }
            // The system-dialog receiver was registered on the application context in
            // onAnimationEnd, which outlives this activity, so it is unregistered through that
            // same context.
            if (this.screenReceiver != null) {
                if (this.screenReceiver.receiver != null) {
                    this.screenReceiver.context.getApplicationContext().unregisterReceiver(this.screenReceiver.receiver);
                }
                this.screenReceiver = null;
            }
            if (this.softLockHelper != null) {
                this.softLockHelper.stop();
                this.softLockHelper = null;
            }
            // The wake lock may already have been released in onAnimationEnd or have timed out, so
            // release is called only while it is held.
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            this.wakeLock = null;
            this.powerManager = null;
            EventBus.unregister(this);
            EventLogger.logEnd("4f45d0846614641150ce1324787a8f34");
            // After this, callbacks still queued on the view's handler find a null lockState and
            // end in the NullPointerException catches of onProgress, onAnimationStart and
            // onAnimationEnd.
            this.lockContext = null;
            this.lockState = null;
            this.gestureDetector = null;
            this.handler = null;
            if (this.animView != null) {
                this.animView.listeners.remove(this);
                this.animView = null;
            }
            super.onDestroy();
            try {
                // Runs pending finalizers, which can include AnimationView.finalize dropping that
                // view's listener list, handler and animation.
                System.runFinalization();
            } catch (Exception ignored) {
            }

        }

        /**
         * Read only when onCreate restores from a saved bundle.
         */
        protected abstract boolean useSoftLock();

        /**
         * Empty, so the back key does not close the lock screen.
         */
        @Override
        public void onBackPressed() {
        }

        @Override
        public final void onDismiss() {
            if (mCancellationSignal != null) {
                mCancellationSignal.a();
                mCancellationSignal = null;
            }
            // Part of SoftLockHelper.SoftLockListener, set up in onAnimationEnd; finish is delayed
            // by 1000 ms on the activity handler.
            Runnable r = new Runnable() {
                public final void run() {
                    finish();
                }
            };
            this.handler.postDelayed(r, 1000L);
        }


        @Override
        public final void onAnimationStart() {
            try {
                // When smartLock is on and WRITE_SETTINGS is granted, the wake lock is taken for
                // 1000 * 60 * 5 = 300000 ms, and settingsLockHeld records whether
                // DeviceUtils.holdSettings succeeded, so only a successful hold is released later.
                // The start event is posted for every enabled lock.
                if (lockState.enabled) {
                    if (this.lockState.smartLock && IGAppPermission.isGranted(this.getApplicationContext(), Manifest.permission.WRITE_SETTINGS)) {
                        if (wakeLock != null) {
                            this.wakeLock.acquire(1000 * 60 * 5);
                        }
                        if (DeviceUtils.holdSettings(getApplicationContext())) {
                            settingsLockHeld = true;
                        }
                    }
                    EventBus.post(new EventBus.EventMessage("1365fd038194b6106c73f5095c26061e"));
                }
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }


        /**
         * Attached to the CLOSE_SYSTEM_DIALOGS receiver in onAnimationEnd and active only on
         * Lollipop and later. The screenLocked guard makes it act once: it acquires the wake lock
         * if not held, gives back a settings hold, sends the local broadcast and finishes 250 ms
         * later.
         */
        private ScreenOffReceiver.ScreenOffCallback screenOffCallback = new ScreenOffReceiver.ScreenOffCallback() {

            public final void onSystemDialogsClosed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!screenLocked) {
                        screenLocked = true;
                        if (wakeLock != null && !wakeLock.isHeld()) {
                            wakeLock.acquire(1000 * 60 * 5);
                        }
                        if (BaseLockActivity.this.settingsLockHeld) {
                            DeviceUtils.releaseSettings();
                            BaseLockActivity.this.settingsLockHeld = false;
                        }
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("5d990675425e2934c6ff41414cb7071a"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 250L);
                    }
                }
            }

        };


        @Override
        public final void onAnimationEnd() {
            try {
                // Three paths: with smartLock, the wake lock taken at start is released and the
                // soft lock screen is built; without smartLock, requestAdmin is scheduled when
                // device admin is active; with locking disabled the activity finishes after 500
                // ms. The end event is posted for every enabled lock.
                if (lockState.enabled) {
                    if (this.lockState.smartLock) {
                        if (this.wakeLock != null && this.wakeLock.isHeld()) {
                            this.wakeLock.release();
                        }
                        // Fingerprint listening needs USE_FINGERPRINT, API 23, detected hardware
                        // and at least one enrolled fingerprint; the callback passed to
                        // FingerprintManager.authenticate sends the same local broadcast as the
                        // system-dialog path and finishes.
                        if (IGAppPermission.isGranted(this.getApplicationContext(), Manifest.permission.USE_FINGERPRINT)) {
                            // The helper receives the activity through a WeakReference, and the
                            // callback reads the same reference when it runs.
                            WeakReference ref = new WeakReference<Context>(this.lockContext);
                            android.support.v4.c.a.a_2 fingerprintUnlockHelper = new android.support.v4.c.a.a_2((Context) (ref).get());
                            final WeakReference ref2 = ref;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                final FingerprintManager manager = android.support.v4.c.a.a_2.a(fingerprintUnlockHelper.a);
                                if (manager != null && manager.isHardwareDetected()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        final FingerprintManager manager2 = android.support.v4.c.a.a_2.a(fingerprintUnlockHelper.a);
                                        if (manager2 != null && manager2.hasEnrolledFingerprints()) {
                                            mCancellationSignal = new android.support.v4.f.b_2();
                                            mCancellationSignal.b();
                                            android.support.v4.c.a.a_2.a_3 callback = new android.support.v4.c.a.a_2.a_3() {
                                                public final void a(android.support.v4.c.a.a_2.b_2 result) {
                                                    super.a(result);
                                                    LocalBroadcastManager.getInstance((Context) ref2.get()).sendBroadcast(new Intent("5d990675425e2934c6ff41414cb7071a"));
                                                    finish();
                                                }
                                            };
                                            // The same object is kept in mCancellationSignal,
                                            // which onDismiss and onDestroy operate on and then
                                            // set to null.
                                            android.support.v4.f.b_2 cancellation = mCancellationSignal;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                FingerprintManager manager3 = android.support.v4.c.a.a_2.a(fingerprintUnlockHelper.a);
                                                if (manager3 != null) {
                                                    // Passes a null crypto object, flags 0 and a null
                                                    // handler.
                                                    manager3.authenticate(null, cancellation != null ? (CancellationSignal) cancellation.c() : null,
                                                            0, new a_2$1(callback), null);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // The callback is attached before the receiver is registered, so a
                        // broadcast that arrives right away finds it set.
                        this.screenReceiver = new ScreenOffReceiver(this.getApplicationContext());
                        screenReceiver.callback = this.screenOffCallback;
                        screenReceiver.receiver = screenReceiver.new CloseDialogsReceiver();
                        screenReceiver.context.getApplicationContext()
                                .registerReceiver(screenReceiver.receiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

                        BaseLockActivity activity = this.lockContext;
                        // The soft lock screen is built when the icon or progress mode is on; from
                        // API 17 the animation view is replaced by a black background and a
                        // vertical layout.
                        if (LockChecker.LockModeChecker.isIconMode(activity) || LockChecker.LockModeChecker.isProgressMode(activity)
                                || LockChecker.LockModeChecker.isIconMode(activity)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                this.rootLayout.setBackgroundColor(0xff000000);
                                this.rootLayout.removeView(this.animView);
                                // SoftLockHelper is started at most once per activity, only from
                                // Lollipop and only when DimensionUtils.isFeatureEnabled(5, ...)
                                // returns true; its onDismiss call finishes the activity a second
                                // later.
                                if (this.softLockHelper == null) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    if (DimensionUtils.isFeatureEnabled(5, activity)) {
                                        softLockHelper = new SoftLockHelper(this.lockContext, handler);
                                        softLockHelper.listener = this;
                                        softLockHelper.start();
                                    }
                                LinearLayout layout = new LinearLayout(this.rootLayout.getContext());
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                                this.rootLayout.addView(layout, this.layoutParams);
                                // 32 dp of padding surrounds the icon and is doubled at the sides
                                // of the progress view; the icon row is 256 dp tall and the
                                // progress row 128 dp.
                                int iconPadding = DimensionUtils.dpToPx(this.rootLayout.getContext(), 32);
                                // One 250 ms fade-in instance is shared by both views.
                                Animation iconAnimation = new AlphaAnimation(0.0f, 1.0f);
                                iconAnimation.setDuration(250L);
                                if (LockChecker.LockModeChecker.isIconMode(this.lockContext)) {
                                    AnimatedIconView iconView = new AnimatedIconView(layout.getContext(), '\0');
                                    iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                                    iconView.setAnimation(iconAnimation);
                                    layout.addView(iconView, ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(this.rootLayout.getContext(), 256));
                                }
                                // The progress view also needs FeatureFlags.isEnabled.
                                if (FeatureFlags.isEnabled()) {
                                    if (LockChecker.LockModeChecker.isProgressMode(activity)) {
                                        AnimatedProgressView progressView = new AnimatedProgressView(layout.getContext(), '\0');
                                        progressView.setPadding(iconPadding * 2, iconPadding, iconPadding * 2, iconPadding);
                                        progressView.setAnimation(iconAnimation);
                                        layout.addView(progressView, ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(this.rootLayout.getContext(), 128));
                                    }
                                }
                                // the swipe-up hint is shown only once
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    // The hint needs ViewOverlay from API 18. The preference is
                                    // written as soon as the hint is added, so it appears only on
                                    // the first soft lock screen even if never touched, and the
                                    // overlay null check stops repeat calls within one activity
                                    // from adding it twice.
                                    SharedPreferences prefs = LockPreferences.get(activity);
                                    if (!prefs.getBoolean("c313f99053c5fc6f66b2bf37397fbbd9", false)) {
                                        if (overlay == null) {
                                            overlay = rootLayout.getOverlay();
                                            SwipeUpHintView hintView = new SwipeUpHintView(this, rootLayout.getContext());
                                            overlay.add(hintView);
                                            prefs.edit().putBoolean("c313f99053c5fc6f66b2bf37397fbbd9", true).apply();
                                        }
                                    }
                                }
                            }
                            // Set whenever a mode matched, even below API 17 where no layout was
                            // built, which turns on the fling and scroll exits.
                            overlayShown = true;
                        }

                    } else if (IGDeviceAdminReceiver.isAdminActive(this.getApplicationContext())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Runnable r = new Runnable() {
                                public final void run() {
                                    IGDeviceAdminReceiver.requestAdmin(getApplicationContext());
                                }
                            };
                            this.handler.postDelayed(r, 350L);
                        } else {
                            Runnable r = new Runnable() {
                                public final void run() {
                                    IGDeviceAdminReceiver.requestAdmin(getApplicationContext());
                                }
                            };
                            this.handler.postDelayed(r, 550L);
                        }
                    }
                    EventBus.post(new EventBus.EventMessage("3deea23aca4e1bfcfd4ba62c1404a2d2"));
                } else {
                    // With locking disabled the activity shows only its transition and leaves
                    // after 500 ms.
                    Runnable r = new Runnable() {
                        public final void run() {
                            finish();
                        }
                    };
                    this.handler.postDelayed(r, 500L);
                }
            } catch (NullPointerException e) {
                // Logged rather than rethrown; it covers callbacks that run after onDestroy nulled
                // the fields.
                Crashlytics.logException(e);
            }
        }

        /**
         * Created in onCreate for enabled locks only; its gestures hide the system bars again on
         * double tap and down.
         */
        final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
            private GestureHandler() {
            }

            public final boolean onDoubleTap(MotionEvent paramMotionEvent) {
                hideSystemUi();
                return true;
            }

            /**
             * The first touch of each gesture removes the swipe hint from the overlay; ViewOverlay
             * needs API 18, and an exception while clearing it is dropped.
             */
            public final boolean onDown(MotionEvent paramMotionEvent) {
                hideSystemUi();
                if (overlayShown) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        try {
                            if (overlay != null) {
                                overlay.clear();
                                overlay = null;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                return true;
            }

            public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
                // Once the soft lock screen is active, only an upward fling faster than 5500
                // pixels per second closes the activity; slower or downward flings are still
                // consumed. For example velocityY = -6000 finishes, -4000 does not.
                if (overlayShown) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(" velocityX=").append(paramFloat1).append(" velocityY=").append(paramFloat2);
                    if (paramFloat2 < -5500.0f) {
                        finish();
                    }
                    return true;
                }
                return super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
            }

            // scrolling within one gesture fades the lock view; fully faded closes it
            public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
                // distanceY is positive when the finger moves up. The first scroll event of a
                // gesture only records its down time; later ones change alpha by 0.002 per pixel,
                // lowering it when moving up and raising it when moving down, clamped to 0..1. For
                // example alpha 1.0 with distanceY 100 gives 1.0 - 0.2 = 0.8; reaching exactly 0
                // finishes, and lifting the finger restores full alpha in onTouchEvent.
                if (overlayShown) {
                    if (paramMotionEvent1.getEventTime() != lastEventTime) {
                        lastEventTime = paramMotionEvent1.getEventTime();
                    } else {
                        float velocity = Math.abs(paramFloat2) * 0.002f;
                        float currentAlpha = rootLayout.getAlpha();
                        if (paramFloat2 >= 0.0f) {
                            currentAlpha = currentAlpha - velocity;
                        } else {
                            currentAlpha = currentAlpha + velocity;
                        }
                        currentAlpha = currentAlpha < 0.0f ? 0.0f : (currentAlpha > 1.0f ? 1.0f : currentAlpha);

                        rootLayout.setAlpha(currentAlpha);
                        if (currentAlpha == 0.0f) {
                            finish();
                            return true;
                        }
                    }
                    return true;
                }
                return super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
            }

        }
    }
}
