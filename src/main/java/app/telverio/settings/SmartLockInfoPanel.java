/*
 * Builds the smart lock settings screen from preference items whose initial values come from
 * shared preferences and whose listeners write each change back. setupDetails first creates every
 * item, then lays them into groups on a PrefsScreen wrapped around the frame container that
 * createContentView inflates, so getView must already be non-null when it runs. A biometric group
 * appears only when fingerprint hardware is detected on API 23 or later; the swipe-action and
 * info-view groups are always added. refreshSwitchState ties the clock-type, date and system-info
 * choices to whether the minimum-time seek bar is enabled, and runs after each of those changes.
 */
package app.telverio.settings;

import app.prefs.ScreenOffAndLockFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.prefs.PrefsUtil;
import app.common.ListBuilder;
import app.prefs2.PrefsScreen;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.ChoiceItem;
import app.prefs.item.HeadingItem;
import app.prefs.item.SeekBarItem;
import app.prefs.item.SwitchPreference;
import app.util2.UiHelper;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.screenlockpro.R;

public final class SmartLockInfoPanel extends BaseDetailsFragment {
    /**
     * These are fields rather than locals because refreshSwitchState reads them from listeners
     * after setupDetails returns. They stay null until setupDetails assigns them.
     */
    public CheckBoxItem datePref;
    public SeekBarItem minTimePref;
    public CheckBoxItem sysPref;
    public ChoiceItem clockTypePref;

    /**
     * Enables the minimum-time seek bar unless clock type index 0 is selected and both the date
     * and system-info boxes are unchecked. For example, selected 0 with date off and sys off
     * disables it, while selected 1 keeps it enabled whatever the boxes say.
     */
    public final void refreshSwitchState() {
        PrefsScreen.Item item = this.minTimePref;
        // Returns early while any field is still null, so calls made before setupDetails has
        // created all four items do nothing.
        if (item == null || this.clockTypePref == null || this.datePref == null || this.sysPref == null) {
            return;
        }
        ChoiceItem clockItem = this.clockTypePref;
        boolean enabled = true;
        if (clockItem.selected == 0) {
            CheckBoxItem dateItem = this.datePref;
            if (!dateItem.checked) {
                CheckBoxItem sysItem = this.sysPref;
                if (!sysItem.checked) {
                    enabled = false;
                }
            }
        }
        item.setEnabled(enabled);
    }

