package com.nordalin.android.app.screenlockapp.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.colorpicker.ColorBus;
import app.colorpicker.ObjectCache;
import app.colorpicker.PackageRegistry;
import app.common.AppUtils;
import app.config.RemoteConfigService;
import app.lock.receiver.ScreenLockReceiver;
import app.lock.receiver.ScreenStateReceiver;
import app.service.RestartAlarmService;
import app.util2.ScreenUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part around the app under Robolectric: it creates the app's services and hands their
 * binders to bindService, gives the device its sensors, delivers started services and activities, keeps the activity stack
 * through each activity's lifecycle and draws the top screen's frames.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /** The activities, bottom first: the top one is resumed, those under it are stopped. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<String, Service> services = new HashMap<>();
    public Bitmap frame;
    /** The activities asked of other apps and the system. */
    public final List<Intent> elsewhere = new ArrayList<>();

    public Host() throws Exception {
        // a new process: the app's process-wide state starts afresh
        ColorBus.instance = null;
        ObjectCache.instance = null;
        PackageRegistry.instance = null;
        ScreenLockReceiver.instance = null;
        ScreenStateReceiver.instance = null;
        ScreenUtils.contentResolver = null;
        AppUtils.screenOn = true;
        AppUtils.keyguardLocked = false;
        RestartAlarmService.restartEnabled = true;
        RemoteConfigService.values.clear();
        // the normal permissions of the manifest, granted at install
        shadowOf(app).grantPermissions("android.permission.WAKE_LOCK", "android.permission.VIBRATE",
                "android.permission.USE_FINGERPRINT", "android.permission.RECEIVE_BOOT_COMPLETED");
        // the device's sensors
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setMaximumRange(type == Sensor.TYPE_ACCELEROMETER ? 40f : 5f);
            shadowOf(sensors).addSensor(sensor);
        }
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), service.onBind(intent));
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Opens the activity on top: the one under it pauses, and stops once the new one shows. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (under != null) under.pause();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        if (under != null) under.stop();
        stack.add(opened);
        return opened.get();
    }

    /** Destroys the finished activities; when the top one goes, the one now on top resumes. */
    private void dropFinished() {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                if (controller == top) controller.pause().stop();
                controller.destroy();
                stack.remove(controller);
            }
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1) != top) stack.get(stack.size() - 1).restart().resume();
    }

    /**
     * Runs a second of frames (the top screen and a shown dialog drawn each 16 ms, as the renderer
     * would), then
     * starts the services and activities asked for and destroys finished ones.
     */
    public void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (!stack.isEmpty()) {
                draw(top().getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                draw(dialog.getWindow().getDecorView());
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(next.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(next, 0, 1);
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                elsewhere.add(next);
            }
        }
        dropFinished();
    }

    /** A one-finger swipe up over most of the screen's height. */
    public static void swipeUp(Activity activity) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 450, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 350, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 160, 100, 0));
    }

    private void draw(View window) {
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
        }
    }

    /**
     * Clicks the view with this text or id name under root (else with this description): its row when it is in a list, else it
     * or its nearest clickable parent.
     */
    public static void tap(View root, String target) {
        View view = find(root, target);
        // a row of a list is picked through its list
        for (View row = view; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        clickable(view, target).performClick();
    }

    /** The view itself or its nearest clickable parent. */
    public static View clickable(View view, String target) {
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new IllegalArgumentException("nothing to tap: " + target);
        return view;
    }

    /** The view with this text or id name under view; only when none has it, the view with this description. */
    public static View find(View view, String target) {
        View found = find(view, target, false);
        return found != null ? found : find(view, target, true);
    }

    private static View find(View view, String target, boolean byDescription) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (byDescription) {
            if (target.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) return view;
        } else {
            if (view.getId() != View.NO_ID && view.getResources() != null) {
                try {
                    if (view.getResources().getResourceEntryName(view.getId()).equals(target)) return view;
                } catch (RuntimeException ignored) {
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(target)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target, byDescription);
                if (found != null) return found;
            }
        }
        return null;
    }

}
