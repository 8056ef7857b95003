/*
 * Settings screen and static helpers for a persistent notification that offers one-tap admin and
 * smart screen locks. editMode selects one of two layouts: list mode shows the toolbar feature
 * switch, an icon button per lock type and the background and text color buttons, while edit mode
 * hosts an IconCustomizer with OK and Cancel for the lock named by jobName. The icon buttons reach
 * edit mode through AdminLockListener and SmartLockListener. Icon JSON and both colors live in the
 * ScreenLockNotification_PREFS file, which showLockNotification reads each time it builds the
 * notification; cancelLockNotification removes the notification under the same id.
 */
package app.telverio.settings;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.libs.global.IGAppPermission;

import org.json.JSONObject;

import app.prefs.ScreenOffAndLockFragment;
import app.drawable.CheckerboardDrawable;
import app.lock.icon.IconCustomizer;
import app.lock.icon.MetalIconDrawable;
import app.prefs2.PrefsScreen;
import app.prefs.item.ButtonItem;
import app.prefs.item.HeadingItem;
import app.ui.settings.FeatureSwitchPanel;
import app.util2.UiHelper;
import app.common.ListBuilder;

public class NotificationPanel extends BaseDetailsFragment {
    /**
     * Must be set before the fragment's views are built, because createContentView, setupDetails
     * and hasMasterSwitch all branch on it.
     */
    public boolean editMode;
    /**
     * Read only in edit mode, as the preference key of the icon being edited ("Job.ADMIN_LOCK" or
     * "Job.SMART_LOCK" from the two listeners).
     */
    public String jobName;

