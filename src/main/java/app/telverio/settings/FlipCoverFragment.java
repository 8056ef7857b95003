package app.telverio.settings;

import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;

import app.prefs.PrefsStore;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Flip-cover settings screen. It builds three groups: lock, wakeup, and a special group holding
 * the upside-down sensor option. Lock and wakeup changes are saved to prefs, and then lockService
 * is bound with an action.
 */
public final class FlipCoverFragment extends BaseDetailsFragment {

  public final RestartAlarmService.BindingConnection lockService = new RestartAlarmService.BindingConnection();

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void setupDetails(DetailsActivity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "detailsActivity");
    String string = getString(R.string.screenoffandlock_flipcover_event_delayed_by);
    SeekBarItem eventDelayedBy = new SeekBarItem(string);
    // The delay range is 0 to 3000 ms. The value is stored as a long but the slider holds an int,
    // so the cast below assumes it fits. It defaults to 750 ms.
    eventDelayedBy.setMax(3000);
    Context context = getContext();
    Intrinsics.checkNotNull(context);
    SharedPreferences sharedPreferences = ScreenOffAndLockFragment.getPrefs(context);
    eventDelayedBy.setProgress((int) sharedPreferences.getLong("56f796808ce8aa48ddf6e8379d20cb3d", 750L));
    boolean upsideSensor = false;
    // Shows the delay in seconds with two decimals, e.g. 750 gives "0.75 seconds". The default
    // locale may print a comma as the separator.
    String seconds = String.format("%.2f seconds", Arrays.copyOf(new Object[]{(float) eventDelayedBy.progress / 1000.0f}, 1));
    Intrinsics.checkExpressionValueIsNotNull(seconds, "java.lang.String.format(this, *args)");
    eventDelayedBy.setSummary(seconds);
    Context context2 = getContext();
    Intrinsics.checkNotNull(context2);
    Intrinsics.checkExpressionValueIsNotNull(context2, "context!!");
    RestartAlarmService.BindingConnection ref132 = lockService;
    Intrinsics.checkParameterIsNotNull(context2, "context");
    Intrinsics.checkParameterIsNotNull(ref132, "service");
    Intrinsics.checkParameterIsNotNull(eventDelayedBy, "eventDelayedBy");
    // The slider listener shares the same lockService connection as the rest of the screen.
    eventDelayedBy.listener = (new DelayChangeListener(eventDelayedBy, context2, ref132));
    String string2 = getString(R.string.screenoffandlock_flipcover_event_delayed);
    CheckBoxItem eventDelayed = new CheckBoxItem(string2);
    eventDelayed.setSummary(getString(R.string.screenoffandlock_flipcover_event_delayed_description));
    Context context3 = getContext();
    Intrinsics.checkNotNull(context3);
    // Read by name from the application context's prefs file. The default of true means the delay
    // counts as on until the user turns it off.
    SharedPreferences sharedPreferences2 = context3.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
    eventDelayed.setChecked(sharedPreferences2.getBoolean("7072cebe7f1fe827179c783c6d408e99", true));
    Context context4 = getContext();
    Intrinsics.checkNotNull(context4);
    Intrinsics.checkExpressionValueIsNotNull(context4, "context!!");
    RestartAlarmService.BindingConnection service2 = lockService;
    Intrinsics.checkParameterIsNotNull(context4, "context");
    Intrinsics.checkParameterIsNotNull(service2, "service");
    Intrinsics.checkParameterIsNotNull(eventDelayedBy, "eventDelayedBy");
    Intrinsics.checkParameterIsNotNull(eventDelayed, "eventDelayed");
    eventDelayed.listener = (new ScreenOffToggleListener(context4, eventDelayedBy, service2));
    // The slider is usable only while the delay checkbox is ticked.
    eventDelayedBy.setEnabled(eventDelayed.checked);
    String string3 = getString(R.string.lock_types);
    final ChoiceItem lockType = new ChoiceItem(string3, true);
    lockType.entries = (new String[]{getString(R.string.lock_admin), getString(R.string.lock_smart)});
    Context context5 = getContext();
    Intrinsics.checkNotNull(context5);
    // Index 0 is admin lock and index 1 is smart lock. The initial selection comes from whether
    // device admin is active, not from the saved choice.
    lockType.selected = (!IGDeviceAdminReceiver.isAdminActive(context5) ? 1 : 0);
    lockType.setSummary(lockType.entries[lockType.selected].toString());
    lockType.listener = (new LockTypeSelectionListener(lockType, this));
    String string4 = getString(R.string.screenoffandlock_flipcover_lock_enabled);
    final SwitchPreference lockEnabled = new SwitchPreference(string4);
    lockEnabled.setSummary(getString(R.string.screenoffandlock_flipcover_lock_enabled_description));
    // Master lock switch. It saves the flag, binds the service with ACTION_3, then passes the
    // enabled state down to the child items.
    lockEnabled.listener = (new SwitchPreference.OnChangeListener() {
      @Override
      public final void onChanged(SwitchPreference igSwitchPreference, boolean z) {
        Context context;
        context = getContext();
        Intrinsics.checkNotNull(context);
        app.prefs.ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("68b4a759c53e251a551e6d162f3e1ab1", z).apply();
        RestartAlarmService.BindingConnection bindingConnection = lockService;
        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        bindingConnection.bind(context2, ScreenOffAndLockService.class, unnamed.ServiceActionHandler.ACTION_3);
        lockType.setEnabled(z);
        eventDelayed.setEnabled(z);
        // Must run after eventDelayed.setEnabled above. The slider needs the checkbox to be both
        // enabled and ticked.
        eventDelayedBy.setEnabled(eventDelayed.enabled && eventDelayed.checked);
      }
    });
    Context context6 = getContext();
    Intrinsics.checkNotNull(context6);
    lockEnabled.setChecked(PrefsStore.isFlipLockEnabled(context6));
    // Sets the same enable rules as the listener for the initial state. Keep the two in step.
    lockType.setEnabled(lockEnabled.checked);
    eventDelayed.setEnabled(lockEnabled.checked);
    eventDelayedBy.setEnabled(eventDelayed.enabled && eventDelayed.checked);
    String string5 = getString(R.string.screenoffandlock_flipcover_upside_down_sensor);
    final CheckBoxItem upsideDownSensor = new CheckBoxItem(string5);
    Context context7 = getContext();
    Intrinsics.checkNotNull(context7);
    // Sensor type 1 is the accelerometer, as the fallback summary below names it.
    if (UiHelper.hasSensor(1, context7)) {
      upsideDownSensor.setSummary(getString(R.string.screenoffandlock_flipcover_upside_down_sensor_description));
      Context context8 = getContext();
      Intrinsics.checkNotNull(context8);
      Intrinsics.checkExpressionValueIsNotNull(context8, "context!!");
      RestartAlarmService.BindingConnection service3 = lockService;
      Intrinsics.checkParameterIsNotNull(context8, "context");
      Intrinsics.checkParameterIsNotNull(service3, "service");
      Intrinsics.checkParameterIsNotNull(upsideDownSensor, "upsideDownSensor");
      SharedPreferences sharedPreferences3 = context8.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
      boolean hasSensor = UiHelper.hasSensor(1, context8);
      // Inside this branch hasSensor is always true, so the option defaults to checked.
      upsideDownSensor.setChecked(sharedPreferences3.getBoolean("47cba065292944082990d275773e79ef", hasSensor));
      upsideDownSensor.listener = (new UpsideDownListener(context8, service3));
    } else {
      // This disabled state is set again below. Without an accelerometer, upsideSensor stays
      // false, so the item remains disabled.
      upsideDownSensor.setEnabled(false);
      upsideDownSensor.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
    }
    String string6 = getString(R.string.screenoffandlock_flipcover_wakeup_enabled);
    final SwitchPreference wakeupEnabled = new SwitchPreference(string6);
    wakeupEnabled.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_flipcover_wakeup_enabled_description) + "{{br}}" + getString(R.string.screenoffandlock_sensor_wakeup_enabled_description_notes)));
    Context context9 = getContext();
    Intrinsics.checkNotNull(context9);
    wakeupEnabled.setChecked(PrefsStore.isFlipWakeEnabled(context9));
    wakeupEnabled.listener = (new SwitchPreference.OnChangeListener() {
      @Override
      public final void onChanged(SwitchPreference igSwitchPreference, boolean z) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        app.prefs.ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("6f83029e2d6da5bd29b9c349492da76b", z).apply();
        boolean z2 = true;
        CheckBoxItem checkBoxItem = upsideDownSensor;
        // The upside-down option is usable only while wakeup is on and an accelerometer exists.
        if (z) {
          Context context2 = getContext();
          Intrinsics.checkNotNull(context2);
          if (!UiHelper.hasSensor(1, context2)) {
            z2 = false;
          }
        } else {
          z2 = false;
        }
        checkBoxItem.setEnabled(z2);
        RestartAlarmService.BindingConnection bindingConnection = lockService;
        Context context3 = getContext();
        Intrinsics.checkNotNull(context3);
        bindingConnection.bind(context3, ScreenOffAndLockService.class, unnamed.ServiceActionHandler.ACTION_4);
      }
    });
    // Applies the same rule as the wakeup listener for the initial state. upsideSensor starts
    // false, so the option is disabled when wakeup is off.
    if (wakeupEnabled.checked) {
      Context context10 = getContext();
      Intrinsics.checkNotNull(context10);
      upsideSensor = UiHelper.hasSensor(1, context10);
    }
    boolean z = upsideSensor;
    upsideDownSensor.setEnabled(z);
    // getView() must already hold the view of createContentView. Otherwise this throws.
    View view = getView();
    Intrinsics.checkNotNull(view);
    View findViewById = view.findViewById(R.id.frameContainer);
    // The frameContainer view in the layout must be a FrameLayout, or the cast fails.
    PrefsScreen prefsScreen = new PrefsScreen((FrameLayout) findViewById);
    String string7 = getString(R.string.screenoffandlock_sensor_group_lock);
    PrefsScreen.ItemGroup createGroup = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem headingItem = new HeadingItem(string7);
    createGroup.items.add(headingItem);
    // The item is always recorded in the group's list. A view is added only once the group has a
    // context. Every add below follows this pattern.
    if (createGroup.context != null) {
      createGroup.addItemView(headingItem);
    }
    SwitchPreference lockEnabled2 = lockEnabled;
    createGroup.items.add(lockEnabled2);
    if (createGroup.context != null) {
      createGroup.addItemView(lockEnabled2);
    }
    // The lock-type choice is shown only on API 21 and above. On older versions it is built and
    // wired but never added.
    if (Build.VERSION.SDK_INT >= 21) {
      ChoiceItem i2 = lockType;
      createGroup.items.add(i2);
      if (createGroup.context != null) {
        createGroup.addItemView(i2);
      }
    }
    CheckBoxItem checkBoxItem = eventDelayed;
    createGroup.items.add(checkBoxItem);
    if (createGroup.context != null) {
      createGroup.addItemView(checkBoxItem);
    }
    SeekBarItem item = eventDelayedBy;
    createGroup.items.add(item);
    if (createGroup.context != null) {
      createGroup.addItemView(item);
    }
    String string8 = getString(R.string.screenoffandlock_sensor_group_wakeup);
    PrefsScreen.ItemGroup createGroup2 = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem headingItem2 = new HeadingItem(string8);
    createGroup2.items.add(headingItem2);
    if (createGroup2.context != null) {
      createGroup2.addItemView(headingItem2);
    }
    SwitchPreference wakeupEnabled2 = wakeupEnabled;
    createGroup2.items.add(wakeupEnabled2);
    if (createGroup2.context != null) {
      createGroup2.addItemView(wakeupEnabled2);
    }
    String string9 = getString(R.string.category_special);
    PrefsScreen.ItemGroup createGroup3 = ListBuilder.createGroup(true, prefsScreen);
    HeadingItem headingItem3 = new HeadingItem(string9);
    createGroup3.items.add(headingItem3);
    if (createGroup3.context != null) {
      createGroup3.addItemView(headingItem3);
    }
    CheckBoxItem upsideDownSensor2 = upsideDownSensor;
    createGroup3.items.add(upsideDownSensor2);
    if (createGroup3.context != null) {
      createGroup3.addItemView(upsideDownSensor2);
    }
  }

  /**
   * Always true, so the activity shows its master switch for this screen.
   */
  @Override
  public boolean hasMasterSwitch(DetailsActivity detailsActivity) {
    Intrinsics.checkParameterIsNotNull(detailsActivity, "detailsActivity");
    return true;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    // Not attached to the root here. The caller's container attaches it.
    return inflater.inflate(R.layout.ig_panel_frame_container, viewGroup, false);
  }

  @Override
  public String getTitle() {
    String string = getString(R.string.screenoffandlock_flipcover);
    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.screenoffandlock_flipcover)");
    return string;
  }
}
