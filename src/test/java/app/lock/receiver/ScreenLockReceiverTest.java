/*
 * Checks that a screen-off broadcast with the keyguard locked reaches a registered lock-state
 * listener as a lock, and that the user-present broadcast after it gives a single unlock even when
 * it is sent twice. The service is launched through Host so the receiver's shared instance exists
 * before a listener is added. The test then drives the broadcasts and the main looper by hand.
 */
package app.lock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.AppUtils;
import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockReceiverTest {

    @Test
    public void screenOffThenKeyguardReachesLockListenersAndUnlockFollows() throws Exception {
        // Host resets process-wide state such as ScreenLockReceiver.instance and
        // AppUtils.screenOn, so each test begins as a fresh process would.
        Host host = new Host();
        ScreenOffAndLockService.launchService(host.app);
        host.settle();
        final List<String> calls = new ArrayList<>();
        // The instance is read only after settle has run the service's start command; the three
        // flags are passed as they stand.
        ScreenLockReceiver.instance.updateListeners(false, false, true, new ScreenLockReceiver.LockStateListener() {
            public void onLocked() { calls.add("locked"); }
            public void onUnlocked() { calls.add("unlocked"); }
        });

        // The keyguard must read locked before the screen-off broadcast, so the receiver sees a
        // locked device while handling it.
        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Advances the main looper's clock by half a second so work posted with a delay for the
        // broadcast runs before screenOn is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppUtils.screenOn);

        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The repeated broadcast checks that a duplicate adds no second "unlocked" entry; the
        // expected list holds exactly two calls.
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("locked", "unlocked"), calls);
    }
}
