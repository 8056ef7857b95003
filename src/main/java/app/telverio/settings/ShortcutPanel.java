/*
 * Settings screen for home-screen shortcuts that start the admin or smart lock, with a list mode
 * and a form mode. createContentView picks the mode and, on API 25+, caches the ShortcutManager
 * and the pinned shortcuts for setupDetails to read, so it must run first. The list has a create
 * button and one entry per pinned shortcut; each opens a new panel in edit mode, blank or bound to
 * that shortcut through jobName. The form combines lock type radios, a name field and an
 * IconCustomizer. Names and icon JSON are kept in ScreenLockShortcut_PREFS.
 */
package app.telverio.settings;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.colorpicker.ColorBus;
import app.lock.icon.IconCustomizer;
import app.lock.icon.MetalIconDrawable;
import app.prefs2.PrefsScreen;
import app.prefs.item.ButtonItem;
import app.prefs.item.HeadingItem;
import app.common.ListBuilder;

public class ShortcutPanel extends BaseDetailsFragment {
    /**
     * Null in edit mode means a new shortcut is being created. Otherwise it holds the id of the
     * pinned shortcut being edited, as set by the list's manage entries.
     */
    public String jobName;
    public ShortcutManager shortcutManager;
    /**
     * createContentView leaves this null below API 25 and in edit mode, which sends setupDetails
     * down the form path.
     */
    public List<ShortcutInfo> pinnedShortcuts;
    public boolean editMode = false;
    /**
     * Set by onEventReceived and consumed once by onResume.
     */
    public boolean awaitingPinResult = false;