    /**
     * Builds the notification from the current preferences and permissions, then posts it. Calling
     * it again posts under the same id 19790, which replaces the notification already shown.
     */
    public static void showLockNotification(Context context) {
        // Both icons are loaded even when the layout ends up showing only one. An entry that
        // cannot be read yields a default drawable, as loadLockConfig does.
        MetalIconDrawable adminIcon = loadLockConfig(context, "Job.ADMIN_LOCK");
        MetalIconDrawable smartIcon = loadLockConfig(context, "Job.SMART_LOCK");
        // An unset color reads as 0. For text, 0 leaves the layout's own colors in place. The
        // background is set regardless further down, and 0 is fully transparent ARGB.
        int backgroundColor = context.getApplicationContext().getSharedPreferences("ScreenLockNotification_PREFS", 0).getInt("backgroundColor", 0);
        int textColor = context.getApplicationContext().getSharedPreferences("ScreenLockNotification_PREFS", 0).getInt("textColor", 0);
        boolean adminActive = IGDeviceAdminReceiver.isAdminActive(context);
        boolean canWriteSettings = IGAppPermission.hasPermission(context.getApplicationContext(), Manifest.permission.WRITE_SETTINGS);
        // Each button gets its own intent for the lock job, told apart by its action and by a
        // distinct request code.
        Intent adminIntent = SoftScreenLock.Job.createIntent(context);
        adminIntent.setAction("Job.ADMIN_LOCK");
        PendingIntent adminPendingIntent = PendingIntent.getActivity(context, 19791, adminIntent, 134217728);
        Intent smartIntent = SoftScreenLock.Job.createIntent(context);
        smartIntent.setAction("Job.SMART_LOCK");
        PendingIntent smartPendingIntent = PendingIntent.getActivity(context, 19792, smartIntent, 134217728);
        RemoteViews remoteViews;
        // Both lock types side by side, or a single one when only one of them is usable
        if (((adminActive && canWriteSettings) || (!adminActive && !canWriteSettings)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews = new RemoteViews(context.getPackageName(), com.nordalin.android.screenlockpro.R.layout.screenoffandlock_custom_notification);
            if (textColor != 0) {
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewLeftHeading, textColor);
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewLeftSmall, textColor);
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewRightHeading, textColor);
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewRightSmall, textColor);
            }
            // Icons are rendered to bitmaps sized 36 dp, converted to pixels through
            // UiHelper.dpToPx.
            remoteViews.setImageViewBitmap(com.nordalin.android.screenlockpro.R.id.imageViewLeft, adminIcon.renderBitmap(UiHelper.dpToPx(context, 36)));
            remoteViews.setImageViewBitmap(com.nordalin.android.screenlockpro.R.id.imageViewRight, smartIcon.renderBitmap(UiHelper.dpToPx(context, 36)));
            remoteViews.setOnClickPendingIntent(com.nordalin.android.screenlockpro.R.id.clickableLeft, adminPendingIntent);
            remoteViews.setOnClickPendingIntent(com.nordalin.android.screenlockpro.R.id.clickableRight, smartPendingIntent);
        } else {
            // Only the left slot of this layout is filled. Below API 21 it always holds the admin
            // lock.
            remoteViews = new RemoteViews(context.getPackageName(), com.nordalin.android.screenlockpro.R.layout.screenoffandlock_custom_notification2);
            if (textColor != 0) {
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewLeftHeading, textColor);
                remoteViews.setTextColor(com.nordalin.android.screenlockpro.R.id.textViewLeftSmall, textColor);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || adminActive) {
                remoteViews.setImageViewBitmap(com.nordalin.android.screenlockpro.R.id.imageViewLeft, adminIcon.renderBitmap(UiHelper.dpToPx(context, 36)));
                remoteViews.setOnClickPendingIntent(com.nordalin.android.screenlockpro.R.id.clickableLeft, adminPendingIntent);
                remoteViews.setTextViewText(com.nordalin.android.screenlockpro.R.id.textViewLeftHeading, context.getText(com.nordalin.android.screenlockpro.R.string.lock_admin));
                remoteViews.setTextViewText(com.nordalin.android.screenlockpro.R.id.textViewLeftSmall, context.getText(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_content_admin_lock_description));
            }
            // At most one of the two blocks runs in this branch. On API 21+ exactly one of
            // adminActive and canWriteSettings is true, and below 21 only the admin block applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && canWriteSettings) {
                remoteViews.setImageViewBitmap(com.nordalin.android.screenlockpro.R.id.imageViewLeft, smartIcon.renderBitmap(UiHelper.dpToPx(context, 36)));
                remoteViews.setOnClickPendingIntent(com.nordalin.android.screenlockpro.R.id.clickableLeft, smartPendingIntent);
                remoteViews.setTextViewText(com.nordalin.android.screenlockpro.R.id.textViewLeftHeading, context.getText(com.nordalin.android.screenlockpro.R.string.lock_smart));
                remoteViews.setTextViewText(com.nordalin.android.screenlockpro.R.id.textViewLeftSmall, context.getText(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_content_smart_lock_description));
            }
        }
        remoteViews.setInt(com.nordalin.android.screenlockpro.R.id.notificationLayout, "setBackgroundColor", backgroundColor);
        // From API 26 a notification needs a channel. The id "Features" here must match the one
        // given to the builder below, and lights, vibration and sound are switched off on the
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Features", "Features", 3);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setBypassDnd(false);
            ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Context applicationContext = context.getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);
        // The custom RemoteViews become the notification's content. Auto-cancel is off, so tapping
        // a lock button leaves the notification in place.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Features");
        builder.setSmallIcon(com.nordalin.android.screenlockpro.R.drawable.screenoffandlock_notification_icon_small);
        builder.setContent(remoteViews);
        builder.setAutoCancel(false);
        builder.setSound(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // VISIBILITY_SECRET hides the notification entirely on the lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
        // Priority matters only below API 26, where there are no channels to carry importance.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        // Keeps the notification from being cleared
        notification.flags |= 32;
        notificationManager.notify(19790, notification);
    }

    /**
     * Only edit mode inflates its own frame with OK and Cancel buttons; list mode returns null
     * from here.
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.editMode) {
            return layoutInflater.inflate(com.nordalin.android.screenlockpro.R.layout.ig_panel_frame_container_with_ok_cancel, viewGroup, false);
        }
        return null;
    }

    @Override
    public String getTitle() {
        return getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_maker);
    }

    /**
     * In edit mode this acts as a way back: it shows a fresh list-mode panel and returns false. In
     * list mode it simply returns true.
     */
    @Override
    public boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        if (this.editMode) {
            detailsActivity.showContent(new NotificationPanel());
            return false;
        }
        return true;
    }

    /**
     * Removes the notification posted by showLockNotification, using the same id.
     */
    public static void cancelLockNotification(Context context) {
        ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(19790);
    }

    /**
     * This is the same preferences file that showLockNotification and loadLockConfig read colors
     * and icons from.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("ScreenLockNotification_PREFS", 0);
    }

    /**
     * Parses the icon JSON stored under key, a lock job name, into a MetalIconDrawable. Any
     * exception while reading or parsing, such as malformed JSON, falls back to the default
     * drawable, so callers always get an instance.
     */
    public static MetalIconDrawable loadLockConfig(Context context, String key) {
        try {
            return new MetalIconDrawable(context.getResources(), new JSONObject(context.getApplicationContext().getSharedPreferences("ScreenLockNotification_PREFS", 0).getString(key, null)));
        } catch (Exception e) {
            return new MetalIconDrawable(context.getResources());
        }
    }

    @Override
    public void setupDetails(DetailsActivity detailsActivity) {
        // The editor starts from the icon saved for jobName. The OK handler receives this panel,
        // the same IconCustomizer instance shown in the frame, and the activity.
        if (this.editMode) {
            detailsActivity.activityToolbar.reset();
            FrameLayout frameLayout = (FrameLayout) getView().findViewById(com.nordalin.android.screenlockpro.R.id.frameContainer);
            final IconCustomizer iconCustomizer = new IconCustomizer(detailsActivity, loadLockConfig(detailsActivity.getApplicationContext(), this.jobName));
            frameLayout.addView(iconCustomizer.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            Button button = (Button) getView().findViewById(com.nordalin.android.screenlockpro.R.id.cancelButton);
            final DetailsActivity detailsActivity2 = detailsActivity;
            button.setOnClickListener(new OpenPanelClickListener(this, detailsActivity2));
            ((Button) getView().findViewById(com.nordalin.android.screenlockpro.R.id.okButton)).setOnClickListener(new NotificationSaveClickListener(this, iconCustomizer, detailsActivity2));
        } else {
            // The toolbar switch mirrors a boolean in ScreenOffAndLockFragment's preferences,
            // false when unset. It reports changes to MasterSwitchListener and is made visible
            // only in list mode.
            detailsActivity.activityToolbar.featureSwitch.setChecked(ScreenOffAndLockFragment.getPrefs(getContext()).getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false));
            FeatureSwitchPanel featureSwitchPanel = detailsActivity.activityToolbar;
            featureSwitchPanel.listener = new MasterSwitchListener(this);
            featureSwitchPanel.featureSwitch.setVisibility(View.VISIBLE);
            PrefsScreen prefsScreen = new PrefsScreen((FrameLayout) getView().findViewById(com.nordalin.android.screenlockpro.R.id.frameContainer));
            // Each item is always added to the group's list, but its view is built right away only
            // when the group already has a context. The same pattern repeats for every item below.
            PrefsScreen.ItemGroup itemGroup = ListBuilder.createGroup(true, prefsScreen);
            HeadingItem headingItem = new HeadingItem(getString(com.nordalin.android.screenlockpro.R.string.action_icons));
            itemGroup.items.add(headingItem);
            if (itemGroup.context != null) {
                itemGroup.addItemView(headingItem);
            }
            ButtonItem buttonItem = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.lock_admin));
            buttonItem.setIcon(loadLockConfig(getContext(), "Job.ADMIN_LOCK"));
            AdminLockListener adminLockListener = new AdminLockListener(this, detailsActivity);
            buttonItem.listener = adminLockListener;
            itemGroup.items.add(buttonItem);
            if (itemGroup.context != null) {
                itemGroup.addItemView(buttonItem);
            }
            // The smart lock entry appears only on API 21+, matching showLockNotification, which
            // never offers the smart lock below that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ButtonItem buttonItem2 = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.lock_smart));
                buttonItem2.setIcon(loadLockConfig(getContext(), "Job.SMART_LOCK"));
                SmartLockListener smartLockListener = new SmartLockListener(this, detailsActivity);
                buttonItem2.listener = smartLockListener;
                itemGroup.items.add(buttonItem2);
                if (itemGroup.context != null) {
                    itemGroup.addItemView(buttonItem2);
                }
            }
            PrefsScreen.ItemGroup itemGroup2 = ListBuilder.createGroup(true, prefsScreen);
            ButtonItem buttonItem3 = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_background_color));
            buttonItem3.setSummary(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_background_color_description));
            // The swatch shows the stored background color, with 0 when unset, the same default
            // showLockNotification applies.
            buttonItem3.setIcon(new CheckerboardDrawable(getPreferences(getContext()).getInt("backgroundColor", 0)));
            buttonItem3.listener = new BackgroundColorPickerListener(getContext(), getPreferences(getContext()), buttonItem3, detailsActivity);
            itemGroup2.items.add(buttonItem3);
            if (itemGroup2.context != null) {
                itemGroup2.addItemView(buttonItem3);
            }
            ButtonItem buttonItem4 = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_text_color));
            buttonItem4.setSummary(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_notification_text_color_description));
            // Unlike showLockNotification, which treats an unset textColor as 0 and keeps the
            // layout's text colors, this swatch falls back to a fixed non-zero color.
            buttonItem4.setIcon(new CheckerboardDrawable(getPreferences(getContext()).getInt("textColor", -12303292)));
            buttonItem4.listener = new TextColorPickerListener(getContext(), getPreferences(getContext()), buttonItem4, detailsActivity);
            itemGroup2.items.add(buttonItem4);
            if (itemGroup2.context != null) {
                itemGroup2.addItemView(buttonItem4);
            }
        }
    }
}
