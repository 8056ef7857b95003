/*
 * Opens the sensor settings panels with the lock service running. It checks that switching a
 * feature on both stores its preference and gives the service its detector, and that calibrations
 * turn accelerometer samples into stored ranges. Each test calls open, which builds a fresh Host,
 * launches ScreenOffAndLockService and keeps the service instance Host created, so later asserts
 * read the service's fields directly. Sensor events are sent through the SensorManager shadow and
 * paced by advancing the main looper, whose clock the instrumented packages also read.
 */
package app.telverio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.SeekBar;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.libs.global.IGAppPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import app.prefs.PrefsStore;
import app.prefs.ScreenOffAndLockFragment;

@RunWith(RobolectricTestRunner.class)
// The sensors and the calibrations time their readings with System.currentTimeMillis:
// instrumented, it follows the test clock.
@Config(instrumentedPackages = {"app.lock.sensor", "app.telverio.settings"})
public class SensorPanelsTest {
    // Set by open, not by a constructor. Tests that write preferences before open use
    // RuntimeEnvironment's application, because host is still null at that point.
    private Host host;
    private ScreenOffAndLockService service;

    private DetailsActivity open(BaseDetailsFragment panel) throws Exception {
        host = new Host();
        ScreenOffAndLockService.launchService(host.app);
        DetailsActivity.launch(host.app, panel);
        host.settle();
        // Host builds one instance per declared service and settle hands it the start command, so
        // this is the same object whose binder the panels get.
        service = (ScreenOffAndLockService) host.services.get(ScreenOffAndLockService.class.getName());
        return (DetailsActivity) host.top();
    }

    // Taps by visible text in the window, then settles so the preference write and any service
    // start have run.
    private void tap(DetailsActivity activity, String text) throws Exception {
        Host.tap(activity.getWindow().getDecorView(), text);
        host.settle();
    }

    @Test
    public void flipCoverLockOnStartsTheDetector() throws Exception {
        DetailsActivity panel = open(new FlipCoverFragment());
        tap(panel, "Lock when the cover closes");
        assertTrue(PrefsStore.isFlipLockEnabled(host.app));
        // A non-null flipCoverHelper shows that the service built its detector, not just that the
        // preference changed.
        assertNotNull(service.flipCoverHelper);
    }

    @Test
    public void airSwipeLockOnStartsTheDetector() throws Exception {
        DetailsActivity panel = open(new TelveRioSettingsFragment());
        tap(panel, "Lock by waving over the sensor");
        assertTrue(PrefsStore.isAirSwipeLockEnabled(host.app));
        assertNotNull(service.motionHelper);
    }

    @Test
    public void shakeOnStartsTheDetector() throws Exception {
        DetailsActivity panel = open(new ShakeSettingsFragment());
        // The shake panel is switched on through its toolbar switch rather than through a row.
        panel.activityToolbar.featureSwitch.setChecked(true);
        host.settle();
        assertTrue(PrefsStore.isShakeEnabled(host.app));
        assertNotNull(service.touchHelper);
    }

