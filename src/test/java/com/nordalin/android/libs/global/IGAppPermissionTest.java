/*
 * Robolectric tests for IGAppPermission, where a PermissionRequest starts the permission screen as
 * an activity and the listener hears the outcome. Each test builds that activity from the started
 * intent, drives a result or a back press, and compares the strings the listener added to answers.
 * One test checks hasPermission against usage-stats access set to the ignored mode.
 */
package com.nordalin.android.libs.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.ColorBus;
import com.nordalin.android.app.screenlockapp.base.Host;

@RunWith(RobolectricTestRunner.class)
public class IGAppPermissionTest {
    /**
     * Listener callbacks append "granted <name>" or "denied <name>" here in call order; JUnit
     * makes a fresh instance per test, so each test starts empty.
     */
    private final List<String> answers = new ArrayList<>();

    public IGAppPermissionTest() throws Exception {
        new Host();
    }

    /**
     * Sends the request, takes the intent it started, and builds that activity through setup(), so
     * it is created, started and resumed before the test acts on it.
     */
    private IGAppPermission ask(String permission) {
        new IGAppPermission.PermissionRequest(RuntimeEnvironment.getApplication(), null, null, new IGAppPermission.PermissionRequest.PermissionListener() {
            public void onGranted(String name) { answers.add("granted " + name); }
            public void onDenied(String name) { answers.add("denied " + name); }
        }).request(permission);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(IGAppPermission.class, intent).setup().get();
    }

    @Test
    public void theAnswerReachesTheAskerPastOtherBusEvents() {
        IGAppPermission screen = ask("android.permission.READ_PHONE_STATE");
        // An unrelated bus event arrives first; the assertion requires that it is not taken as the
        // answer.
        ColorBus.send(new ColorBus.BusEvent("3deea23aca4e1bfcfd4ba62c1404a2d2"));
        // Runs posted main-looper work so the bus event is delivered before the result arrives.
        shadowOf(Looper.getMainLooper()).idle();
        screen.onRequestPermissionsResult(2018, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted android.permission.READ_PHONE_STATE"), answers);
    }

    @Test
    public void usageAccessInTheIgnoredModeIsNotGranted() {
        Context app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED is neither allowed nor default, and hasPermission must report false.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(IGAppPermission.hasPermission(app, Manifest.permission.PACKAGE_USAGE_STATS));
    }

    @Test
    public void aRefusalOrBackIsADenial() {
        // Empty permission and result arrays still count as a denial.
        ask("android.permission.READ_PHONE_STATE").onRequestPermissionsResult(2018, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ask("android.permission.READ_EXTERNAL_STORAGE").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied android.permission.READ_PHONE_STATE", "denied android.permission.READ_EXTERNAL_STORAGE"), answers);
    }
}
