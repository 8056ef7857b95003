/*
 * Builds the air swipe settings screen. It has a lock switch with a lock type choice, a wake-up
 * switch, a swipe-count choice with a delay slider, and an upside-down checkbox. setupDetails
 * reads the stored values, attaches listeners, works out which controls are enabled, and places
 * the controls in groups on a PrefsScreen built over the inflated frame container. Most listeners
 * write the new value to preferences and then bind ScreenOffAndLockService through the shared
 * serviceManager with an action, so the running service can react. Swipe count is enabled when
 * lock or wake is on, and the delay slider is enabled only when swipe count is enabled and its
 * selected pattern ends with "hold".
 */
package app.telverio.settings;

import app.prefs.PrefsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.common.ListBuilder;
import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.ChoiceItem;
import app.prefs.item.HeadingItem;
import app.prefs.item.SeekBarItem;
import app.prefs.item.SwitchPreference;
import app.prefs2.PrefsScreen;
import app.service.RestartAlarmService.BindingConnection;
import app.util2.UiHelper;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import unnamed.ServiceActionHandler;
import com.nordalin.android.screenlockpro.R;

/**
 * Settings screen for the air swipe gesture of {@link ScreenOffAndLockService}.
 */
public final class TelveRioSettingsFragment extends BaseDetailsFragment {

