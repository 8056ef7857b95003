/*
 * Builds the flip-cover settings screen in three groups. The lock group holds the lock switch,
 * lock type, delay checkbox and delay slider. The wakeup group holds the wakeup switch, and the
 * special group the upside-down sensor checkbox. setupDetails reads each item's state from
 * preferences and wires listeners that save changes and bind the shared lockService connection to
 * ScreenOffAndLockService. It also links enabled states so dependent items follow their parent
 * switch.
 */
package app.telverio.settings;

import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;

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
import app.service.RestartAlarmService;
import app.util2.UiHelper;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.screenlockpro.R;

public final class FlipCoverFragment extends BaseDetailsFragment {

  /**
   * One connection shared by this fragment and the listeners it creates, used to bind
   * ScreenOffAndLockService after a setting changes.
   */
  public final RestartAlarmService.BindingConnection lockService = new RestartAlarmService.BindingConnection();

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void setupDetails(DetailsActivity activity) {
    String delayedByTitle = getString(R.string.screenoffandlock_flipcover_event_delayed_by);
    SeekBarItem eventDelayedBy = new SeekBarItem(delayedByTitle);
    // The slider value is in milliseconds, from 0 to 3000.
    eventDelayedBy.setMax(3000);
    Context context = requireContext();
    SharedPreferences sharedPreferences = ScreenOffAndLockFragment.getPrefs(context);
    // Stored as a long with a default of 750, then narrowed to int for the slider.
    eventDelayedBy.setProgress((int) sharedPreferences.getLong("56f796808ce8aa48ddf6e8379d20cb3d", 750L));
    // Stays false unless the wakeup switch is on and an accelerometer exists. It sets the
    // upside-down checkbox's enabled state near the end.
    boolean upsideSensor = false;
    // Milliseconds are shown as seconds with two decimals, so 750 gives "0.75 seconds".
    // String.format uses the default locale, so the separator may be a comma.
    String seconds = String.format("%.2f seconds", (float) eventDelayedBy.progress / 1000.0f);
    eventDelayedBy.setSummary(seconds);
    eventDelayedBy.listener = (new DelayChangeListener(eventDelayedBy, context, lockService));
    String delayedTitle = getString(R.string.screenoffandlock_flipcover_event_delayed);
    CheckBoxItem eventDelayed = new CheckBoxItem(delayedTitle);
    eventDelayed.setSummary(getString(R.string.screenoffandlock_flipcover_event_delayed_description));
    // A separate private preferences file from the one ScreenOffAndLockFragment.getPrefs returns.
    // It holds the delay checkbox and upside-down sensor flags.
    SharedPreferences extrasPrefs = context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE);
    eventDelayed.setChecked(extrasPrefs.getBoolean("7072cebe7f1fe827179c783c6d408e99", true));
    eventDelayed.listener = (new ScreenOffToggleListener(context, eventDelayedBy, lockService));
    // The slider is usable only while the delay checkbox is checked. This is recomputed below once
    // the lock switch state is known.
    eventDelayedBy.setEnabled(eventDelayed.checked);
    String lockTypesTitle = getString(R.string.lock_types);
    final ChoiceItem lockType = new ChoiceItem(lockTypesTitle, true);
    lockType.entries = (new String[]{getString(R.string.lock_admin), getString(R.string.lock_smart)});
    // Index 0 is the admin lock and index 1 the smart lock. Admin is preselected only when
    // IGDeviceAdminReceiver reports the device admin as active.
    lockType.selected = (!IGDeviceAdminReceiver.isAdminActive(context) ? 1 : 0);
    lockType.setSummary(lockType.entries[lockType.selected].toString());
    lockType.listener = (new LockTypeSelectionListener(lockType, this));
    String lockEnabledTitle = getString(R.string.screenoffandlock_flipcover_lock_enabled);
    final SwitchPreference lockEnabled = new SwitchPreference(lockEnabledTitle);
    lockEnabled.setSummary(getString(R.string.screenoffandlock_flipcover_lock_enabled_description));
    // Saves the flag, binds the service with ACTION_3, then updates the dependent items. The delay
    // slider needs its checkbox both enabled and checked, so turning this switch off disables the
    // slider even while the delay box stays checked.
    lockEnabled.listener = (new SwitchPreference.OnChangeListener() {
      @Override
      public final void onChanged(SwitchPreference switchPreference, boolean checked) {
        ScreenOffAndLockFragment.getPrefs(requireContext()).edit().putBoolean("68b4a759c53e251a551e6d162f3e1ab1", checked).apply();
        lockService.bind(requireContext(), ScreenOffAndLockService.class, unnamed.ServiceActionHandler.ACTION_3);
        lockType.setEnabled(checked);
        eventDelayed.setEnabled(checked);
        eventDelayedBy.setEnabled(eventDelayed.enabled && eventDelayed.checked);
      }
    });
    // The initial enabled states below follow the same rules as the listener above.
    lockEnabled.setChecked(PrefsStore.isFlipLockEnabled(context));
    lockType.setEnabled(lockEnabled.checked);
    eventDelayed.setEnabled(lockEnabled.checked);
    eventDelayedBy.setEnabled(eventDelayed.enabled && eventDelayed.checked);
    String upsideDownTitle = getString(R.string.screenoffandlock_flipcover_upside_down_sensor);
    final CheckBoxItem upsideDownSensor = new CheckBoxItem(upsideDownTitle);
    // Without an accelerometer the checkbox gets no listener and shows a not-available summary
    // with "Accelerometer" as the format argument.
    if (UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, context)) {
      upsideDownSensor.setSummary(getString(R.string.screenoffandlock_flipcover_upside_down_sensor_description));
      boolean hasSensor = UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, context);
      // Defaults to checked, since this branch runs only when the sensor exists.
      upsideDownSensor.setChecked(extrasPrefs.getBoolean("47cba065292944082990d275773e79ef", hasSensor));
      upsideDownSensor.listener = (new UpsideDownListener(context, lockService));
    } else {
      upsideDownSensor.setEnabled(false);
      upsideDownSensor.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
    }
    String wakeupTitle = getString(R.string.screenoffandlock_flipcover_wakeup_enabled);
    final SwitchPreference wakeupEnabled = new SwitchPreference(wakeupTitle);
    // The two descriptions are joined with the {{br}} tag before replaceTags processes the whole
    // text.
    wakeupEnabled.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_flipcover_wakeup_enabled_description) + "{{br}}" + getString(R.string.screenoffandlock_sensor_wakeup_enabled_description_notes)));
    wakeupEnabled.setChecked(PrefsStore.isFlipWakeEnabled(context));
    wakeupEnabled.listener = (new SwitchPreference.OnChangeListener() {
      @Override
      public final void onChanged(SwitchPreference switchPreference, boolean checked) {
        ScreenOffAndLockFragment.getPrefs(requireContext()).edit().putBoolean("6f83029e2d6da5bd29b9c349492da76b", checked).apply();
        // Usable only when wakeup is checked and an accelerometer is present. Checked with no
        // sensor gives false, and unchecked always gives false.
        boolean upsideDownUsable = true;
        if (checked) {
          if (!UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, requireContext())) {
            upsideDownUsable = false;
          }
        } else {
          upsideDownUsable = false;
        }
        upsideDownSensor.setEnabled(upsideDownUsable);
        lockService.bind(requireContext(), ScreenOffAndLockService.class, unnamed.ServiceActionHandler.ACTION_4);
      }
    });
    // Applies the wakeup listener's rule to the initial state.
    if (wakeupEnabled.checked) {
      upsideSensor = UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, context);
    }
    upsideDownSensor.setEnabled(upsideSensor);
    // getView() must already hold the view of createContentView. Otherwise this throws.
    View view = requireView();
    // Items go into the frameContainer view of the layout that createContentView inflates.
    PrefsScreen prefsScreen = new PrefsScreen(view.findViewById(R.id.frameContainer));
    String lockGroupTitle = getString(R.string.screenoffandlock_sensor_group_lock);
    // Each item follows the same pattern: it is added to the group's items list, and its view is
    // built only when the group has a context.
    PrefsScreen.ItemGroup lockGroup = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem lockHeading = new HeadingItem(lockGroupTitle);
    lockGroup.items.add(lockHeading);
    if (lockGroup.context != null) {
      lockGroup.addItemView(lockHeading);
    }
    lockGroup.items.add(lockEnabled);
    if (lockGroup.context != null) {
      lockGroup.addItemView(lockEnabled);
    }
    // The lock-type choice is added only on Android 5.0 (API 21) and later. On older versions it
    // is still created and given a listener, but never added.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      lockGroup.items.add(lockType);
      if (lockGroup.context != null) {
        lockGroup.addItemView(lockType);
      }
    }
    lockGroup.items.add(eventDelayed);
    if (lockGroup.context != null) {
      lockGroup.addItemView(eventDelayed);
    }
    lockGroup.items.add(eventDelayedBy);
    if (lockGroup.context != null) {
      lockGroup.addItemView(eventDelayedBy);
    }
    String wakeupGroupTitle = getString(R.string.screenoffandlock_sensor_group_wakeup);
    PrefsScreen.ItemGroup wakeupGroup = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem wakeupHeading = new HeadingItem(wakeupGroupTitle);
    wakeupGroup.items.add(wakeupHeading);
    if (wakeupGroup.context != null) {
      wakeupGroup.addItemView(wakeupHeading);
    }
    wakeupGroup.items.add(wakeupEnabled);
    if (wakeupGroup.context != null) {
      wakeupGroup.addItemView(wakeupEnabled);
    }
    String specialGroupTitle = getString(R.string.category_special);
    PrefsScreen.ItemGroup specialGroup = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem specialHeading = new HeadingItem(specialGroupTitle);
    specialGroup.items.add(specialHeading);
    if (specialGroup.context != null) {
      specialGroup.addItemView(specialHeading);
    }
    specialGroup.items.add(upsideDownSensor);
    if (specialGroup.context != null) {
      specialGroup.addItemView(upsideDownSensor);
    }
  }

  /**
   * Returns true for any activity and does not use the argument.
   */
  @Override
  public boolean hasMasterSwitch(DetailsActivity detailsActivity) {
    return true;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
    // attachToRoot is false, so the container only supplies layout parameters and the caller
    // attaches the returned view.
    return inflater.inflate(R.layout.ig_panel_frame_container, viewGroup, false);
  }

  @Override
  public String getTitle() {
    return getString(R.string.screenoffandlock_flipcover);
  }
}
