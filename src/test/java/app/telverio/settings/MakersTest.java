/*
 * Checks each way the settings panels make a lock entry point: a pinned shortcut, a home-screen
 * widget, an ongoing notification with two buttons, the launcher entries, and a legacy shortcut
 * with a stored icon. A last test checks that a colour picked for the notification is stored. Each
 * test opens a panel through DetailsActivity.launch and Host, acts on its views, then reads back
 * what the system shadows or the preferences recorded. Entry points are judged by the intent they
 * fire: assertJob requires the SoftScreenLock.Job component with a given action.
 */
package app.telverio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.base.Host;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.app.screenlockapp.screenoffandlock.widget.Widget;
import com.nordalin.android.app.screenlockapp.screenoffandlock.widget.WidgetConfigureActivity;
import com.nordalin.android.screenlockpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.ColorPicker;

@RunWith(RobolectricTestRunner.class)
public class MakersTest {
    /**
     * Made in the constructor; JUnit creates a new instance for each test method, so every test
     * gets its own Host and freshly reset process state.
     */
    private final Host host;

    public MakersTest() throws Exception {
        host = new Host();
    }

    /**
     * Launches the panel, lets settle push the started activity onto Host's stack, and returns
     * that top activity. The cast assumes the launch opened a DetailsActivity.
     */
    private DetailsActivity open(BaseDetailsFragment panel) throws Exception {
        DetailsActivity.launch(host.app, panel);
        host.settle();
        return (DetailsActivity) host.top();
    }