    /**
     * Always true, so the host activity is told this panel has a master switch.
     */
    @Override
    public boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        return true;
    }

    @Override
    public void setupDetails(DetailsActivity detailsActivity) {
        String fingerprintTitle = getString(R.string.screenoffandlock_smart_lock_infoview_dismissusing_fingerprint);
        // The switch is built before the code knows whether fingerprint hardware exists; it is
        // only put on screen inside the biometric check further down.
        SwitchPreference switchPreference = new SwitchPreference(fingerprintTitle);
        switchPreference.setSummary(getString(R.string.screenoffandlock_smart_lock_infoview_dismissusing_fingerprint_description));
        Context fingerprintContext = getContext();
        // Defaults to checked when no value is stored; the listener writes the same key through
        // ScreenOffAndLockFragment.getPrefs.
        switchPreference.setChecked(ScreenOffAndLockFragment.getPrefs(fingerprintContext).getBoolean("4f0bf8c4b08369fd27de1d5fea725fb8", true));
        switchPreference.listener = new SwitchPreference.OnChangeListener() {
            @Override // app.prefs.item.SwitchPreference.OnChangeListener
            public final void onChanged(SwitchPreference preference, boolean checked) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("4f0bf8c4b08369fd27de1d5fea725fb8", checked).apply();
            }
        };
        String swipeUpTitle = getString(R.string.screenoffandlock_smart_lock_infoview_actionswipeup);
        final ChoiceItem swipeUpItem = new ChoiceItem(swipeUpTitle, true);
        swipeUpItem.entries = getResources().getTextArray(R.array.screenoffandlock_smart_lock_infoview_swipeactionsnames);
        Context swipeUpContext = getContext();
        // The initial value is read from the named preferences file through the application
        // context, while changes are written through PrefsUtil or
        // ScreenOffAndLockFragment.getPrefs.
        SharedPreferences swipeUpPrefs = swipeUpContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        // Defaults differ per gesture: 1 for swipe up, 2 for swipe down, and 3 and 4 for the
        // two-finger swipes, so each gesture starts on a different entry.
        int swipeUpAction = swipeUpPrefs.getInt("SmartlockInfoView.ActionSwipeUp", 1);
        swipeUpItem.selected = swipeUpAction;
        // All four swipe items share one entries array, and the stored int is used directly as an
        // index into it. A stored value outside that array would throw here while the summary is
        // built.
        swipeUpItem.setSummary(swipeUpItem.entries[swipeUpAction].toString());
        swipeUpItem.listener = new ChoiceItem.ChoiceListener() {
            @Override
            public final void onChoice(ChoiceItem item, CharSequence text, int index) {
                Context context = SmartLockInfoPanel.this.getContext();
                // Swipe up is the only gesture saved through PrefsUtil; the other three gestures
                // write their keys directly.
                PrefsUtil.setSwipeUpAction(context, index);
                // The summary is rebuilt by looking up the entry at the chosen index rather than
                // from the text argument.
                item.setSummary(item.entries[index].toString());
            }
        };
        String swipeDownTitle = getString(R.string.screenoffandlock_smart_lock_infoview_actionswipedown);
        final ChoiceItem swipeDownItem = new ChoiceItem(swipeDownTitle, true);
        swipeDownItem.entries = getResources().getTextArray(R.array.screenoffandlock_smart_lock_infoview_swipeactionsnames);
        Context swipeDownContext = getContext();
        SharedPreferences swipeDownPrefs = swipeDownContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        int swipeDownAction = swipeDownPrefs.getInt("SmartlockInfoView.ActionSwipeDown", 2);
        swipeDownItem.selected = swipeDownAction;
        swipeDownItem.setSummary(swipeDownItem.entries[swipeDownAction].toString());
        swipeDownItem.listener = new ChoiceItem.ChoiceListener() {
            @Override
            public final void onChoice(ChoiceItem item, CharSequence text, int index) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putInt("SmartlockInfoView.ActionSwipeDown", index).apply();
                item.setSummary(item.entries[index].toString());
            }
        };
        String twoFingerUpTitle = getString(R.string.screenoffandlock_smart_lock_infoview_actiontwofingerswipeup);
        final ChoiceItem twoFingerUpItem = new ChoiceItem(twoFingerUpTitle, true);
        twoFingerUpItem.entries = getResources().getTextArray(R.array.screenoffandlock_smart_lock_infoview_swipeactionsnames);
        Context twoFingerUpContext = getContext();
        SharedPreferences twoFingerUpPrefs = twoFingerUpContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        int twoFingerUpAction = twoFingerUpPrefs.getInt("SmartlockInfoView.ActionTwoFingerSwipeUp", 3);
        twoFingerUpItem.selected = twoFingerUpAction;
        twoFingerUpItem.setSummary(twoFingerUpItem.entries[twoFingerUpAction].toString());
        twoFingerUpItem.listener = new ChoiceItem.ChoiceListener() {
            @Override
            public final void onChoice(ChoiceItem item, CharSequence text, int index) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putInt("SmartlockInfoView.ActionTwoFingerSwipeUp", index).apply();
                item.setSummary(item.entries[index].toString());
            }
        };
        String twoFingerDownTitle = getString(R.string.screenoffandlock_smart_lock_infoview_actiontwofingerswipedown);
        final ChoiceItem twoFingerDownItem = new ChoiceItem(twoFingerDownTitle, true);
        twoFingerDownItem.entries = getResources().getTextArray(R.array.screenoffandlock_smart_lock_infoview_swipeactionsnames);
        Context twoFingerDownContext = getContext();
        SharedPreferences twoFingerDownPrefs = twoFingerDownContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        int twoFingerDownAction = twoFingerDownPrefs.getInt("SmartlockInfoView.ActionTwoFingerSwipeDown", 4);
        twoFingerDownItem.selected = twoFingerDownAction;
        twoFingerDownItem.setSummary(twoFingerDownItem.entries[twoFingerDownAction].toString());
        twoFingerDownItem.listener = new ChoiceItem.ChoiceListener() {
            @Override
            public final void onChoice(ChoiceItem item, CharSequence text, int index) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putInt("SmartlockInfoView.ActionTwoFingerSwipeDown", index).apply();
                item.setSummary(item.entries[index].toString());
            }
        };
        String minTimeTitle = getString(R.string.screenoffandlock_smart_lock_infoview_minimum_time_visible);
        SeekBarItem minTimeItem = new SeekBarItem(minTimeTitle);
        // The range is 0 to 59, shown and stored as whole seconds.
        minTimeItem.setMax(59);
        Context minTimeContext = getContext();
        SharedPreferences minTimePrefs = minTimeContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        // The value is stored as a long and narrowed to int for the seek bar.
        minTimeItem.setProgress((int) minTimePrefs.getLong("97f62b1b97a008c3643d49e2e70c48f9", 0L));
        minTimeItem.setDescription(minTimeItem.progress + " seconds");
        // The summary is the tag-processed description followed by two line breaks and the current
        // seconds. For example, progress 15 ends the summary with "15 seconds".
        minTimeItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_smart_lock_infoview_minimum_time_visible_description)) + " <br/><br/> " + minTimeItem.progress + " seconds");
        minTimeItem.listener = new SeekBarItem.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBarItem item, int progress) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putLong("97f62b1b97a008c3643d49e2e70c48f9", progress).apply();
                if (item != null) {
                    item.setDescription(progress + " seconds");
                }
            }

            @Override
            public void onProgressCommitted(SeekBarItem item, int progress) {
                // These null checks guard only the text updates; the stored value was already
                // written in onProgressChanged.
                if (item != null) {
                    item.setSummary(UiHelper.replaceTags(SmartLockInfoPanel.this.getString(R.string.screenoffandlock_smart_lock_infoview_minimum_time_visible_description)) + " <br/><br/>\ufe0e " + progress + " seconds");
                }
                if (item != null) {
                    item.setDescription(progress + " seconds");
                }
            }
        };
        // Assigned before the clock, date and system-info items exist, so the refreshSwitchState
        // calls made by their listeners can find it.
        this.minTimePref = minTimeItem;
        String clockTypeTitle = getString(R.string.screenoffandlock_smart_lock_infoview_clock_type);
        this.clockTypePref = new ChoiceItem(clockTypeTitle, true);
        this.clockTypePref.entries = getResources().getStringArray(R.array.screenoffandlock_smart_lock_infoview_clock_types);
        final ChoiceItem clockTypeItem = this.clockTypePref;
        Context clockTypeContext = getContext();
        // The stored clock type is used as an index into the clock-type entries to build the
        // initial summary.
        clockTypeItem.selected = PrefsUtil.getClockType(clockTypeContext);
        ChoiceItem clockSummaryItem = this.clockTypePref;
        ChoiceItem clockEntriesItem = this.clockTypePref;
        clockSummaryItem.setSummary(clockEntriesItem.entries[clockEntriesItem.selected].toString());
        this.clockTypePref.listener = new ChoiceItem.ChoiceListener() {
            @Override
            public final void onChoice(ChoiceItem item, CharSequence text, int index) {
                Context context = SmartLockInfoPanel.this.getContext();
                PrefsUtil.setClockType(context, index);
                // Uses the text passed with the choice, unlike the swipe items, which look the
                // entry up by index.
                clockTypeItem.setSummary(text.toString());
                // Re-checks whether the minimum-time seek bar should be enabled after the clock
                // type changes.
                SmartLockInfoPanel.this.refreshSwitchState();
            }
        };
        String dateTitle = getString(R.string.screenoffandlock_smart_lock_infoview_date);
        this.datePref = new CheckBoxItem(dateTitle);
        this.datePref.setSummary(getString(R.string.screenoffandlock_smart_lock_infoview_date_description));
        CheckBoxItem dateItem = this.datePref;
        Context dateContext = getContext();
        // The initial checked state comes from PrefsUtil.isDateShown. Changes are written to
        // the key below.
        dateItem.setChecked(PrefsUtil.isDateShown(dateContext));
        CheckBoxItem dateListenerItem = this.datePref;
        dateListenerItem.listener = new CheckBoxItem.CheckListener() {
            @Override
            public final void onChecked(CheckBoxItem item, boolean checked) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("c877d7cfe25fcc93ab209308aac84b60", checked).apply();
                // The date and system-info toggles run the same check. Unchecking the last of them
                // while clock type 0 is selected disables the seek bar.
                SmartLockInfoPanel.this.refreshSwitchState();
            }
        };
        String sysTitle = getString(R.string.screenoffandlock_smart_lock_infoview_sys);
        this.sysPref = new CheckBoxItem(sysTitle);
        this.sysPref.setSummary(getString(R.string.screenoffandlock_smart_lock_infoview_sys_description));
        CheckBoxItem sysItem = this.sysPref;
        Context sysContext = getContext();
        // Mirrors the date item: the initial state comes from PrefsUtil.isSysInfoShown, while
        // changes go to the key written in the listener.
        sysItem.setChecked(PrefsUtil.isSysInfoShown(sysContext));
        CheckBoxItem sysListenerItem = this.sysPref;
        sysListenerItem.listener = new CheckBoxItem.CheckListener() {
            @Override
            public final void onChecked(CheckBoxItem item, boolean checked) {
                Context context = SmartLockInfoPanel.this.getContext();
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("28ffed9f6ee3825fb02660c098ceecf2", checked).apply();
                SmartLockInfoPanel.this.refreshSwitchState();
            }
        };
        // Runs once after all four fields are set, so the seek bar's initial enabled state matches
        // the stored values.
        refreshSwitchState();
        String zoomTitle = getString(R.string.screenoffandlock_smart_lock_infoview_zoomscale);
        SeekBarItem zoomItem = new SeekBarItem(zoomTitle);
        // There are eight steps of 12.5 percent. Progress is stored as a float of progress × 0.025
        // and read back with × 40. So progress 4 stores 0.1 and shows +50%, and the top step 8
        // stores 0.2 and shows +100%.
        zoomItem.setMax(8);
        Context zoomContext = getContext();
        SharedPreferences zoomPrefs = zoomContext.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0);
        // A missing value reads as 0.0, which gives progress 0 and a +0% summary.
        zoomItem.setProgress((int) (zoomPrefs.getFloat("341a93dde1cf8804963e377c55dc54d6", 0.0f) * 40.0f));
        zoomItem.setSummary(getString(R.string.screenoffandlock_smart_lock_infoview_zoomscale_description) + " <br/><br/>+" + ((int) (zoomItem.progress * 12.5f)) + "%");
        zoomItem.listener = new SeekBarItem.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBarItem item, int progress) {
                Context context = SmartLockInfoPanel.this.getContext();
                // Writes on every change; the summary is only rebuilt once the change is
                // committed.
                ScreenOffAndLockFragment.getPrefs(context).edit().putFloat("341a93dde1cf8804963e377c55dc54d6", progress * 0.025f).apply();
            }

            @Override
            public void onProgressCommitted(SeekBarItem item, int progress) {
                if (item != null) {
                    item.setSummary(SmartLockInfoPanel.this.getString(R.string.screenoffandlock_smart_lock_infoview_zoomscale_description) + " <br/><br/>+" + ((int) (progress * 12.5f)) + "%");
                }
            }
        };
        View view = getView();
        // getView must already return the container inflated by createContentView, or this
        // dereference fails.
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameContainer);
        PrefsScreen prefsScreen = new PrefsScreen(frameLayout);
        // Any exception from the version check or the fingerprint lookup skips the biometric group
        // and lets the other groups build normally.
        try {
            Context fingerprintCheckContext = getContext();
            boolean hasFingerprint;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                hasFingerprint = false;
            } else {
                FingerprintManager manager = fingerprintCheckContext.getSystemService(FingerprintManager.class);
                // A null FingerprintManager counts as no hardware, as does any API level below M.
                hasFingerprint = manager != null && manager.isHardwareDetected();
            }
            if (hasFingerprint) {
                // Each item is added to the group's list, and it is also given a view only when
                // the group already has a context.
                PrefsScreen.ItemGroup biometricGroup = new PrefsScreen.ItemGroup(true);
                prefsScreen.addGroup(biometricGroup);
                String biometricHeaderTitle = getString(R.string.screenoffandlock_smart_lock_infoview_header_biometric);
                HeadingItem biometricHeader = new HeadingItem(biometricHeaderTitle);
                biometricGroup.items.add(biometricHeader);
                if (biometricGroup.context != null) {
                    biometricGroup.addItemView(biometricHeader);
                }
                biometricGroup.items.add(switchPreference);
                if (biometricGroup.context != null) {
                    biometricGroup.addItemView(switchPreference);
                }
            }
        } catch (Exception ignored) {
            // Fingerprint hardware could not be queried; the biometric group is left out.
        }
        // The swipe and info-view groups are created through ListBuilder.createGroup with the
        // screen, rather than constructed and added directly like the biometric group.
        PrefsScreen.ItemGroup swipeGroup = ListBuilder.createGroup(true, prefsScreen);
        String swipeHeaderTitle = getString(R.string.screenoffandlock_smart_lock_infoview_header_swipe_actions);
        HeadingItem swipeHeader = new HeadingItem(swipeHeaderTitle);
        swipeGroup.items.add(swipeHeader);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(swipeHeader);
        }
        swipeGroup.items.add(swipeUpItem);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(swipeUpItem);
        }
        swipeGroup.items.add(swipeDownItem);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(swipeDownItem);
        }
        swipeGroup.items.add(twoFingerUpItem);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(twoFingerUpItem);
        }
        swipeGroup.items.add(twoFingerDownItem);
        if (swipeGroup.context != null) {
            swipeGroup.addItemView(twoFingerDownItem);
        }
        PrefsScreen.ItemGroup infoGroup = ListBuilder.createGroup(true, prefsScreen);
        String infoHeaderTitle = getString(R.string.screenoffandlock_smart_lock_infoview_header_infoview);
        HeadingItem infoHeader = new HeadingItem(infoHeaderTitle);
        infoGroup.items.add(infoHeader);
        if (infoGroup.context != null) {
            infoGroup.addItemView(infoHeader);
        }
        // The four items kept in fields go through addItem; the zoom item uses the explicit
        // list-and-view pattern.
        infoGroup.addItem(this.clockTypePref);
        infoGroup.addItem(this.datePref);
        infoGroup.addItem(this.sysPref);
        infoGroup.addItem(this.minTimePref);
        infoGroup.items.add(zoomItem);
        if (infoGroup.context != null) {
            infoGroup.addItemView(zoomItem);
        }
    }

    @Override
    public String getTitle() {
        String title = getString(R.string.screenoffandlock_smart_lock);
        return title;
    }

    @Override
    public void onDestroyView() {
        // Only delegates to the superclass; no item state is released here.
        super.onDestroyView();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the inflated layout is returned unattached for the caller to
        // place.
        View inflate = layoutInflater.inflate(R.layout.ig_panel_frame_container, viewGroup, false);
        return inflate;
    }
}
