package app.lock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.colorpicker.PackageRegistry;
import app.colorpicker.ScreenWakeHelper;
import app.common.AppUtils;
import com.nordalin.android.app.screenlockapp.base.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockReceiverTest {

    @Test
    public void screenOffThenKeyguardReachesLockListenersAndUnlockFollows() throws Exception {
        Application app = new Host().app;
        ScreenLockReceiver receiver = ScreenLockReceiver.getInstance(app);
        ScreenStateReceiver.getInstance(app).register(receiver);
        app.registerReceiver(receiver, receiver.filter);
        final List<String> calls = new ArrayList<>();
        receiver.updateListeners(false, false, true, new ScreenLockReceiver.LockStateListener() {
            public void onLocked() { calls.add("locked"); }
            public void onUnlocked() { calls.add("unlocked"); }
        });
        AppUtils.keyguardLocked = false;

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppUtils.screenOn);

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("locked", "unlocked"), calls);
    }

    @Test
    public void aRegisteredLockTaskReleasesTheKeepAwakeLocks() throws Exception {
        ScreenWakeHelper helper = new ScreenWakeHelper(new Host().app);
        helper.key = "4f45d0846614641150ce1324787a8f34";
        helper.keepAwakeLock.acquire(30000);
        helper.dimLock.acquire(35000);
        PackageRegistry.register("4f45d0846614641150ce1324787a8f34");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.keepAwakeLock.isHeld());
        assertFalse(helper.dimLock.isHeld());
    }
}