    /**
     * One connection object shared by every listener on this screen, including the delay slider
     * callback and the upside-down checkbox listener, so all service binds go through it.
     */
    public final BindingConnection serviceManager = new BindingConnection();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setupDetails(final DetailsActivity detailsActivity) {
        String eventDelayedByTitle = getString(R.string.screenoffandlock_telverio_event_delayed_by);
        final SeekBarItem eventDelayedBy = new SeekBarItem(eventDelayedByTitle);
        // The progress is in milliseconds, from 0 to 3000, and defaults to 750 when nothing is
        // stored.
        eventDelayedBy.setMax(3000);
        //noinspection ConstantConditions
        eventDelayedBy.setProgress((int) ScreenOffAndLockFragment.getPrefs(getContext())
                .getLong("85f7ba0ba7af9b9c122b27f8ee1e7dff", 750L));
        // Progress is divided by 1000 for display, so 750 becomes "0.75 seconds". The decimal
        // separator follows the default locale used by String.format.
        String seconds = String.format("%.2f seconds", eventDelayedBy.progress / 1000f);
        eventDelayedBy.setSummary(seconds);
        Context context = getContext();
        BindingConnection connection = this.serviceManager;
        // Slider changes are handed to ServiceDelayCallback with the slider, the context and the
        // shared connection.
        eventDelayedBy.listener = new ServiceDelayCallback(eventDelayedBy, context, connection);

        final String swipeCountTitle = getString(R.string.screenoffandlock_telverio_swipe_count);
        final ChoiceItem swipeCount = new ChoiceItem(swipeCountTitle, true);
        swipeCount.entries = PrefsStore.BLINK_PATTERNS;
        final Context prefsContext = getContext();
        //noinspection ConstantConditions
        SharedPreferences sharedPreferences = prefsContext.getApplicationContext()
                .getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE);
        // The stored index is read from the private preferences file with a default of 1. It is
        // used directly as an index into BLINK_PATTERNS, so it must lie within that array's
        // bounds.
        swipeCount.selected = sharedPreferences.getInt("08dabd212017cc3c343f38c4f7c0bdf5", 1);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.screenoffandlock_telverio_swipe_count_description));
        // The {{…}} tags are turned into markup by UiHelper.replaceTags, so the summary shows the
        // description, two line breaks, then the selected pattern in green.
        stringBuilder.append("{{br}}{{br}} {{font color='green'}}");
        stringBuilder.append(swipeCount.entries[swipeCount.selected]);
        stringBuilder.append("{{/font}}");
        swipeCount.setSummary(UiHelper.replaceTags(stringBuilder.toString()));
        swipeCount.listener = new ChoiceItem.ChoiceListener() {
    /**	<h3>Description:</h3>
    Fires after user makes choice
    */
    public void onChoice(ChoiceItem choiceItem, CharSequence item, int index) {
                // The summary is rebuilt from the chosen item, the index is stored, the delay
                // slider is toggled, and then the service is bound with ON_SWIPE_COUNT_CHANGED.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getString(R.string.screenoffandlock_telverio_swipe_count_description));
                stringBuilder.append("{{br}}{{br}} {{font color='green'}}");
                stringBuilder.append(item);
                stringBuilder.append("{{/font}}");
                choiceItem.setSummary(UiHelper.replaceTags(stringBuilder.toString()));
                //noinspection ConstantConditions
                ScreenOffAndLockFragment.getPrefs(getContext()).edit()
                        .putInt("08dabd212017cc3c343f38c4f7c0bdf5", index).apply();
                // A delay is meaningful only for patterns whose text ends with "hold". This line
                // checks the item text alone, not whether swipe count itself is enabled.
                eventDelayedBy.setEnabled(item.toString().endsWith("hold"));
                BindingConnection bindingConnection = serviceManager;
                Context serviceContext = getContext();
                //noinspection ConstantConditions
                bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.ON_SWIPE_COUNT_CHANGED);
            }
        };
        // This first delay state is computed again at the end of the lock and wake setup below,
        // and those later results are the ones that take effect.
        eventDelayedBy.setEnabled(PrefsStore.BLINK_PATTERNS[swipeCount.selected].endsWith("hold"));

        String lockTypesTitle = getString(R.string.lock_types);
        final ChoiceItem lockTypes = new ChoiceItem(lockTypesTitle, true);
        lockTypes.entries = new String[]{getString(R.string.lock_admin), getString(R.string.lock_smart)};
        //noinspection ConstantConditions
        int lockTypeIndex = lockTypes.selected = (!PrefsStore.isAirSwipeAdminLock(getContext())) ? 1 : 0;
        lockTypes.setSummary(lockTypes.entries[lockTypeIndex].toString());
        lockTypes.listener = new ChoiceItem.ChoiceListener() {
    /**	<h3>Description:</h3>
    Fires after user makes choice
    */
    public void onChoice(ChoiceItem choiceItem, CharSequence item, int index) {
                // Only a boolean is stored, true when the admin entry at index 0 is chosen. No
                // service bind follows this choice, unlike the switch listeners.
                lockTypes.setSummary(item.toString());
                //noinspection ConstantConditions
                ScreenOffAndLockFragment.getPrefs(getContext()).edit()
                        .putBoolean("7fed4d5d04746c804701e9271590393e", index == 0)
                        .apply();
            }
        };

        final String lockEnabledTitle = getString(R.string.screenoffandlock_telverio_lock_enabled);
        final SwitchPreference lockEnabled = new SwitchPreference(lockEnabledTitle);
        lockEnabled.setSummary(getString(R.string.screenoffandlock_telverio_lock_enabled_description));
        lockEnabled.listener = new SwitchPreference.OnChangeListener() {
    /**	<h3>Description:</h3>
    Fires after user changes switch
    */
    @Override
            public void onChanged(SwitchPreference item, boolean checked) {
                //noinspection ConstantConditions
                ScreenOffAndLockFragment.getPrefs(getContext()).edit()
                        .putBoolean("e732ef3b7c5f3f1e12132ce857e72aa6", checked)
                        .apply();
                // The value is saved first and the bind comes after, so the service reads the new
                // value when it handles ON_LOCK_CHANGED.
                BindingConnection bindingConnection = serviceManager;
                Context serviceContext = getContext();
                //noinspection ConstantConditions
                bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.ON_LOCK_CHANGED);
                // The lock type choice follows the lock switch directly.
                lockTypes.setEnabled(checked);
                boolean delayUsable = false;
                // The parameter is reused to hold "lock or wake". For example, with lock off and
                // wake stored as on, swipe count stays enabled.
                if (!checked) {
                    //noinspection ConstantConditions
                    checked = PrefsStore.isAirSwipeWakeEnabled(getContext());
                }
                swipeCount.setEnabled(checked);
                // This reads swipeCount.enabled, so it must come after the setEnabled call above.
                if (swipeCount.enabled && PrefsStore.BLINK_PATTERNS[swipeCount.selected].endsWith("hold")) {
                    delayUsable = true;
                }
                eventDelayedBy.setEnabled(delayUsable);
            }
        };
        //noinspection ConstantConditions
        lockEnabled.setChecked(PrefsStore.isAirSwipeLockEnabled(getContext()));

        // Initial enabled states follow the same rules the listeners apply. Lock types follow the
        // lock switch, and swipe count needs lock or wake.
        lockTypes.setEnabled(lockEnabled.checked);
        swipeCount.setEnabled(lockEnabled.checked || PrefsStore.isAirSwipeWakeEnabled(getContext()));
        eventDelayedBy.setEnabled(swipeCount.enabled && PrefsStore.BLINK_PATTERNS[swipeCount.selected]
                .endsWith("hold"));

        final String upsideDownTitle = getString(R.string.screenoffandlock_telverio_upside_down_sensor);
        final CheckBoxItem upsideDownSensor = new CheckBoxItem(upsideDownTitle);
        // Without an accelerometer the checkbox is disabled and shows a not-available note.
        if (!UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext())) {
            upsideDownSensor.setEnabled(false);
            upsideDownSensor.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
        } else {
            String description = getString(R.string.screenoffandlock_telverio_upside_down_sensor_description);
            upsideDownSensor.setSummary(description);
            Context sensorContext = getContext();
            BindingConnection bindingConnection = this.serviceManager;
            // The listener stores the checkbox under the same key read below and binds the service
            // with ScreenOffServiceCallback, which calls updateMotionFlag.
            UpsideDownToggleListener listener = new UpsideDownToggleListener(sensorContext, bindingConnection);
            //noinspection ConstantConditions
            SharedPreferences prefs = sensorContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE);
            // The default checked state is whether an accelerometer exists, which is always true
            // inside this branch.
            upsideDownSensor.setChecked(prefs.getBoolean("d3c79fb1c73a381b7768d3c2c9e21f07", UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, sensorContext)));
            upsideDownSensor.listener = listener;
        }

        final String wakeupTitle = getString(R.string.screenoffandlock_telverio_wakeup_enabled);
        final SwitchPreference wakeupEnabled = new SwitchPreference(wakeupTitle);
        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append(getString(R.string.screenoffandlock_telverio_wakeup_enabled_description));
        stringBuilder3.append("{{br}}");
        stringBuilder3.append(getString(R.string.screenoffandlock_sensor_wakeup_enabled_description_notes));
        wakeupEnabled.setSummary(UiHelper.replaceTags(stringBuilder3.toString()));
        //noinspection ConstantConditions
        wakeupEnabled.setChecked(PrefsStore.isAirSwipeWakeEnabled(getContext()));
        wakeupEnabled.listener = new SwitchPreference.OnChangeListener() {
    /**	<h3>Description:</h3>
    Fires after user changes switch
    */
    @Override
            public void onChanged(SwitchPreference item, boolean checked) {
                //noinspection ConstantConditions
                ScreenOffAndLockFragment.getPrefs(getContext()).edit()
                        .putBoolean("f9dac57e7e1cc5609981b30936caf675", checked)
                        .apply();
                // The wake switch mirrors the lock switch. It saves, binds with ON_WAKEUP_CHANGED,
                // and recomputes the dependent items.
                boolean delayUsable = false;
                boolean sensorEnabled;
                // The upside-down checkbox is usable only when wake is on and an accelerometer is
                // present.
                if (checked) {
                    //noinspection ConstantConditions
                    sensorEnabled = UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext());
                } else {
                    sensorEnabled = false;
                }
                upsideDownSensor.setEnabled(sensorEnabled);
                BindingConnection bindingConnection = serviceManager;
                Context serviceContext = getContext();
                //noinspection ConstantConditions
                bindingConnection.bind(serviceContext, ScreenOffAndLockService.class, ServiceActionHandler.ON_WAKEUP_CHANGED);
                boolean swipeEnabled;
                // With wake off, swipe count stays enabled only if the lock switch is stored as
                // on.
                if (!checked) {
                    //noinspection ConstantConditions
                    swipeEnabled = PrefsStore.isAirSwipeLockEnabled(getContext());
                } else {
                    swipeEnabled = true;
                }
                swipeCount.setEnabled(swipeEnabled);
                // Must follow swipeCount.setEnabled because it reads swipeCount.enabled.
                if (swipeCount.enabled && PrefsStore.BLINK_PATTERNS[swipeCount.selected].endsWith("hold")) {
                    delayUsable = true;
                }
                eventDelayedBy.setEnabled(delayUsable);
            }
        };
        // The initial checkbox state overrides the earlier setup. Without an accelerometer the
        // result is still false, so the not-available summary stays consistent.
        upsideDownSensor.setEnabled(wakeupEnabled.checked && UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext()));
        boolean delayUsable = false;
        // Swipe count and the delay slider are computed once more here using "wake or lock", which
        // gives the same result as the lock-side calculation above.
        swipeCount.setEnabled(wakeupEnabled.checked || PrefsStore.isAirSwipeLockEnabled(getContext()));
        if (swipeCount.enabled && PrefsStore.BLINK_PATTERNS[swipeCount.selected].endsWith("hold")) {
            delayUsable = true;
        }
        eventDelayedBy.setEnabled(delayUsable);
        // getView must not be null here. It depends on createContentView having inflated a layout
        // that contains frameContainer.
        View view = getView();
        //noinspection ConstantConditions
        FrameLayout frameLayout = view.findViewById(R.id.frameContainer);
        PrefsScreen prefsScreen = new PrefsScreen(frameLayout);

        // Each item is added to the group's list, and it is added as a view only when the group
        // has a context, which is why the same pair of steps repeats for every item.
        PrefsScreen.ItemGroup lockGroup = ListBuilder.createGroup(true, prefsScreen);
        String lockGroupTitle = getString(R.string.screenoffandlock_sensor_group_lock);
        HeadingItem lockHeading = new HeadingItem(lockGroupTitle);
        lockGroup.items.add(lockHeading);
        if (lockGroup.context != null) {
            lockGroup.addItemView(lockHeading);
        }
        lockGroup.items.add(lockEnabled);
        if (lockGroup.context != null) {
            lockGroup.addItemView(lockEnabled);
        }
        // The lock type choice is shown only on Lollipop and later. On older versions its stored
        // value is still read but the choice is not displayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lockGroup.items.add(lockTypes);
            if (lockGroup.context != null) {
                lockGroup.addItemView(lockTypes);
            }
        }

        PrefsScreen.ItemGroup wakeupGroup = ListBuilder.createGroup(true, prefsScreen);
        String wakeupGroupTitle = this.getString(R.string.screenoffandlock_sensor_group_wakeup);
        HeadingItem wakeupHeading = new HeadingItem(wakeupGroupTitle);
        wakeupGroup.items.add(wakeupHeading);
        if (wakeupGroup.context != null) {
            wakeupGroup.addItemView(wakeupHeading);
        }
        wakeupGroup.items.add(wakeupEnabled);
        if (wakeupGroup.context != null) {
            wakeupGroup.addItemView(wakeupEnabled);
        }
        // This group has no heading, so the swipe count choice and the delay slider appear
        // directly under the wake-up group.
        PrefsScreen.ItemGroup swipeGroup = ListBuilder.createGroup(true, prefsScreen);
        swipeGroup.items.add(swipeCount);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(swipeCount);
        }
        swipeGroup.items.add(eventDelayedBy);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(eventDelayedBy);
        }

        PrefsScreen.ItemGroup specialGroup = ListBuilder.createGroup(true, prefsScreen);
        String categorySpecial = this.getString(R.string.category_special);
        HeadingItem specialHeading = new HeadingItem(categorySpecial);
        specialGroup.items.add(specialHeading);
        if (specialGroup.context != null) {
            specialGroup.addItemView(specialHeading);
        }
        specialGroup.items.add(upsideDownSensor);
        if (specialGroup.context != null) {
            specialGroup.addItemView(upsideDownSensor);
        }

    }

    @Override
    public boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        // Returning true tells DetailsActivity that this screen has a master switch.
        return true;
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated container provides the frameContainer that setupDetails looks up. Passing
        // false leaves attaching the view to the caller.
        return layoutInflater.inflate(R.layout.ig_panel_frame_container, viewGroup, false);
    }

    @Override
    public String getTitle() {
        // The screen title comes from a string resource and is read each time this method is
        // called.
        String string = getString(R.string.screenoffandlock_telverio);
        return string;
    }

}