    /**
     * Only the target class and the action are compared; extras and flags are not checked.
     */
    private void assertJob(Intent intent, String action) {
        assertEquals(SoftScreenLock.Job.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    @Test
    public void aMadeShortcutIsPinnedWithItsNameAndLocks() throws Exception {
        DetailsActivity panel = open(new ShortcutPanel());
        ((RadioButton) panel.findViewById(R.id.smart_lock)).setChecked(true);
        ((EditText) panel.findViewById(R.id.nameEditText)).setText("Bedtime");
        panel.findViewById(R.id.okButton).performClick();
        host.settle();
        // Reads the first pinned shortcut, so the OK click must have pinned at least one.
        ShortcutInfo shortcut = ((ShortcutManager) host.app.getSystemService(Context.SHORTCUT_SERVICE)).getPinnedShortcuts().get(0);
        assertEquals("Bedtime", shortcut.getShortLabel());
        assertJob(shortcut.getIntent(), "Job.SMART_LOCK");
    }

    @Test
    public void aConfiguredWidgetShowsItsIconAndATapLocks() throws Exception {
        // createWidget binds a new widget id for the Widget provider with the given layout, as if
        // the user had placed it; the configure activity then receives that id.
        int id = shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(Widget.class, R.layout.screenoffandlock_widget);
        host.open(new Intent(host.app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // turned: the activity is made anew and its icon pages come back restored
        host.stack.get(0).recreate();
        host.settle();
        Activity configure = host.top();
        ((RadioButton) configure.findViewById(R.id.admin_lock)).setChecked(true);
        configure.findViewById(R.id.okButton).performClick();
        host.settle();
        // getViewFor inflates the remote views last given for the id, so a non-null drawable shows
        // that the configure step updated the widget.
        View widget = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(id);
        View icon = widget.findViewById(R.id.appwidget_imageView);
        assertNotNull(((android.widget.ImageView) icon).getDrawable());
        // The click sends the widget's pending intent, and idling the looper lets it start. The
        // next started activity must be the admin-lock job.
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertJob(shadowOf(host.app).getNextStartedActivity(), "Job.ADMIN_LOCK");
        // The widget panel must then list the new widget as "Widget " followed by its id.
        assertNotNull(Host.find(open(new WidgetFragment()).getWindow().getDecorView(), "Widget " + id));
    }

    @Test
    public void theNotificationMakerPostsBothLockButtons() throws Exception {
        // The device-admin receiver is marked active first, so the notification panel sees admin
        // rights when its feature switch turns on.
        shadowOf((DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(host.app, IGDeviceAdminReceiver.class));
        DetailsActivity panel = open(new NotificationPanel());
        panel.activityToolbar.featureSwitch.setChecked(true);
        host.settle();
        // Reads back the notification posted under id 19790; FLAG_NO_CLEAR set means a clear-all
        // does not remove it.
        Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(19790);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // Applying the remote views with a null parent gives real views whose click handlers send
        // the pending intents. This lets each button be clicked and checked in turn: left for
        // admin lock, right for smart lock.
        View buttons = notification.contentView.apply(host.app, null);
        assertEquals(host.app.getString(R.string.lock_admin), ((TextView) buttons.findViewById(R.id.textViewLeftHeading)).getText().toString());
        assertEquals(host.app.getString(R.string.lock_smart), ((TextView) buttons.findViewById(R.id.textViewRightHeading)).getText().toString());
        buttons.findViewById(R.id.clickableLeft).performClick();
        assertJob(shadowOf(host.app).getNextStartedActivity(), "Job.ADMIN_LOCK");
        buttons.findViewById(R.id.clickableRight).performClick();
        assertJob(shadowOf(host.app).getNextStartedActivity(), "Job.SMART_LOCK");
    }

    @Test
    public void theLauncherEntriesShowAtFirstAndTheirOptionTurnsThemOff() throws Exception {
        List<String> launchers = new ArrayList<>();
        // Queries this package's launcher activities; both lock activities must be among them
        // before any option changes.
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName()), 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.containsAll(List.of(SoftScreenLock.AdminLock.class.getName(), SoftScreenLock.SmartLock.class.getName())));
        DetailsActivity panel = open(new LauncherOptionFragment());
        // Tapping "Admin lock" in the launcher options is expected to disable that component,
        // which reads back as COMPONENT_ENABLED_STATE_DISABLED.
        Host.tap(panel.getWindow().getDecorView(), "Admin lock");
        host.settle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                host.app.getPackageManager().getComponentEnabledSetting(new ComponentName(host.app, SoftScreenLock.AdminLock.class)));
    }

    @Test
    public void aDefaultShortcutIconIsStoredAndUsedByTheLegacyShortcut() throws Exception {
        ShortcutLockFragment panel = new ShortcutLockFragment();
        DetailsActivity activity = open(panel);
        // The "Admin lock" row opens an icon editor on top; "Material" is picked there and OK
        // stores the choice.
        Host.tap(activity.getWindow().getDecorView(), "Admin lock");
        host.settle();
        DetailsActivity editor = (DetailsActivity) host.top();
        Host.tap(editor.getWindow().getDecorView(), "Material");
        host.settle();
        editor.findViewById(R.id.okButton).performClick();
        host.settle();
        // After Material is chosen, the drawable built from the stored choice has metalBackground
        // false.
        assertEquals(false, SoftScreenLock.ShortcutToAdminLock.getDrawable(host.app).metalBackground);
        // Opened directly, the legacy shortcut activity answers with a result intent. That intent
        // carries the admin-lock job intent and an icon, as an older launcher expects from a
        // shortcut-creating activity.
        Activity legacy = host.open(new Intent(host.app, SoftScreenLock.ShortcutToAdminLock.class));
        Intent result = shadowOf(legacy).getResultIntent();
        assertJob(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), "Job.ADMIN_LOCK");
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void aColourPickedInThePickerIsStored() throws Exception {
        DetailsActivity panel = open(new NotificationPanel());
        Host.tap(panel.getWindow().getDecorView(), "Background colour");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both touches use this time as their down and event time; each is a lone ACTION_DOWN with
        // no matching up.
        long t = SystemClock.uptimeMillis();
        // a touch on the alpha slider before its first frame
        find(dialog.getWindow().getDecorView(), ColorPicker.AlphaSlider.class).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        host.settle();
        ColorPicker.ColorSquare colorSquare = find(dialog.getWindow().getDecorView(), ColorPicker.ColorSquare.class);
        // After settle the square has a size, so the touch lands at its centre. The colour picked
        // there is expected to be stored as a non-zero backgroundColor once the positive button is
        // clicked.
        colorSquare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, colorSquare.getWidth() / 2f, colorSquare.getHeight() / 2f, 0));
        host.settle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNotEquals(0, host.app.getSharedPreferences("ScreenLockNotification_PREFS", 0).getInt("backgroundColor", 0));
    }

    /**
     * Depth-first search in child order: it returns the view itself if it has the type, otherwise
     * the first match among its descendants, or null. Unlike Host.find, it ignores visibility.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
