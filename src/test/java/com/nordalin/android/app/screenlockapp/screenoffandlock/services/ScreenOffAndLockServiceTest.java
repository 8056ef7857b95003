/*
 * Starts ScreenOffAndLockService with chosen settings, feeds it sensor events, broadcasts, touches
 * and usage events, and checks whether it starts SoftScreenLock.Job. start commits the settings
 * before launching the service and returns the instance from host.services; it also keeps the
 * proximity and accelerometer sensors that sense sends events through. Tests move the clock
 * through wait, which idles the main looper, so the gaps between readings are fixed; several tests
 * first wait 1100 ms after start. nextJob pops the next started activity and returns it only if it
 * is the job.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import a.a.a.a.a.a.lockscreen.Slot;
import app.colorpicker.ObjectCache;
import app.lock.anim.AlphaFadeEffect;
import app.lock.sensor.HeadTiltSensor;
import app.prefs.ScreenOffAndLockFragment;

@RunWith(RobolectricTestRunner.class)
// The sensors time their readings with System.currentTimeMillis: instrumented, it follows the
// test clock.
@Config(instrumentedPackages = "app.lock.sensor")
public class ScreenOffAndLockServiceTest {
    private Host host;
    private Sensor proximity, accelerometer;

    /**
     * A new Host is created here, so a test must call start, or build a Host itself, before using
     * host or the sensor fields.
     */
    private ScreenOffAndLockService start(SharedPreferences.Editor settings) throws Exception {
        host = new Host();
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // commit, not apply, so the values are written before the service starts and reads them.
        settings.commit();
        ScreenOffAndLockService.launchService(host.app);
        host.settle();
        return (ScreenOffAndLockService) host.services.get(ScreenOffAndLockService.class.getName());
    }

    private SharedPreferences.Editor settings() {
        // Goes through the application instead of host because the editor is built as start's
        // argument, before start creates the Host.
        return ScreenOffAndLockFragment.getPrefs(RuntimeEnvironment.getApplication()).edit();
    }

    private void sense(Sensor sensor, float... values) {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Builds an event with the given values and hands it to every listener registered on that
        // sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private void wait(int millis) {
        // Runs the main-looper tasks due within the given time and moves the test clock forward by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each swipe is a near reading (0) then a far one (5), 100 ms apart, so the two swipes span
     * 400 ms.
     */
    private void twoAirSwipes() {
        for (int i = 0; i < 2; i++) {
            sense(proximity, 0f);
            wait(100);
            sense(proximity, 5f);
            wait(100);
        }
    }

    private Intent nextJob() {
        Intent next = shadowOf(host.app).getNextStartedActivity();
        // Null means nothing started or something other than the job started; either way the
        // intent is taken off the queue.
        return next != null && next.getComponent().getClassName().equals(SoftScreenLock.Job.class.getName()) ? next : null;
    }

    @Test
    public void aClosedFlipCoverLocks() throws Exception {
        // With this setting on, a near proximity reading held for 800 ms after the 1100 ms start
        // wait must start the job.
        start(settings().putBoolean("68b4a759c53e251a551e6d162f3e1ab1", true));
        wait(1100);
        sense(proximity, 0f);
        wait(800);
        assertNotNull(nextJob());
    }

    @Test
    public void aClosedFlipCoverDoesNotLockInACallOrInLandscape() throws Exception {
        start(settings().putBoolean("68b4a759c53e251a551e6d162f3e1ab1", true));
        // During an off-hook call the same near reading starts nothing; after the call goes idle,
        // landscape blocks it too, and the far reading sent first makes the next near reading a
        // new change.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        wait(1100);
        sense(proximity, 0f);
        wait(800);
        assertNull(nextJob());
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        RuntimeEnvironment.setQualifiers("+land");
        sense(proximity, 5f);
        wait(100);
        sense(proximity, 0f);
        wait(800);
        assertNull(nextJob());
    }

    @Test
    public void twoAirSwipesLock() throws Exception {
        start(settings().putBoolean("e732ef3b7c5f3f1e12132ce857e72aa6", true));
        wait(1100);
        // Two swipes and another 100 ms must be enough to start the job.
        twoAirSwipes();
        wait(100);
        assertNotNull(nextJob());
    }

    @Test
    public void anAirSwipeHoldCutShortByTheScreenComingOnEndsQuietly() throws Exception {
        // wake only, with two swipes and hold; the tilt check is on, as the device has an accelerometer
        ScreenOffAndLockService service = start(settings().putBoolean("f9dac57e7e1cc5609981b30936caf675", true)
                .putInt("08dabd212017cc3c343f38c4f7c0bdf5", 2));
        // Screen off, two swipes and a third near reading begin the hold; screen on arrives before
        // it completes, and after 1000 ms the service has no motionHelper and started no job.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(1100);
        twoAirSwipes();
        sense(proximity, 0f);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        wait(1000);
        assertNull(service.motionHelper);
        assertNull(nextJob());
    }

    @Test
    public void threeStrongShakesLock() throws Exception {
        // Four accelerometer readings of 20 m/s² on the y axis, 50 ms apart, then 100 ms more,
        // must start the job with the float 5 written here.
        start(settings().putBoolean("69b3a891b5596695bc903ed0cb87a064", true).putFloat("b33436b6b03e5e15bcee322be1c91c27", 5f));
        wait(1100);
        for (int i = 0; i < 4; i++) {
            sense(accelerometer, 0f, 20f, 0f);
            wait(50);
        }
        wait(100);
        assertNotNull(nextJob());
    }

    @Test
    public void theUpsideDownCheckUpdatedAgainKeepsOneTiltListener() throws Exception {
        ScreenOffAndLockService service = start(settings().putBoolean("69b3a891b5596695bc903ed0cb87a064", true)
                .putBoolean("f3adc0999a1914f53ca2da83f7f83260", true).putBoolean("ea7b6f8b4e547cf7643b87a30ee8836f", true));
        // The HeadTiltSensor built at start is kept; updating again must unregister it and
        // register the replacement, rather than leave both listening.
        HeadTiltSensor first = service.touchHelper.lockHelper;
        service.updateTouchFlag();
        assertFalse(shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).hasListener(first));
        assertTrue(shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service.touchHelper.lockHelper));
    }

    @Test
    public void lyingStillInTheCalibratedRangeLocks() throws Exception {
        // The string holds six numbers separated by "|"; fifteen readings with z at 9.8 m/s², 100
        // ms apart, must then start the job.
        start(settings().putBoolean("343b563d58f727f97ed9378632599325", true).putString("53fcdf4644ee2be294b32c6b5d39c47e", "0|0|9.0|0|0|10.5"));
        wait(1100);
        for (int i = 0; i < 15; i++) {
            sense(accelerometer, 0f, 0f, 9.8f);
            wait(100);
        }
        assertNotNull(nextJob());
    }

    @Test
    public void theLockScreensEndEventPlaysTheLockSoundAndVibrates() throws Exception {
        // ShadowMediaPlayer needs media info for a data source, so the tone gets 300 ms of media
        // with no preparation delay; the create listener collects each player the service makes.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The 120 written here is the vibration length checked below; the lock sound is on, with
        // "Click" and the tone URI stored beside it.
        start(settings().putBoolean("dc58c38c700882cb9a8b975e01671d4a", true).putLong("4d56f82e051046914dc8337b0b6e091a", 120L)
                .putBoolean("lockSoundEnabled", true).putString("2721843962395d7cd6b0ee4ddb0fcddb", "Click")
                .putString("2f1753209578513615ccb5543be44d79", tone.toString()));
        AlphaFadeEffect effect = new AlphaFadeEffect();
        effect.duration = 100;
        // Opening LockSoft with a 100 ms effect and a non-sticky visible slot lets the lock screen
        // end; the service must then vibrate for 120 ms and create one player on the tone.
        ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", new Slot(effect, true, false));
        host.open(new Intent(host.app, SoftScreenLock.LockSoft.class));
        host.settle();
        assertEquals(120L, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(host.app, tone), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void bootStartsTheService() throws Exception {
        host = new Host();
        // setPackage limits the boot broadcast to this app's receivers; after 10 ms of looper time
        // the next started service must be ScreenOffAndLockService.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.app.getPackageName()));
        wait(10);
        assertEquals(ScreenOffAndLockService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theFloatingButtonShowsAndATapLocks() throws Exception {
        ScreenOffAndLockService service = start(settings().putBoolean("floatingWidgetEnabled", true));
        // With the floating widget on, the overlay is shown after start; a down and an up 50 ms
        // apart at (10, 10) make a tap, and 500 ms later the job has started.
        assertTrue(service.floatingWidget.shown);
        long t = SystemClock.uptimeMillis();
        service.floatingWidget.overlayView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        service.floatingWidget.overlayView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        wait(500);
        assertNotNull(nextJob());
    }

    @Test
    public void movementKeepsTheScreenOnPastItsTimeoutUntilALockStarts() throws Exception {
        ScreenOffAndLockService service = start(settings().putBoolean("95fdedf640b2753c9c06ab0f6511c509", true));
        // A 1000 ms system timeout and a lastWakeTime of 0 put the screen past its timeout after
        // the 1100 ms wait; a movement reading then makes the service hold keepAwakeLock, and a
        // lock started through the job releases both it and dimLock.
        android.provider.Settings.System.putInt(host.app.getContentResolver(), "screen_off_timeout", 1000);
        service.lockTimer.lastWakeTime = 0;
        wait(1100);
        sense(accelerometer, 0f, 0f, 10.3f);
        wait(10);
        assertTrue(service.lockTimer.keepAwakeLock.isHeld());
        SoftScreenLock.Job.start(host.app, new Slot());
        host.settle();
        assertFalse(service.lockTimer.keepAwakeLock.isHeld());
        assertFalse(service.lockTimer.dimLock.isHeld());
    }

    @Test
    public void homeScreenOnlyLocksOnTheHomeScreenAlone() throws Exception {
        ScreenOffAndLockService service = start(settings().putBoolean("c7854955bcf7b7398eaa46e2cee9db16", true));
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher";
        home.activityInfo.name = "Home";
        // A launcher is registered as the home activity and the service gets another start
        // command; with this app moved to front 2 s ago shouldLock is false, and once the launcher
        // moves to front later, 1 s ago, it is true.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        service.onStartCommand(new Intent(), 0, 2);
        inFront(host.app.getPackageName(), 2000);
        assertFalse(ScreenOffAndLockService.shouldLock(service));
        inFront("launcher", 1000);
        assertTrue(ScreenOffAndLockService.shouldLock(service));
    }

    /**
     * Adds a MOVE_TO_FOREGROUND usage event for the package, stamped the given number of
     * milliseconds before the current wall-clock time.
     */
    private void inFront(String packageName, long ago) {
        shadowOf((UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setTimeStamp(System.currentTimeMillis() - ago).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }
}
