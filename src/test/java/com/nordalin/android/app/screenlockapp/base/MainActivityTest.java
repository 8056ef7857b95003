/*
 * Drives the main screen through Robolectric to check four user paths: opening a detail row and
 * coming back with back, the drawer's feedback flow and its return to the settings, the
 * first-start tutorial overlay, and the device-admin switch. Each test builds its own Host, opens
 * MainActivity through it and calls settle after each tap or click before asserting. Views are
 * found and tapped by their visible text or id name through Host's static helpers, and the top of
 * the host's stack is read to see which screen is current.
 */
package com.nordalin.android.app.screenlockapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.nordalin.android.screenlockpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.ScreenOffAndLockFragment;
import app.telverio.settings.ShortcutPanel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aDetailRowOpensItsPanelAndBackReturns() throws Exception {
        Host host = new Host();
        MainActivity main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        // The settings list is shown right after start, so its admin row is present before any
        // navigation.
        assertNotNull(Host.find(main.getWindow().getDecorView(), "Device administration"));
        // Tapping the row starts DetailsActivity, which is on top of the host's stack after
        // settle.
        Host.tap(main.getWindow().getDecorView(), "Shortcut maker");
        host.settle();
        DetailsActivity details = (DetailsActivity) host.top();
        // The detail screen holds the panel for the tapped row and titles its toolbar with the
        // row's text.
        assertTrue(details.current instanceof ShortcutPanel);
        assertEquals("Shortcut maker", details.activityToolbar.toolbar.getTitle());
        // Back closes the detail screen, leaving MainActivity on top again.
        details.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theDrawerSendsFeedbackAndShowsTheSettingsAgain() throws Exception {
        Host host = new Host();
        MainActivity main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        // The drawer is opened through its toggle, matched by the text "Open the menu".
        Host.tap(main.getWindow().getDecorView(), "Open the menu");
        host.settle();
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        Host.tap(main.getWindow().getDecorView(), "Feedback");
        host.settle();
        // The feedback item shows a dialog listing feedback types; tapping "Bug" leads to the mail
        // intent read below.
        androidx.appcompat.app.AlertDialog types = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Host.tap(types.getWindow().getDecorView(), "Bug");
        host.settle();
        // The first entry of host.elsewhere carries the mail intent as EXTRA_INTENT; its subject
        // names the chosen type, as "Feedback (Bug)", and its body starts with the device details.
        Intent mail = host.elsewhere.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback (Bug)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device details:"));

        // The fragment shown now is kept so the check below proves the drawer's feature item puts
        // a new ScreenOffAndLockFragment in the container instead of leaving the old one.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        main.drawerLayout.openDrawer(GravityCompat.START);
        host.settle();
        // "drawer_feature" is matched as an id name; tapping it also closes the drawer, as
        // asserted below.
        Host.tap(main.getWindow().getDecorView(), "drawer_feature");
        host.settle();
        assertNotSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScreenOffAndLockFragment);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // the settings shown again have their tabs' rows
        assertNotNull(Host.find(main.getWindow().getDecorView(), "Device administration"));
    }

    @Test
    public void theTutorialDrawsOnTheFirstStartOnly() throws Exception {
        Host host = new Host();
        MainActivity main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        // The drawer layout is drawn into a bitmap of its own size; the centre pixel, made opaque
        // by OR-ing 0xFF000000 so alpha cannot hide the colour, must not be white.
        Bitmap bitmap = Bitmap.createBitmap(main.drawerLayout.getWidth(), main.drawerLayout.getHeight(), Bitmap.Config.ARGB_8888);
        main.drawerLayout.draw(new Canvas(bitmap));
        // the tutorial darkens the screen below its target
        assertNotEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xFF000000);
        // The first start sets an intercept listener on the drawer layout for the tutorial; a
        // second MainActivity opened in the same Host leaves it null, so the tutorial is not set
        // up again.
        assertNotNull(main.drawerLayout.interceptListener);
        MainActivity again = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        assertEquals(null, again.drawerLayout.interceptListener);
    }

    @Test
    public void theAdminSwitchAsksForDeviceAdminAndTurnsItOff() throws Exception {
        Host host = new Host();
        MainActivity main = (MainActivity) host.open(new Intent(host.app, MainActivity.class));
        host.settle();
        // Tapping the admin row while no admin is active shows a dialog whose positive button asks
        // for the admin.
        Host.tap(main.getWindow().getDecorView(), "Device administration");
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The request is started for a result from the top activity, with ACTION_ADD_DEVICE_ADMIN
        // and the admin component in EXTRA_DEVICE_ADMIN.
        Intent request = shadowOf(host.top()).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        DevicePolicyManager policy = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The policy shadow now reports that component as active, as if it had been granted, so
        // the next tap on the row takes the turn-off path and the admin ends inactive.
        shadowOf(policy).setActiveAdmin(admin);
        Host.tap(host.top().getWindow().getDecorView(), "Device administration");
        host.settle();
        assertFalse(policy.isAdminActive(admin));
    }
}
