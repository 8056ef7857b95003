/*
 * Settings screen for the shake feature. It inflates a layout holding a lock-type radio group and
 * a frame container, and setupDetails fills both once the view exists. The toolbar master switch,
 * the radio group and the preference items each write their own preference key. Items that affect
 * the running service then bind ScreenOffAndLockService through the shared serviceHelper, passing
 * a matching ConnectionCheck action. A calibration card runs a ten-second ShakeDetector session
 * and stores the peak reading, and the wake-up switch enables or disables the wake-up time seek
 * bar and the upside-down checkbox.
 */
package app.telverio.settings;

import app.prefs.PrefsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.screenlockpro.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.common.ListBuilder;
import app.lock.sensor.ShakeDetector;
import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.CustomItem;
import app.prefs.item.HeadingItem;
import app.prefs.item.SeekBarItem;
import app.prefs.item.SwitchPreference;
import app.prefs2.PrefsScreen;
import app.service.RestartAlarmService;
import app.ui.settings.FeatureSwitchPanel;
import app.util2.UiHelper;

public final class ShakeSettingsFragment extends BaseDetailsFragment {

    /**
     * One binding helper per fragment, shared by the master switch, the calibration run and the
     * upside-down checkbox listener.
     */
    public final RestartAlarmService.BindingConnection serviceHelper = new RestartAlarmService.BindingConnection();

    @Override
    public void setupDetails(@NotNull DetailsActivity detailsActivity) {

        SwitchCompat featureSwitch = detailsActivity.activityToolbar.featureSwitch;
        Context switchContext = requireContext();
        // The initial switch state comes from PrefsStore; the listener below writes the key
        // directly rather than through PrefsStore.
        featureSwitch.setChecked(PrefsStore.isShakeEnabled(switchContext));

        FeatureSwitchPanel featureMenuButton = detailsActivity.activityToolbar;

        featureMenuButton.listener = new FeatureSwitchPanel.CheckedListener() {
            @Override
            public final void onCheckedChanged(@Nullable CompoundButton buttonView, boolean isChecked) {
                Context prefsContext = requireContext();
                // Writes the preference first, then binds the service with ShakeEnableAction so
                // that updateTouchHelper runs after the change.
                ScreenOffAndLockFragment.getPrefs(prefsContext).edit().putBoolean("69b3a891b5596695bc903ed0cb87a064", isChecked).apply();
                Context serviceContext = requireContext();
                serviceHelper.bind(serviceContext, ScreenOffAndLockService.class, ShakeEnableAction.INSTANCE);
            }
        };

        // The toolbar switch is shown only after its state and listener are set.
        featureMenuButton.featureSwitch.setVisibility(View.VISIBLE);

        View view = this.requireView();
        RadioButton adminLock = view.findViewById(R.id.admin_lock);
        view = this.requireView();
        RadioButton smartLock = view.findViewById(R.id.smart_lock);
        Context context = this.requireContext();
        // Exactly one radio button starts checked: admin lock when the stored flag is set,
        // otherwise smart lock.
        if (PrefsStore.isShakeAdminLock(context)) {
            adminLock.setChecked(true);
        } else {
            smartLock.setChecked(true);
        }

        // Smart lock is not offered on API 19 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // This overrides the stored choice on these versions. Because the group listener is
            // attached only afterwards, the stored value is not rewritten.
            adminLock.setChecked(true);
            smartLock.setVisibility(View.GONE);
        }

