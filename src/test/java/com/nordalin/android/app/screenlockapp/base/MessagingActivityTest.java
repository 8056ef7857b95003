/*
 * Opens MessagingActivity with intents from its IntentFactory, one per action string, and checks
 * what each action does: the store link, the settings migration after an update and its dialog, a
 * developer message read from remote config, and the two lock actions. run opens the activity and
 * peeks at the next started activity without removing it, so a test that runs a second action
 * first pops the earlier intent with getNextStartedActivity. dialog settles and returns the latest
 * dialog. JUnit makes a new instance per test, so each test gets its own Host from the
 * constructor.
 */
package com.nordalin.android.app.screenlockapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.RemoteConfigService;
import app.prefs.PrefsStore;
import app.prefs.PrefsUtil;
import app.prefs.ScreenOffAndLockFragment;

@RunWith(RobolectricTestRunner.class)
public class MessagingActivityTest {
    private final Host host;

    public MessagingActivityTest() throws Exception {
        host = new Host();
    }

    /**
     * Returns the intent at the head of the started-activity queue, left in place; null if the
     * action started no activity.
     */
    private Intent run(String action) throws Exception {
        host.open(MessagingActivity.IntentFactory.createIntent(host.app, action));
        return shadowOf(host.app).peekNextStartedActivity();
    }

    /**
     * Settles before fetching, so the dialog raised by the action is the latest one.
     */
    private AlertDialog dialog() throws Exception {
        host.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theStorePageOpensInTheStoreOrElseOnTheWeb() throws Exception {
        // With no resolver check, the first run starts a market: URI naming the app's package.
        assertEquals("market://details?id=" + host.app.getPackageName(), run("968512dd6c0db65aee48259182f8473b").getDataString());
        // Consumes the first intent so the next peek sees what the second run starts.
        shadowOf(host.app).getNextStartedActivity();
        // With checkActivities(true) Robolectric refuses intents that no activity resolves, so the
        // market link cannot start; a browser is registered for the https store page and the
        // action must fall back to that web link.
        shadowOf(host.app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + host.app.getPackageName())), browser);
        assertTrue(run("968512dd6c0db65aee48259182f8473b").getDataString().startsWith("https://"));
    }

    @Test
    public void theUpdateMigratesTheOldKeysAndItsDialogOpensTheSettings() throws Exception {
        // Seeds values under the old keys; the update action must turn them into the new settings
        // checked below and remove the old int key.
        ScreenOffAndLockFragment.getPrefs(host.app).edit().putBoolean("7fe9f1f0c8dd6ffb10447cedc41c6f05", true)
                .putBoolean("22632d327dea81e7feb0bae2884e828d", false).putInt("4b54cadaafb5dc9169791375b637edab", 0).commit();
        run("a94afe1ee1ba131a417737f181f16415");
        assertEquals(2, PrefsUtil.getClockType(host.app));
        assertEquals(0, ScreenOffAndLockFragment.getPrefs(host.app).getInt("SmartlockInfoView.ActionSwipeUp", 1));
        assertEquals(1, PrefsStore.getWidgetTapAction(host.app));
        assertEquals(0, PrefsStore.getWidgetDoubleTapAction(host.app));
        assertFalse(ScreenOffAndLockFragment.getPrefs(host.app).contains("4b54cadaafb5dc9169791375b637edab"));
        // The update dialog's positive button leads to MainActivity.
        AlertDialog dialog = dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aDeveloperMessageFromRemoteConfigShowsAndItsEmailButtonWrites() throws Exception {
        // The remote value is JSON with a title, a detailed message and an actions map; the
        // message fills the dialog body, and the positive button writes mail with the title as
        // subject.
        RemoteConfigService.values.put("developer_message",
                "{\"notification-title\": \"Hello\", \"detailed-message\": \"A new version\", \"actions\": {\"action.ok\": \"OK\", \"action.email\": \"Write to us\"}}");
        run("ddffb0e3f587824198c861eb68dead60");
        AlertDialog dialog = dialog();
        assertEquals("A new version", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Reads the last entry of host.elsewhere, so anything recorded earlier does not affect the
        // check.
        Intent mail = host.elsewhere.get(host.elsewhere.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // a message without actions shows too
        RemoteConfigService.values.put("developer_message", "{\"notification-title\": \"Hello\", \"detailed-message\": \"No reply needed\"}");
        // A message with no "actions" object still shows its dialog with the detailed text.
        run("ddffb0e3f587824198c861eb68dead60");
        assertEquals("No reply needed", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theNotificationActionsLockWithTheAdminAndTheSmartLock() throws Exception {
        // The first lock action starts SoftScreenLock.Job with "Job.ADMIN_LOCK"; that intent is
        // consumed so the second action's intent, with "Job.SMART_LOCK", is the one peeked.
        Intent admin = run("c436c1fb0eb3e11329f4131f0ca59f20");
        assertEquals(SoftScreenLock.Job.class.getName(), admin.getComponent().getClassName());
        assertEquals("Job.ADMIN_LOCK", admin.getAction());
        shadowOf(host.app).getNextStartedActivity();
        assertEquals("Job.SMART_LOCK", run("ed55f18a8c73d2d3453c06b8940824f5").getAction());
    }
}