    @Test
    public void theOnDeskCalibrationStoresItsRangeAndEnablesItsRows() throws Exception {
        // Written before open so the panel starts with this flag set. The "enable on lock" row
        // still starts disabled and is enabled only after the calibration below.
        ScreenOffAndLockFragment.getPrefs(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("343b563d58f727f97ed9378632599325", true).commit();
        OnDeskDetailsFragment fragment = new OnDeskDetailsFragment();
        DetailsActivity panel = open(fragment);
        assertFalse(fragment.getEnableOnLockItem().enabled);
        tap(panel, "Calibrate");
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Seventy samples, one every 500 ms, span 35 seconds of test clock. z alternates between
        // 9.5 and 10.5 while x and y stay fixed, so 9.5 and 10.5 become the stored z bounds.
        for (int i = 0; i < 70; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.1f, 0.2f, 9.5f + (i % 2)}).build(), accelerometer);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        host.settle();
        assertEquals("0.1|0.2|9.5|0.1|0.2|10.5", ScreenOffAndLockFragment.getPrefs(host.app).getString("53fcdf4644ee2be294b32c6b5d39c47e", ""));
        assertTrue(fragment.getEnableOnLockItem().enabled);
        // The running service takes up the new range at once: its gesture helper's minZ and maxZ
        // match the stored z bounds.
        assertEquals(9.5f, service.gestureHelper.minZ, 0.001f);
        assertEquals(10.5f, service.gestureHelper.maxZ, 0.001f);
    }

    @Test
    public void calibrationsLeftRunningWhenTheirPanelClosesAreStored() throws Exception {
        // Starts the shake calibration and closes its panel, then does the same for On desk, so
        // both calibrations run with no panel open.
        DetailsActivity panel = open(new ShakeSettingsFragment());
        tap(panel, "Calibrate");
        panel.finish();
        host.settle();
        DetailsActivity.launch(host.app, new OnDeskDetailsFragment());
        host.settle();
        panel = (DetailsActivity) host.top();
        tap(panel, "Calibrate");
        panel.finish();
        host.settle();
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Thirty-five constant samples, one second apart. The On desk range ends with the single
        // reading 0.1, 5.0, 9.5 as both its bounds.
        for (int i = 0; i < 35; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.1f, 5f, 9.5f}).build(), accelerometer);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        // The -1 default makes a missing write fail the check rather than pass it.
        assertEquals(2.93f, ScreenOffAndLockFragment.getPrefs(host.app).getFloat("b33436b6b03e5e15bcee322be1c91c27", -1f), 0.01f);
        assertEquals("0.1|5.0|9.5|0.1|5.0|9.5", ScreenOffAndLockFragment.getPrefs(host.app).getString("53fcdf4644ee2be294b32c6b5d39c47e", ""));
    }

    @Test
    public void theFloatingWidgetSizeReachesTheShownWidget() throws Exception {
        ScreenOffAndLockFragment.getPrefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("floatingWidgetEnabled", true).commit();
        DetailsActivity panel = open(new FloatingWidgetFragment());
        // Searches the whole window from the root of the "Size" label's tree and takes the first
        // seek bar named igview_seekbar found there.
        SeekBar size = (SeekBar) Host.find(Host.find(panel.getWindow().getDecorView(), "Size").getRootView(), "igview_seekbar");
        size.setProgress(70);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        host.settle();
        // Progress 70 is expected to reach the shown widget as an iconSize of 120.
        assertEquals(120, service.floatingWidget.iconSize);
    }

    @Test
    public void anOverlayGrantArrivingAfterThePanelClosedShowsTheWidget() throws Exception {
        DetailsActivity panel = open(new FloatingWidgetFragment());
        panel.activityToolbar.featureSwitch.setChecked(true);
        host.settle();
        // Switching on without overlay permission opens an IGAppPermission screen on top. Its OK
        // button is clicked, then the panel is finished while the request is still pending.
        IGAppPermission request = (IGAppPermission) host.top();
        request.okButton.performClick();
        panel.finish();
        host.settle();
        // granted in the system settings; back from there
        ShadowSettings.setCanDrawOverlays(true);
        host.stack.get(host.stack.size() - 1).pause().resume();
        host.settle();
        assertTrue(PrefsStore.isFloatingWidgetEnabled(host.app));
        assertTrue(service.floatingWidget.shown);
    }

    @Test
    public void aChosenAppInFrontPausesLocking() throws Exception {
        // Enabled before open so the service starts with the block list on; with no app chosen
        // yet, shouldLock is still true.
        PrefsStore.setAppBlockListEnabled(org.robolectric.RuntimeEnvironment.getApplication(), true);
        DetailsActivity panel = open(new PauseAppsFragment());
        assertTrue(ScreenOffAndLockService.shouldLock(service));
        // Taps the row labelled with this app's package name, adding it to the chosen apps.
        tap(panel, host.app.getPackageName());
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE));
        // A foreground event from one second ago makes this package the app in front, so
        // shouldLock turns false.
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(host.app.getPackageName())
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        assertFalse(ScreenOffAndLockService.shouldLock(service));
    }
}