        view = this.requireView();
        ((RadioGroup) (view.findViewById(R.id.lockTypeGroup))).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(@Nullable RadioGroup group, int checkedId) {
                Context groupContext = requireContext();
                // Stores true only when the admin-lock button is checked; any other id, including
                // smart lock, stores false.
                ListBuilder.putBoolean(groupContext, "72550b0a36f1e99214aa94f961ce2c3e", checkedId == R.id.admin_lock);
            }
        });

        view = this.requireView();
        FrameLayout frameContainer = (FrameLayout) view.findViewById(R.id.frameContainer);

        PrefsScreen prefsScreen = new PrefsScreen(frameContainer);
        PrefsScreen.ItemGroup mainGroup = ListBuilder.createGroup(true, prefsScreen);

        CustomItem.CustomRenderer customRenderer = new CustomItem.CustomRenderer() {
            @Override
            public final void render(@NotNull RelativeLayout relativeLayout) {
                Context context = requireContext();
                // -1 means never calibrated: the header then shows "-" and the button offers
                // calibrate instead of recalibrate.
                float calibrationValue = ScreenOffAndLockFragment.getPrefs(context).getFloat("b33436b6b03e5e15bcee322be1c91c27", -1.0F);
                Context viewContext = requireContext();
                LinearLayout linearLayout = new LinearLayout(viewContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // 16 dp serves both as the card margin and as the gap below the header.
                int padding = UiHelper.dpToPx(viewContext, 16);
                layoutParams.setMargins(padding, padding, padding, padding);
                linearLayout.setLayoutParams(layoutParams);
                TextView header = new TextView(viewContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.bottomMargin = padding;
                header.setLayoutParams(params);
                // Gravity 17 is CENTER, which centres the header text both ways.
                header.setGravity(17);
                header.setText(calibrationValue == -1.0F ? "-" : String.valueOf(calibrationValue));
                linearLayout.addView(header);

                TextView description = new TextView(viewContext);
                String htmlText = UiHelper.replaceTags(getString(R.string.screenoffandlock_awesome_shake_calibration_description));
                description.setText(Html.fromHtml(htmlText));
                // Inter-word justification exists only from API 26, so older versions keep the
                // default alignment.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    description.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }
                description.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout.addView(description);
                final ProgressBar progressBar = new ProgressBar(viewContext, null, android.R.attr.progressBarStyleHorizontal);
                // Max 10 matches the ten one-second steps of a calibration run.
                progressBar.setMax(10);
                progressBar.setProgress(0);
                // INVISIBLE rather than GONE keeps the bar's space reserved, so the button does
                // not move when a run starts.
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout.addView(progressBar);
                final Button calibrationButton = new Button(viewContext);
                calibrationButton.setText(calibrationValue == -1.0F ? getString(R.string.screenoffandlock_on_desk_calibrate_button) : getString(R.string.screenoffandlock_on_desk_recalibrate_button));
                calibrationButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                calibrationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(@Nullable View view) {
                        // Disabling the button prevents a second detector run from starting until
                        // this one finishes.
                        calibrationButton.setEnabled(false);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                        final long startTime = System.currentTimeMillis();
                        // One-element arrays let the anonymous listener update these values.
                        // inProgress makes a sample skip the body while another is being handled,
                        // and maxValue starts at 0, so the first positive reading becomes the
                        // peak.
                        final boolean[] inProgress = {false};
                        final double[] maxValue = {0.0};
                        // Created in onClick, so the Handler is bound to the main thread's Looper.
                        Handler handler = new Handler();
                        Context detectorContext = requireContext();
                        ShakeDetector shake = new ShakeDetector(detectorContext, handler);
                        shake.start();
                        shake.accelerationListener = new ShakeDetector.AccelerationListener() {
                            @Override
                            public void onSample(double value, double curValue) {
                                if ( !inProgress[0]) {
                                    inProgress[0] = true;
                                    // Only a new peak updates the header. A reading below 2.0 is
                                    // shown raised by 2, so 1.3 shows as 3.3 while 4.1 shows
                                    // unchanged.
                                    if (curValue > maxValue[0]) {
                                        maxValue[0] = curValue;
                                        header.setText(String.valueOf(curValue < (double) 2.0F ? curValue + 2 : curValue));
                                    }

                                    // Calibration runs for ten seconds, one progress step per second
                                    long curTime = System.currentTimeMillis();
                                    // Elapsed milliseconds times 0.001 give whole seconds; for
                                    // example, 3,700 ms sets progress 3.
                                    progressBar.setProgress((int) ((curTime - startTime) * 0.001F));
                                    // The check runs only when a sample arrives, so the run ends
                                    // on the first sample at or after 10,000 ms.
                                    if (curTime - startTime >= 10000L) {
                                        shake.stop();
                                        progressBar.setProgress(10);
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // The run can end after the fragment has left its context;
                                        // the button keeps one.
                                        Context mainContext = calibrationButton.getContext();
                                        // Applies the same floor as the header: a peak of 1.5 is
                                        // saved as 3.5, and a peak of 2.0 or more is saved
                                        // unchanged.
                                        float calHeight = maxValue[0] < (double) 2.0F ? (float) maxValue[0] + (float) 2 : (float) maxValue[0];
                                        ScreenOffAndLockFragment.getPrefs(mainContext).edit().putFloat("b33436b6b03e5e15bcee322be1c91c27", calHeight).apply();
                                        calibrationButton.setText(mainContext.getString(R.string.screenoffandlock_on_desk_recalibrate_button));
                                        calibrationButton.setEnabled(true);
                                        // Binds only after the value is saved, so the service runs
                                        // loadTouchSettings with the new calibration in place.
                                        serviceHelper.bind(mainContext, ScreenOffAndLockService.class, ShakeDisableAction.INSTANCE);
                                    }

                                    // Cleared at the end so that the next sample is processed.
                                    inProgress[0] = false;
                                }
                            }
                        };
                    }
                });
                linearLayout.addView(calibrationButton);
                relativeLayout.addView(linearLayout);
            }
        };

        CustomItem calibrationItem = new CustomItem(customRenderer);
        // Each item always joins the group's list, but it gets a view only when the group already
        // has a context; the items below follow the same two-step pattern.
        mainGroup.items.add(calibrationItem);
        if (mainGroup.context != null) {
            mainGroup.addItemView(calibrationItem);
        }

        PrefsScreen.ItemGroup timeoutSettings = ListBuilder.createGroup(true, prefsScreen);
        Context ctx = requireContext();
        // The wake-up duration is read from a separate application-level private preferences file,
        // defaulting to 1,800,000 ms (30 minutes).
        SharedPreferences extrasPrefs = ctx.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE);
        long wakeupTime = extrasPrefs.getLong("7fd6f0590bafaf86b12bd365609a4f4c", 1800000L);
        String title = getResources().getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled_time);
        SeekBarItem seekBarItem = new SeekBarItem(title);
        final SeekBarItem wakeupEnableTime = seekBarItem;
        // With five-minute steps starting at five, max 11 covers 5 to 60 minutes.
        wakeupEnableTime.setMax(11);
        // Each progress step is five minutes, starting at five minutes
        long minutes = wakeupTime / 1000L / 60L;
        // The 30-minute default gives 30 / 5 - 1 = 5. A stored value of 4 minutes gives 0 - 1 =
        // -1.
        int progress = (int) (minutes / 5L) - 1;
        wakeupEnableTime.setProgress(progress);

        String text = getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled_time_description);
        // Shows the current minute count, for example "30 minutes", after the description; the
        // {{...}} placeholders go through UiHelper.replaceTags.
        text = text + "{{br}}{{br}}{{font color='green'}}" + minutes + " minutes{{/font}}";
        wakeupEnableTime.setSummary(UiHelper.replaceTags(text));

        context = requireContext();
        RestartAlarmService.BindingConnection service = serviceHelper;
        wakeupEnableTime.listener = (SeekBarItem.SeekBarListener) (new ShakeWakeupTimeListener(context));

        PrefsScreen.ItemGroup upsideDownSettings = ListBuilder.createGroup(true, prefsScreen);
        title = getString(R.string.screenoffandlock_awesome_shake_upside_down_sensor);
        CheckBoxItem checkBoxItem = new CheckBoxItem(title);
        final CheckBoxItem upsideDown = checkBoxItem;

        context = requireContext();
        // Sensor type 1 is the accelerometer. The result also gates the checkbox inside the
        // wake-up switch listener below.
        boolean hasAccelerometer = UiHelper.hasSensor(0x01, context);
        if ( !hasAccelerometer) {
            // Without an accelerometer the checkbox stays disabled, with a not-available summary
            // naming the sensor, and it gets neither a checked state nor a listener.
            upsideDown.setEnabled(false);
            text = "Accelerometer";
            upsideDown.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, text)));
        } else {
            text = getString(R.string.screenoffandlock_awesome_shake_upside_down_sensor_description);
            upsideDown.setSummary(text);

            context = requireContext();
            service = serviceHelper;
            boolean flipSupport = PrefsStore.isShakeUpsideDownEnabled(context);
            upsideDown.setChecked(flipSupport);

            // The listener gets the fragment context and the shared serviceHelper, so toggles
            // reuse the same service binding.
            CheckBoxItem.CheckListener checkListener = (CheckBoxItem.CheckListener) (new ServiceToggleListener(context, service));
            upsideDown.listener = checkListener;
        }

        text = getString(R.string.category_special);
        HeadingItem specialHeading = new HeadingItem(text);
        // The heading joins the same group before the checkbox, so it is listed above it.
        upsideDownSettings.items.add(specialHeading);
        if (upsideDownSettings.context != null) {

            upsideDownSettings.addItemView(specialHeading);
        }

        upsideDownSettings.items.add(upsideDown);
        if (upsideDownSettings.context != null) {
            upsideDownSettings.addItemView(upsideDown);
        }

        text = getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled);
        SwitchPreference switchPreference = new SwitchPreference(text);
        final SwitchPreference enableShake = switchPreference;
        String description = getString(R.string.screenoffandlock_awesome_shake_wakeup_enabled_description);
        // Joins the main description and the sensor notes with one line-break placeholder.
        text = description + "{{br}}" + getString(R.string.screenoffandlock_sensor_wakeup_enabled_description_notes);

        enableShake.setSummary(UiHelper.replaceTags(text));

        context = requireContext();
        boolean enableShakeChecked = PrefsStore.isShakeWakeEnabled(context);
        enableShake.setChecked(enableShakeChecked);

        enableShake.listener = new SwitchPreference.OnChangeListener() {
            @Override
            public final void onChanged(@Nullable SwitchPreference preference, boolean newValue) {
                Context prefsContext = requireContext();
                // Saves the wake-up flag, then mirrors it onto the dependent items. The
                // upside-down item also needs an accelerometer, so it stays disabled on devices
                // without one.
                ScreenOffAndLockFragment.getPrefs(prefsContext).edit().putBoolean("f3adc0999a1914f53ca2da83f7f83260", newValue).apply();
                wakeupEnableTime.setEnabled(newValue);
                upsideDown.setEnabled(newValue && hasAccelerometer);
            }
        };

        // Dependent items start enabled only when the switch is both enabled and checked, the
        // upside-down item only with an accelerometer.
        wakeupEnableTime.setEnabled(enableShake.enabled && enableShake.checked);
        upsideDown.setEnabled(enableShake.enabled && enableShake.checked && hasAccelerometer);
        // The switch is added before the seek bar it controls, so it is listed above it.
        timeoutSettings.items.add(enableShake);
        if (timeoutSettings.context != null) {
            timeoutSettings.addItemView(enableShake);
        }

        timeoutSettings.items.add(wakeupEnableTime);
        if (timeoutSettings.context != null) {
            timeoutSettings.addItemView(wakeupEnableTime);
        }
    }

    @Override
    public boolean hasMasterSwitch(@NotNull DetailsActivity detailsActivity) {
        // This screen asks for the toolbar master switch on every device.
        return true;
    }

    @Override
    public View createContentView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This method never returns null, so the base class never falls back to the generic
        // container.
        return inflater.inflate(R.layout.screenoffandlock_lock_type_with_configure, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @NotNull
    @Override
    public String getTitle() {
        // getString needs an attached context; the base class calls this from onActivityCreated,
        // when the fragment is attached.
        String title = getString(R.string.screenoffandlock_awesome_shake);
        return title;
    }
}
