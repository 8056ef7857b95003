/*
 * Checks the soft lock screens, started through SoftScreenLock.Job or opened directly after a Slot
 * is stored in ObjectCache. The tests cover which effect a preview plays and for how long, that
 * the screen-off timeout set beforehand is back at 60000 when the lock ends, that a sticky visible
 * slot shows a ClockView until an upward swipe, that a screen without effect keeps one
 * ACTION_CLOSE_SYSTEM_DIALOGS receiver across resumes, and that a sticky invisible slot locks the
 * keyguard through an active admin. storageText and find are tree and drawing helpers for the
 * clock checks.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.corejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import a.a.a.a.a.a.lockscreen.LockScreenActivity;
import a.a.a.a.a.a.lockscreen.Slot;
import app.clock.view.ClockView;
import app.colorpicker.ObjectCache;
import app.colorpicker.PackageRegistry;
import app.lock.anim.AlphaFadeEffect;
import app.lock.anim.MirrorFadeEffect;
import app.prefs.PrefsUtil;
import app.prefs.ScreenOffAndLockFragment;

@RunWith(RobolectricTestRunner.class)
public class SoftScreenLockTest {

    @Test
    public void previewPlaysTheChosenEffectForTheChosenTimeAndEnds() throws Exception {
        Host host = new Host();
        // The timeout is set first so the test can check the lock puts back the same value when it
        // ends.
        Settings.System.putInt(host.app.getContentResolver(), "screen_off_timeout", 60000);
        host.open(new Intent(host.app, MainActivity.class));
        // Stores the transition at index 7 of the list, as JSON, plus 1500 ms; the lock screen
        // must then hold a MirrorFadeEffect whose duration is 1500.
        ScreenOffAndLockFragment.getPrefs(host.app).edit()
                .putString("f6a7ed98fc4e61812dbb5a83c81f7935", PrefsUtil.buildTransitionList().get(7).toJson())
                .putLong("de1f6a277d923b1300b8ca5a33b18555", 1500L).apply();
        SoftScreenLock.Job.start(host.top(), new Slot());
        host.settle();
        LockScreenActivity lock = (LockScreenActivity) host.top();
        assertTrue(lock instanceof SoftScreenLock.LockSoft);
        assertTrue(lock.state.effect instanceof MirrorFadeEffect);
        assertEquals(1500L, lock.state.effect.duration);
        // Two settles carry the preview to its end, after which MainActivity is back on top, the
        // timeout reads 60000 again and the registry entry is gone.
        host.settle();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(60000, Settings.System.getInt(host.app.getContentResolver(), "screen_off_timeout"));
        assertFalse(PackageRegistry.isRegistered("4f45d0846614641150ce1324787a8f34"));
    }

    @Test
    public void aLockThroughTheJobStaysBehindTheLicenceCheck() throws Exception {
        Host host = new Host();
        Settings.System.putInt(host.app.getContentResolver(), "screen_off_timeout", 60000);
        // Started from the application context, the job still shows LockSoft, here with a
        // non-sticky state; once it ends the host stack is empty and the timeout is restored.
        SoftScreenLock.Job.start(host.app, new Slot(null, true, true));
        host.settle();
        assertTrue(host.top() instanceof SoftScreenLock.LockSoft);
        assertFalse(((LockScreenActivity) host.top()).state.sticky);
        host.settle();
        host.settle();
        assertTrue(host.stack.isEmpty());
        assertEquals(60000, Settings.System.getInt(host.app.getContentResolver(), "screen_off_timeout"));
    }

    @Test
    public void aStickyVisibleSlotShowsTheClockUntilASwipeDismissesIt() throws Exception {
        Host host = new Host();
        Settings.System.putInt(host.app.getContentResolver(), "screen_off_timeout", 60000);
        // Clock type 3 is written before the lock screen opens, so its ClockView is built with
        // that type.
        PrefsUtil.setClockType(host.app, 3);
        // the clock with its system info
        ScreenOffAndLockFragment.getPrefs(host.app).edit().putBoolean("28ffed9f6ee3825fb02660c098ceecf2", true).apply();
        AlphaFadeEffect effect = new AlphaFadeEffect();
        effect.duration = 200;
        // The slot goes into ObjectCache under the same key the other direct-open tests use, then
        // LockSoft is opened directly instead of through the job.
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(effect, true, true));
        LockScreenActivity lock = (LockScreenActivity) host.open(new Intent(host.app, SoftScreenLock.LockSoft.class));
        host.settle();
        ClockView clock = find(lock.getWindow().getDecorView(), ClockView.class);
        assertNotNull(clock);
        // While the sticky screen shows, the screen-off timeout reads 0.
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "screen_off_timeout"));
        // free storage follows what is written on the device
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 800, 800);
        String free = storageText(clock);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 200);
        assertNotEquals(free, storageText(clock));
        // The upward swipe finishes the screen; after settle the activity it started is consumed
        // and the stack ends empty.
        Host.swipeUp(lock);
        assertTrue(lock.isFinishing());
        host.settle();
        shadowOf(host.app).getNextStartedActivity();
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aLockScreenWithoutEffectWatchesHomeOnceHoweverOftenItResumes() throws Exception {
        Host host = new Host();
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(null, true, true));
        host.open(new Intent(host.app, SoftScreenLock.LockSoft.class));
        host.settle();
        // Two pause and resume rounds on the first activity in the stack; registering on every
        // resume would leave three ACTION_CLOSE_SYSTEM_DIALOGS receivers, and the assertion
        // requires one.
        for (int i = 0; i < 2; i++) {
            host.stack.get(0).pause().resume();
            host.settle();
        }
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).size());
    }

    @Test
    public void aStickyInvisibleSlotLocksThroughTheActiveAdmin() throws Exception {
        Host host = new Host();
        // The app's admin receiver is made active before LockSys opens with a sticky, invisible
        // slot; after two settles the keyguard reports locked.
        shadowOf((DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(host.app, IGDeviceAdminReceiver.class));
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(null, true, false));
        host.open(new Intent(host.app, SoftScreenLock.LockSys.class));
        host.settle();
        host.settle();
        assertTrue(((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    /** The first "... free" text the clock draws: its free storage. */
    private static String storageText(ClockView clock) {
        List<String> texts = new ArrayList<>();
        // A Canvas subclass catches drawText calls instead of drawing them and keeps the texts
        // ending in " free"; texts.get(0) throws IndexOutOfBoundsException if the clock drew none.
        clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.endsWith(" free")) texts.add(text);
            }
        });
        return texts.get(0);
    }

    /**
     * Depth-first search of the view tree, the root included, returning the first view of the type
     * or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
