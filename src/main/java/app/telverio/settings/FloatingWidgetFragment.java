/*
 * Builds the floating-widget settings screen in one of two modes, chosen by editMode. In normal
 * mode, setupDetails creates eight items and loads each from preferences. It wires listeners that
 * save changes and bind the ScreenOffAndLockService through the shared serviceConnection, then
 * lays the items out in three headed groups. The toolbar's feature switch enables or disables all
 * eight items together, and turning it on first requests the overlay permission. Tapping the style
 * item opens a second instance with editMode set; its own layout holds an icon customizer with OK
 * and Cancel buttons.
 */
package app.telverio.settings;

import android.Manifest;
import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import unnamed.ServiceActionHandler;
import app.common.ListBuilder;
import app.lock.icon.IconCustomizer;
import app.prefs.PrefsStore;
import app.prefs.item.ButtonItem;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.ChoiceItem;
import app.prefs.item.HeadingItem;
import app.prefs.item.SeekBarItem;
import app.prefs2.PrefsScreen;
import app.prefs2.PrefsScreen.ItemGroup;
import app.service.RestartAlarmService;
import app.service.RestartAlarmService.BindingConnection;
import app.ui.settings.FeatureSwitchPanel;
import app.util2.UiHelper;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.screenlockpro.R;

public final class FloatingWidgetFragment extends BaseDetailsFragment {
    /**
     * The style item's click handler sets this on a fresh instance before showing it. It decides
     * both which layout createContentView returns and which branch setupDetails takes.
     */
    public boolean editMode;
    /**
     * A single connection shared by every listener of this screen, including the separate listener
     * classes that reach it through this field.
     */
    public final RestartAlarmService.BindingConnection serviceConnection = new RestartAlarmService.BindingConnection();

    @Override
    public final String getTitle() {
        String string = getString(R.string.screenoffandlock_floating_widget);
        return string;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        // Normal mode keeps the master switch. In edit mode, the activity is handed a new
        // normal-mode instance to show, and false is returned.
        if (!this.editMode) {
            return true;
        }
        detailsActivity.showContent(new FloatingWidgetFragment());
        return false;
    }