    @Override
    public String getTitle() {
        return getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_shortcut_maker);
    }

    // Reopens the panel once a pinned shortcut has been created
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reopening, so each event causes at most one rebuild, even if
        // showContent throws.
        if (this.awaitingPinResult) {
            this.awaitingPinResult = false;
            try {
                ((DetailsActivity) getActivity()).showContent(new ShortcutPanel());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The conditions stop at the first true one. Below API 25, or in edit mode, the shortcut
        // service is never queried. Otherwise the pinned list is fetched and cached, and the form
        // is shown only if that list is empty. Example: on API 28 with one pinned shortcut, null
        // is returned and setupDetails builds the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || this.editMode || (this.pinnedShortcuts = (this.shortcutManager = (ShortcutManager) getContext().getSystemService(Context.SHORTCUT_SERVICE)).getPinnedShortcuts()).size() <= 0) {
            return layoutInflater.inflate(com.nordalin.android.screenlockpro.R.layout.screenoffandlock_shortcut_configure, viewGroup, false);
        }
        return null;
    }

    @Override
    public boolean hasMasterSwitch(final DetailsActivity detailsActivity) {
        // Edit mode goes back to a fresh list panel and returns false. Outside edit mode the whole
        // activity is closed and true is returned. CancelClickListener relies on this for the
        // form's Cancel button.
        if (this.editMode) {
            detailsActivity.showContent(new ShortcutPanel());
            return false;
        }
        detailsActivity.finish();
        return true;
    }

    @Override
    public void setupDetails(final DetailsActivity detailsActivity) {
        List<ShortcutInfo> list = this.pinnedShortcuts;
        // The form is built when no list was cached (below API 25, or in edit mode) or when
        // nothing is pinned yet.
        if (list == null || this.editMode || list.size() == 0) {
            RadioGroup radioGroup = (RadioGroup) getView().findViewById(com.nordalin.android.screenlockpro.R.id.lockTypeGroup);
            RadioButton adminLockButton = (RadioButton) getView().findViewById(com.nordalin.android.screenlockpro.R.id.admin_lock);
            RadioButton smartLockButton = (RadioButton) getView().findViewById(com.nordalin.android.screenlockpro.R.id.smart_lock);
            // At API 19 and below only the admin lock is offered, and it is preselected.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                adminLockButton.setChecked(true);
                smartLockButton.setVisibility(View.GONE);
            }
            if (this.editMode) {
                // Editing an existing shortcut fixes its type. Any id other than "Job.ADMIN_LOCK"
                // selects the smart lock.
                String currentJob = this.jobName;
                if (currentJob != null) {
                    adminLockButton.setEnabled(false);
                    smartLockButton.setEnabled(false);
                    if (currentJob.equals("Job.ADMIN_LOCK")) {
                        adminLockButton.setChecked(true);
                    } else {
                        smartLockButton.setChecked(true);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // A lock type that is already pinned cannot be created again
                    ShortcutManager shortcutManager = (ShortcutManager) detailsActivity.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
                    this.shortcutManager = shortcutManager;
                    this.pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                    // With one type pinned, that button is disabled and the other type is
                    // preselected. If both are pinned, both buttons end up disabled, and the check
                    // falls on the type that did not appear last in iteration.
                    Iterator<ShortcutInfo> iterator = this.pinnedShortcuts.iterator();
                    while (iterator.hasNext()) {
                        ShortcutInfo shortcutInfo = iterator.next();
                        if (shortcutInfo.getId().equals("Job.ADMIN_LOCK")) {
                            adminLockButton.setEnabled(false);
                            smartLockButton.setChecked(true);
                        }
                        if (shortcutInfo.getId().equals("Job.SMART_LOCK")) {
                            smartLockButton.setEnabled(false);
                            adminLockButton.setChecked(true);
                        }
                    }
                }
            }
            // The icon editor is built once, from the type selected at this point. If neither
            // button is checked it uses the smart lock entry. Later radio changes only rename
            // through LockTypeCheckListener and never reload the icon.
            boolean isChecked = adminLockButton.isChecked();
            FrameLayout frameLayout = (FrameLayout) getView().findViewById(com.nordalin.android.screenlockpro.R.id.frameContainer);
            String configKey = isChecked ? "Job.ADMIN_LOCK" : "Job.SMART_LOCK";
            IconCustomizer iconCustomizer = new IconCustomizer(detailsActivity, loadShortcutConfig(detailsActivity.getApplicationContext(), configKey));
            frameLayout.addView(iconCustomizer.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            EditText editText2 = (EditText) getView().findViewById(com.nordalin.android.screenlockpro.R.id.nameEditText);
            // Uses the name stored under "<job>_name", or the type's default label when none is
            // stored. The field is left empty when no type is selected.
            editText2.setText(adminLockButton.isChecked() ? getShortcutName(detailsActivity.getApplicationContext(), "Job.ADMIN_LOCK", getString(com.nordalin.android.screenlockpro.R.string.lock_admin)) : smartLockButton.isChecked() ? getShortcutName(detailsActivity.getApplicationContext(), "Job.SMART_LOCK", getString(com.nordalin.android.screenlockpro.R.string.lock_smart)) : "");
            radioGroup.setOnCheckedChangeListener(new LockTypeCheckListener(this, editText2));
            ((Button) getView().findViewById(com.nordalin.android.screenlockpro.R.id.cancelButton)).setOnClickListener(new CancelClickListener(this, detailsActivity));
            // The OK handler gets references to the radios, the name field and the icon editor, so
            // it sees whatever state they hold when it runs.
            final RadioButton radioButton3 = adminLockButton;
            final RadioButton radioButton4 = smartLockButton;
            final IconCustomizer iconCustomizer2 = iconCustomizer;
            ((Button) getView().findViewById(com.nordalin.android.screenlockpro.R.id.okButton)).setOnClickListener(new ShortcutClickListener(this, radioButton3, radioButton4, detailsActivity, editText2, iconCustomizer2));
            return;
        }
        // The list path is reached only on API 25+ with at least one pinned shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            PrefsScreen prefsScreen = new PrefsScreen((FrameLayout) getView().findViewById(com.nordalin.android.screenlockpro.R.id.frameContainer));
            PrefsScreen.ItemGroup group = ListBuilder.createGroup(true, prefsScreen);
            ButtonItem buttonItem = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_shortcut_create));
            buttonItem.setIconRes(com.nordalin.android.screenlockpro.R.drawable.ic_action_add);
            // At two or more pinned shortcuts the create button is disabled and gets no listener.
            if (this.pinnedShortcuts.size() >= 2) {
                buttonItem.setEnabled(false);
            } else {
                buttonItem.listener = new ButtonItem.ButtonListener() {
                    @Override
                    public void onClick(ButtonItem buttonItem) {
                        ShortcutPanel shortcutPanel = new ShortcutPanel();
                        shortcutPanel.editMode = true;
                        detailsActivity.showContent(shortcutPanel);
                    }
                };
            }
            group.items.add(buttonItem);
            if (group.context != null) {
                group.addItemView(buttonItem);
            }
            if (this.pinnedShortcuts.size() > 0) {
                PrefsScreen.ItemGroup manageGroup = ListBuilder.createGroup(true, prefsScreen);
                HeadingItem headingItem = new HeadingItem(getString(com.nordalin.android.screenlockpro.R.string.action_manage));
                manageGroup.items.add(headingItem);
                if (manageGroup.context != null) {
                    manageGroup.addItemView(headingItem);
                }
                for (final ShortcutInfo pinned : this.pinnedShortcuts) {
                    // Any id other than "Job.ADMIN_LOCK" is labelled as the smart lock. The
                    // summary shows the shortcut's current short label, and the icon comes from
                    // the shortcut preferences under the same id.
                    String lockName = pinned.getId().equals("Job.ADMIN_LOCK") ? getString(com.nordalin.android.screenlockpro.R.string.lock_admin) : getString(com.nordalin.android.screenlockpro.R.string.lock_smart);
                    ButtonItem pinnedItem = new ButtonItem(lockName);
                    pinnedItem.setSummary(pinned.getShortLabel().toString());
                    pinnedItem.setIcon(loadShortcutConfig(detailsActivity.getApplicationContext(), pinned.getId()));
                    pinnedItem.listener = new ButtonItem.ButtonListener() {
                        @Override
                        public void onClick(ButtonItem buttonItem) {
                            ShortcutPanel shortcutPanel = new ShortcutPanel();
                            shortcutPanel.editMode = true;
                            // pinned is final, so each listener captures its own entry's id.
                            shortcutPanel.jobName = pinned.getId();
                            detailsActivity.showContent(shortcutPanel);
                        }
                    };
                    manageGroup.items.add(pinnedItem);
                    if (manageGroup.context != null) {
                        manageGroup.addItemView(pinnedItem);
                    }
                }
            }
        }
    }

    /**
     * The name is stored under the job name plus "_name", for example "Job.ADMIN_LOCK_name".
     * defaultName is returned when nothing has been saved.
     */
    public static String getShortcutName(Context context, String jobName, String defaultName) {
        return context.getApplicationContext().getSharedPreferences("ScreenLockShortcut_PREFS", 0).getString(jobName + "_name", defaultName);
    }

    /**
     * Uses the same parsing and fallback as NotificationPanel.loadLockConfig, but reads
     * ScreenLockShortcut_PREFS, so shortcut icons are customised apart from the notification
     * icons.
     */
    public static MetalIconDrawable loadShortcutConfig(Context context, String key) {
        try {
            return new MetalIconDrawable(context.getResources(), new JSONObject(context.getApplicationContext().getSharedPreferences("ScreenLockShortcut_PREFS", 0).getString(key, null)));
        } catch (Exception e) {
            return new MetalIconDrawable(context.getResources());
        }
    }

    @Override
    public void onEventReceived(ColorBus.BusEvent busEvent) {
        // Only from API 26. This just arms the flag; onResume reopens the panel later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && busEvent.key.equals("com.nordalin.android.intent.ACTION_PINED_SHORTCUT_CREATED")) {
            this.awaitingPinResult = true;
        }
    }
}
