package com.nordalin.android.app.screenlockapp.screenoffandlock.corejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Settings.System.putInt(host.app.getContentResolver(), "screen_off_timeout", 60000);
        host.open(new Intent(host.app, MainActivity.class));
        ScreenOffAndLockFragment.getPrefs(host.app).edit()
                .putString("f6a7ed98fc4e61812dbb5a83c81f7935", PrefsUtil.buildTransitionList().get(7).toJson())
                .putLong("de1f6a277d923b1300b8ca5a33b18555", 1500L).apply();
        SoftScreenLock.Job.start(host.top(), new Slot());
        host.settle();
        LockScreenActivity lock = (LockScreenActivity) host.top();
        assertTrue(lock instanceof SoftScreenLock.LockSoft);
        assertTrue(lock.state.effect instanceof MirrorFadeEffect);
        assertEquals(1500L, lock.state.effect.duration);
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
        PrefsUtil.setStoredIndex(host.app, 3);
        AlphaFadeEffect effect = new AlphaFadeEffect();
        effect.duration = 200;
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(effect, true, true));
        LockScreenActivity lock = (LockScreenActivity) host.open(new Intent(host.app, SoftScreenLock.LockSoft.class));
        host.settle();
        assertNotNull(find(lock.getWindow().getDecorView(), ClockView.class));
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "screen_off_timeout"));
        Host.swipeUp(lock);
        assertTrue(lock.isFinishing());
        host.settle();
        shadowOf(host.app).getNextStartedActivity();
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aStickyInvisibleSlotLocksThroughTheActiveAdmin() throws Exception {
        Host host = new Host();
        shadowOf((DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(host.app, IGDeviceAdminReceiver.class));
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(null, true, false));
        host.open(new Intent(host.app, SoftScreenLock.LockSys.class));
        host.settle();
        host.settle();
        assertTrue(((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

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