    @Override
    public final void setupDetails(final DetailsActivity detailsActivity) {
        final SeekBarItem alphaItem;
        final FloatingWidgetFragment floatingWidgetFragment = this;
        final ChoiceItem singleTapItem;
        // In edit mode the panel hosts the icon customizer with OK and Cancel buttons.
        if (floatingWidgetFragment.editMode) {
            detailsActivity.activityToolbar.reset();
            View view = floatingWidgetFragment.getView();
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameContainer);
            Context context = floatingWidgetFragment.getContext();
            // The customizer starts from the stored widget icon and fills frameContainer, which
            // exists because createContentView inflated the edit layout.
            IconCustomizer iconCustomizer = new IconCustomizer(detailsActivity, PrefsStore.getWidgetIcon(context));
            frameLayout.addView(iconCustomizer.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            View view2 = floatingWidgetFragment.getView();
            ((Button) view2.findViewById(R.id.cancelButton)).setOnClickListener(new PanelClickListener(floatingWidgetFragment, detailsActivity));
            view = floatingWidgetFragment.getView();
            ((Button) view.findViewById(R.id.okButton)).setOnClickListener(new ServiceStartClickListener(floatingWidgetFragment, iconCustomizer, detailsActivity));
            // Returning here leaves the normal items unbuilt, so none of the code below runs in
            // edit mode.
            return;
        }
        String styleTitle = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_style);
        final ButtonItem styleItem = new ButtonItem(styleTitle);
        Context context = floatingWidgetFragment.getContext();
        styleItem.setIcon(app.prefs.PrefsStore.getWidgetIcon(context));
        // Opens a new instance in edit mode instead of changing this instance's editMode.
        styleItem.listener = new ButtonItem.ButtonListener() {
            @Override
            public final void onClick(ButtonItem buttonItem) {
                FloatingWidgetFragment floatingWidgetFragment = new FloatingWidgetFragment();
                floatingWidgetFragment.editMode = true;
                detailsActivity.showContent(floatingWidgetFragment);
            }
        };
        String title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_size);
        final SeekBarItem sizeItem = new SeekBarItem(title);
        // With the 50 px offset, the range is 50 to 350 px. The stored default of 75 gives
        // progress 25 and the summary "75 px".
        sizeItem.setMax(300);
        // The size is stored in pixels; the seek bar starts at 50 px.
        sizeItem.setProgress(ScreenOffAndLockFragment.getPrefs(context).getInt("3d0de7c1bfec7a732acee32f004dc18c", 75) - 50);
        // The summary shows the short form and the description the long form of the same pixel
        // value; SizeChangeListener updates both in the same way.
        sizeItem.setSummary((sizeItem.progress + 50) + " px");
        sizeItem.setDescription((sizeItem.progress + 50) + " pixel");
        sizeItem.listener = new SizeChangeListener(sizeItem, floatingWidgetFragment);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_alpha);
        alphaItem = new SeekBarItem(title);
        // The range is 25% to 100%. The default fraction 0.50 gives 50 - 25 = progress 25 and the
        // summary "50%"; the int cast truncates any fraction of a percent.
        alphaItem.setMax(75);
        // The alpha is stored as a fraction; the seek bar shows percent starting at 25.
        alphaItem.setProgress((int) (context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0).getFloat("0b1b75ab0f070741e790de3d6ea15b7a", 0.50f) * ((float) 100)) - 25);
        alphaItem.setSummary((alphaItem.progress + 25) + "%");
        alphaItem.setDescription((alphaItem.progress + 25) + "% " + alphaItem.title);
        final BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
        // The alpha item's listener receives the same shared connection as every other item.
        alphaItem.listener = new SensitivityListener(alphaItem, context, bindingConnection);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_event_single_tap);
        singleTapItem = new ChoiceItem(title, true);
        // On API 19 and lower, the only entry is the lock_admin string, fixed at index 0 whatever
        // is stored. Later versions use the event-name array and the stored tap action.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            singleTapItem.entries = new String[]{floatingWidgetFragment.getString(R.string.lock_admin)};
            singleTapItem.selected = 0;
        } else {
            singleTapItem.entries = floatingWidgetFragment.getResources().getStringArray(R.array.screenoffandlock_floating_widget_eventnames);
            singleTapItem.selected = PrefsStore.getWidgetTapAction(context);
        }
        // The selected index reads entries directly, so a stored value outside the array throws
        // ArrayIndexOutOfBoundsException here.
        singleTapItem.setSummary(singleTapItem.entries[singleTapItem.selected].toString());
        singleTapItem.listener = new EventChangeListener(0, singleTapItem, floatingWidgetFragment);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_event_double_tap);
        final ChoiceItem doubleTapItem = new ChoiceItem(title, true);
        // The same API 19 fallback as the single-tap item. The double-tap item is still built, but
        // it is added to the screen only above API 19.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            doubleTapItem.entries = new String[]{floatingWidgetFragment.getString(R.string.lock_admin)};
            doubleTapItem.selected = 0;
        } else {
            doubleTapItem.entries = floatingWidgetFragment.getResources().getStringArray(R.array.screenoffandlock_floating_widget_eventnames);
            doubleTapItem.selected = PrefsStore.getWidgetDoubleTapAction(context);
        }
        doubleTapItem.setSummary(doubleTapItem.entries[doubleTapItem.selected].toString());
        doubleTapItem.listener = new EventChangeListener(1, doubleTapItem, floatingWidgetFragment);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_position_to_drag);
        final ChoiceItem positionItem = new ChoiceItem(title, true);
        // Position and placement use the same choice arrays on every API level.
        positionItem.entries = floatingWidgetFragment.getResources().getStringArray(R.array.screenoffandlock_floating_widget_positions);
        // Read under the same key that EventChangeListener writes for type 2, with a default index
        // of 0.
        positionItem.selected = context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0).getInt("8e3b431347aca2524a0a75d07065506b", 0);
        positionItem.setSummary(positionItem.entries[positionItem.selected].toString());
        positionItem.listener = new EventChangeListener(2, positionItem, floatingWidgetFragment);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_position_placement);
        final ChoiceItem placementItem = new ChoiceItem(title, true);
        placementItem.entries = floatingWidgetFragment.getResources().getStringArray(R.array.screenoffandlock_floating_widget_placements);
        // The same pattern, using the key that EventChangeListener writes for type 3.
        placementItem.selected = context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0).getInt("113176a704c41548bbff39da0ac9c1fb", 0);
        placementItem.setSummary(placementItem.entries[placementItem.selected].toString());
        placementItem.listener = new EventChangeListener(3, placementItem, floatingWidgetFragment);
        title = floatingWidgetFragment.getString(R.string.screenoffandlock_floating_widget_hide_in_landscape);
        final CheckBoxItem hideInLandscapeItem = new CheckBoxItem(title);
        // Defaults to unchecked; the listener below writes the same key.
        hideInLandscapeItem.setChecked(context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0).getBoolean("411de5935db26c91cb38494c1c5014d2", false));
        hideInLandscapeItem.listener = new CheckBoxItem.CheckListener() {
            @Override
            public final void onChecked(CheckBoxItem hideInLandscapeItem, boolean checked) {
                Context context = FloatingWidgetFragment.this.getContext();
                // The value is saved before the binding with HIDE_IN_LANDSCAPE_CHANGED is
                // requested, so the binding happens after the new value is stored.
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("411de5935db26c91cb38494c1c5014d2", checked).apply();
                FloatingWidgetFragment floatingWidgetFragment = FloatingWidgetFragment.this;
                BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
                Context bindContext = floatingWidgetFragment.getContext();
                bindingConnection.bind(bindContext, ScreenOffAndLockService.class, ServiceActionHandler.HIDE_IN_LANDSCAPE_CHANGED);
            }
        };
        FeatureSwitchPanel featureSwitchPanel = detailsActivity.activityToolbar;
        SwitchCompat switchCompat = featureSwitchPanel.featureSwitch;
        // The switch takes the stored flag before this screen's listener is installed.
        switchCompat.setChecked(PrefsStore.isFloatingWidgetEnabled(context));
        detailsActivity.activityToolbar.listener = new FeatureSwitchPanel.CheckedListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, boolean checked) {
                // Turning the switch on goes through a SYSTEM_ALERT_WINDOW permission request, and
                // nothing is saved until the request reports a grant or a denial.
                if (checked) {
                    Context context = FloatingWidgetFragment.this.getContext();
                    Context applicationContext = context.getApplicationContext();
                    String dialogTitle = FloatingWidgetFragment.this.getString(R.string.permission_dialog_title);
                    // The message takes the app name as its argument and passes through
                    // UiHelper.replaceTags before the request gets it.
                    String dialogMessage = FloatingWidgetFragment.this.getString(R.string.permission_system_alert_window, FloatingWidgetFragment.this.getString(R.string.app_name));
                    String replaceTags = UiHelper.replaceTags(dialogMessage);
                    IGAppPermission.PermissionRequest.PermissionListener permissionListener = new IGAppPermission.PermissionRequest.PermissionListener() {
                        @Override
                        public final void onDenied(String permission) {
                            // A denial that arrives after the fragment has lost its context is
                            // ignored, leaving the switch and items unchanged. Otherwise, the flag
                            // is cleared, the switch is unchecked and all eight items are
                            // disabled.
                            if (FloatingWidgetFragment.this.getContext() != null) {
                                Context context = FloatingWidgetFragment.this.getContext();
                                PrefsStore.setFloatingWidgetEnabled(context, false);
                                CompoundButton switchCompat = compoundButton;
                                switchCompat.setChecked(false);
                                styleItem.setEnabled(false);
                                sizeItem.setEnabled(false);
                                alphaItem.setEnabled(false);
                                singleTapItem.setEnabled(false);
                                doubleTapItem.setEnabled(false);
                                positionItem.setEnabled(false);
                                placementItem.setEnabled(false);
                                hideInLandscapeItem.setEnabled(false);
                            }
                        }

                        @Override
                        public final void onGranted(String permission) {
                            // The grant can arrive after the fragment has lost its context, so the
                            // application context stores it and binds.
                            Context context = applicationContext;
                            PrefsStore.setFloatingWidgetEnabled(context, true);
                            FloatingWidgetFragment floatingWidgetFragment = FloatingWidgetFragment.this;
                            BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
                            Context bindContext = applicationContext;
                            // ServiceRestartOnGrant makes a bound ScreenOffAndLockService call
                            // updateFloatingWidget.
                            bindingConnection.bind(bindContext, ScreenOffAndLockService.class, ServiceRestartOnGrant.INSTANCE);
                            styleItem.setEnabled(true);
                            sizeItem.setEnabled(true);
                            alphaItem.setEnabled(true);
                            singleTapItem.setEnabled(true);
                            doubleTapItem.setEnabled(true);
                            positionItem.setEnabled(true);
                            placementItem.setEnabled(true);
                            hideInLandscapeItem.setEnabled(true);
                        }
                    };
                    // The request is built with the application context, the same one onGranted
                    // later uses.
                    new IGAppPermission.PermissionRequest(applicationContext, dialogTitle, replaceTags, permissionListener).request(Manifest.permission.SYSTEM_ALERT_WINDOW);
                } else {
                    // Turning the switch off needs no permission. The flag is cleared, the service
                    // is bound with ServiceRestartOnRevoke, which also calls updateFloatingWidget,
                    // and all eight items are disabled.
                    Context context = FloatingWidgetFragment.this.getContext();
                    PrefsStore.setFloatingWidgetEnabled(context, false);
                    FloatingWidgetFragment floatingWidgetFragment = FloatingWidgetFragment.this;
                    BindingConnection bindingConnection = floatingWidgetFragment.serviceConnection;
                    Context bindContext = floatingWidgetFragment.getContext();
                    bindingConnection.bind(bindContext, ScreenOffAndLockService.class, ServiceRestartOnRevoke.INSTANCE);
                    styleItem.setEnabled(false);
                    sizeItem.setEnabled(false);
                    alphaItem.setEnabled(false);
                    singleTapItem.setEnabled(false);
                    doubleTapItem.setEnabled(false);
                    positionItem.setEnabled(false);
                    placementItem.setEnabled(false);
                    hideInLandscapeItem.setEnabled(false);
                }
            }
        };
        // 0 is View.VISIBLE.
        detailsActivity.activityToolbar.featureSwitch.setVisibility(0);
        FeatureSwitchPanel featureSwitchPanel2 = detailsActivity.activityToolbar;
        CompoundButton compoundButton = featureSwitchPanel2.featureSwitch;
        boolean isChecked = compoundButton.isChecked();
        // All eight items follow the switch state here, as the switch listener toggles them later.
        styleItem.setEnabled(isChecked);
        sizeItem.setEnabled(isChecked);
        alphaItem.setEnabled(isChecked);
        singleTapItem.setEnabled(isChecked);
        doubleTapItem.setEnabled(isChecked);
        positionItem.setEnabled(isChecked);
        placementItem.setEnabled(isChecked);
        hideInLandscapeItem.setEnabled(isChecked);
        // In this mode createContentView returns null, and frameContainer is looked up in whatever
        // view getView() returns.
        View listView = floatingWidgetFragment.getView();
        PrefsScreen prefsScreen = new PrefsScreen((FrameLayout) listView.findViewById(R.id.frameContainer));
        PrefsScreen prefsScreen2 = prefsScreen;
        // Each of the three groups starts with a heading. Every item goes into the group's items
        // list, but its view is added only when the group already has a context.
        ItemGroup newGroup = ListBuilder.createGroup(true, prefsScreen2);
        ItemGroup itemGroup = newGroup;
        String actionsTitle = floatingWidgetFragment.getString(R.string.action_icon);
        HeadingItem headingItem = new HeadingItem(actionsTitle);
        itemGroup.items.add(headingItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(headingItem);
        }
        itemGroup.items.add(styleItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(styleItem);
        }
        itemGroup.items.add(sizeItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(sizeItem);
        }
        itemGroup.items.add(alphaItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(alphaItem);
        }
        newGroup = ListBuilder.createGroup(true, prefsScreen2);
        itemGroup = newGroup;
        actionsTitle = floatingWidgetFragment.getString(R.string.action_action);
        HeadingItem headingItem2 = new HeadingItem(actionsTitle);
        itemGroup.items.add(headingItem2);
        if (itemGroup.context != null) {
            itemGroup.addItemView(headingItem2);
        }
        itemGroup.items.add(singleTapItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(singleTapItem);
        }
        // Double tap is listed only above API 19, matching the single-entry fallback used at and
        // below that level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            itemGroup.items.add(doubleTapItem);
            if (itemGroup.context != null) {
                itemGroup.addItemView(doubleTapItem);
            }
        }
        newGroup = ListBuilder.createGroup(true, prefsScreen2);
        itemGroup = newGroup;
        actionsTitle = floatingWidgetFragment.getString(R.string.action_configure);
        HeadingItem headingItem3 = new HeadingItem(actionsTitle);
        itemGroup.items.add(headingItem3);
        if (itemGroup.context != null) {
            itemGroup.addItemView(headingItem3);
        }
        itemGroup.items.add(positionItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(positionItem);
        }
        itemGroup.items.add(placementItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(placementItem);
        }
        itemGroup.items.add(hideInLandscapeItem);
        if (itemGroup.context != null) {
            itemGroup.addItemView(hideInLandscapeItem);
        }
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only edit mode supplies a layout, the frame container with OK and Cancel buttons; normal
        // mode returns null.
        return this.editMode ? layoutInflater.inflate(R.layout.ig_panel_frame_container_with_ok_cancel, viewGroup, false) : null;
    }
}
