/*
 * Builds the tabbed settings page for the screen-off and lock features: a ViewPager holding
 * general, personalization, advanced and workaround tabs, each a TabFragment. While started, each
 * tab launches ScreenOffAndLockService if needed and binds to it. Each tab builds its rows in
 * onActivityCreated with PrefsScreen groups and writes choices through getPrefs, PrefsStore or
 * PrefsUtil. Toggles that need a permission request it first and store the value from the grant or
 * denial callback. Changes the running service must notice are pushed through the bound service's
 * update methods. The lock- and unlock-sound checkboxes hand off to separate toggle-listener
 * classes.
 */
package app.prefs;

import android.Manifest;
import com.nordalin.android.app.screenlockapp.analytics.EventTracker;

import app.telverio.settings.TelveRioSettingsFragment;
import app.telverio.settings.FlipCoverFragment;
import app.telverio.settings.LauncherOptionFragment;
import app.telverio.settings.NotificationPanel;
import app.telverio.settings.OnDeskDetailsFragment;
import app.telverio.settings.ScreenOffTimeSeekListener;
import app.telverio.settings.ShakeSettingsFragment;
import app.telverio.settings.ShortcutLockFragment;
import app.telverio.settings.ShortcutPanel;
import app.telverio.settings.SmartLockInfoPanel;
import app.telverio.settings.WidgetFragment;
import a.a.a.a.a.a.lockscreen.Slot;
import a.a.a.a.a.a.lockscreen.OverlayEffect;
import app.prefs2.PrefsScreen;
import app.prefs.item.ButtonItem;
import app.prefs.item.CheckBoxItem;
import app.prefs.item.ChoiceItem;
import app.prefs.item.CustomItem;
import app.prefs.item.HeadingItem;
import app.prefs.item.SeekBarItem;
import app.prefs.item.SwitchItem;
import app.prefs.item.SwitchPreference;
import app.colorpicker.ObjectCache;
import app.util2.ScreenUtils;
import app.util2.UiHelper;
import app.service.RestartAlarmService;
import app.common.ListBuilder;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.app.screenlockapp.screenoffandlock.services.ScreenOffAndLockService;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.libs.global.IGDialog;
import com.nordalin.android.libs.global.IGTonePicker;
import com.nordalin.android.screenlockpro.R;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Hosts only the tab strip and the pager, and sets the toolbar title. All rows live in the nested
 * tab fragments.
 */
public class ScreenOffAndLockFragment extends Fragment {

    public View rootView;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Every direct preference read and write in this class goes through this one private
     * SharedPreferences file. It is opened on the application context, so the same file is
     * returned whichever fragment or activity asks.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPrefs(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screenoffandlock_fragment, container, false);

        // Both views come from screenoffandlock_fragment. The pager has to be found before
        // setupWithViewPager ties the tab strip to it.
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager is used because the tabs are nested inside this fragment.
        // With four tabs, the limit set below is 4, so no tab's view is destroyed when the user
        // pages from the first tab to the last.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        // keep every tab alive
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        return rootView;
    }

    @Override
    public void onStart() {
        // Setting the title assumes the host activity is a MainActivity; under any other activity
        // the cast throws ClassCastException.
        super.onStart();
        ((MainActivity) getActivity()).appBar.toolbar.setTitle(R.string.drawer_feature_screenlock);
    }

    /**
     * Fixed list of four tab instances created once per adapter. Position 0 is General, 1
     * Personalization, 2 Advanced and 3 Workaround, and the same index serves getItem and
     * getPageTitle.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<TabFragment> tabFragments;

        public TabPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabs that are not shown are held at
            // STARTED and only the selected tab is resumed. onStart and onStop still run for every
            // kept tab, so each one stays bound to the service while the page is visible.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            tabFragments = new ArrayList<>();
            tabFragments.add(new GeneralTabFragment());
            tabFragments.add(new PersonalizationTabFragment());
            tabFragments.add(new AdvancedTabFragment());
            tabFragments.add(new WorkaroundTabFragment());
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in the constructor rather than new ones, so each tab
            // object is reused for the adapter's lifetime.
            return tabFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabFragments.get(position).getTabTitle(getResources());
        }
    }

    /**
     * Base for the four tabs. While started, each tab holds a binding to ScreenOffAndLockService.
     * After attach, it holds the application context and the preferences that its row listeners
     * read and write.
     */
    public static abstract class TabFragment extends Fragment {

        public Fragment hostFragment;
        public Context appContext;
        /**
         * Null until onServiceConnected runs, and set back to null on a disconnect.
         */
        public ScreenOffAndLockService service;

        /**
         * The binder is cast to RestartAlarmService.LocalBinder and the service it returns to
         * ScreenOffAndLockService, so the bound service must hand out that binder type.
         */
        public ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TabFragment.this.service = (ScreenOffAndLockService) ((RestartAlarmService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                TabFragment.this.service = null;
            }
        };

        @Override
        public void onStart() {
            super.onStart();
            // The service is launched first when it isn't running, then bound with
            // BIND_AUTO_CREATE. Each bind here is paired with the unbind in onStop.
            if (!ScreenUtils.isServiceRunning(getContext().getApplicationContext(), ScreenOffAndLockService.class))
                ScreenOffAndLockService.launchService(getContext().getApplicationContext());
            getContext().bindService(new Intent(getContext(), ScreenOffAndLockService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onStop() {
            super.onStop();
            // Pairs with the bind made in onStart, so each started tab holds one binding until it
            // stops.
            getContext().unbindService(serviceConnection);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Gives the nested listener classes a direct handle on this tab, used for
            // startActivityForResult and getResources.
            hostFragment = TabFragment.this;
            appContext = context.getApplicationContext();
            // prefs is set at attach time, so it is ready before onActivityCreated builds the rows
            // that read it.
            prefs = getPrefs(appContext);
        }

        /**
         * Called by TabPagerAdapter.getPageTitle with the pager fragment's resources.
         */
        public abstract CharSequence getTabTitle(Resources resources);

        public SharedPreferences prefs;
    }

    /**
     * General tab. It holds the device-admin and write-settings switches, plus rows that open the
     * shortcut, widget, notification and launcher-option pages.
     */
    public static class GeneralTabFragment extends TabFragment {

        /**
         * Kept as fields because onStart and onActivityResult update them after the rows are
         * built. smartLockItem is only assigned on Lollipop and later.
         */
        public SwitchPreference adminItem;
        public SwitchItem smartLockItem;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Every tab inflates the same frame-container layout. Rows are added later, in
            // onActivityCreated, once the view exists.
            return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Rows are built only once the view exists. Without a view the method returns and the
            // tab stays empty.
            if (getView() == null) return;

            FrameLayout frameContainer = getView().findViewById(R.id.frameContainer);

            PrefsScreen screen = new PrefsScreen(frameContainer);

            // Xiaomi devices get an extra permission hint on top
            if (android.os.Build.BOARD.toLowerCase().contains("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {

                // The vendor check matches either the board or the manufacturer string,
                // case-insensitively. This hint group is created before any other group, so it
                // appears first.
                PrefsScreen.ItemGroup hintGroup = ListBuilder.createGroup(true, screen);

                // The renderer adds a TextView that fills the row with 16dp margins on all sides.
                // The same styled text is set as its content description, so accessibility
                // services read the hint as well.
                CustomItem customItem = new CustomItem(new CustomItem.CustomRenderer() {
                    @Override
                    public void render(RelativeLayout root) {

                        TextView infoText = new TextView(root.getContext());
                        Spanned text = Html.fromHtml(UiHelper.replaceTags(getString(R.string.permission_mi_alert, getString(R.string.app_name))));
                        infoText.setText(text);
                        infoText.setContentDescription(text);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        int padding = UiHelper.dpToPx(root.getContext(), 16);
                        params.setMargins(padding, padding, padding, padding);

                        root.addView(infoText, params);
                    }
                });

                // The item is always recorded in the group's list, but its view is built now only
                // if the group already has a context. The rows below use the same pattern, except
                // the admin and smart-lock switches, which go through addItem.
                hintGroup.items.add(customItem);
                if (hintGroup.context != null) {
                    hintGroup.addItemView(customItem);
                }
            }

            // Device group: a heading, the admin switch and, on Lollipop and later, the smart-lock
            // switch.
            PrefsScreen.ItemGroup group = ListBuilder.createGroup(true, screen);

            HeadingItem deviceAdminHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_general_device));
            group.items.add(deviceAdminHeaderItem);
            if (group.context != null) {
                group.addItemView(deviceAdminHeaderItem);
            }

            // device administrator switch
            adminItem = new SwitchPreference(getString(R.string.screenoffandlock_administration));
            // The switch starts from the live admin state, not from a stored preference. Its
            // summary describes what a tap would do: the "to off" text when admin is active and
            // the "to on" text otherwise, each followed by the same used-for note.
            adminItem.setChecked(IGDeviceAdminReceiver.isAdminActive(appContext));
            adminItem.setSummary(UiHelper.replaceTags(adminItem.checked ? getString(R.string.screenoffandlock_administration_description_to_off) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_admin)) : getString(R.string.screenoffandlock_administration_description_to_on) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_admin))));

            adminItem.listener = new SwitchPreference.OnChangeListener() {
                @Override
                public void onChanged(SwitchPreference item, boolean checked) {
                    // Checking shows a confirmation dialog before anything changes. The system
                    // admin screen is reached only through OK, and its result comes back to
                    // onActivityResult with request code 29435.
                    if (checked) {

                        // The dialog is built on the application context. Its message has its
                        // double-brace tags turned into angle brackets, so "{{b}}x{{/b}}" becomes
                        // "<b>x</b>".
                        final IGDialog.Builder dialog = new IGDialog.Builder(
                                getContext().getApplicationContext(),
                                getString(R.string.permission_dialog_title),
                                getString(R.string.permission_bind_device_admin).replace("{{", "<").replace("}}", ">"),
                                true
                        );

                        dialog.addButton(2, getString(android.R.string.ok), new IGDialog.Builder.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int type, String id) {
                                new IGDeviceAdminReceiver();
                                // The component names IGDeviceAdminReceiver as the admin to
                                // activate. The explanation extra supplies the text the system
                                // screen shows next to the request.
                                ComponentName mDeviceAdmin = new ComponentName(hostFragment.getContext().getApplicationContext(), IGDeviceAdminReceiver.class);

                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
                                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, hostFragment.getResources().getText(R.string.device_admin_explanation));

                                // Started through hostFragment with code 29435, the same code
                                // onActivityResult checks. A result under any other code leaves
                                // the switch and summary as they are.
                                hostFragment.startActivityForResult(intent, 29435);
                                // The event is logged when the request is sent, before its outcome
                                // is known. The outcome is logged separately in onActivityResult.
                                EventTracker.logEvent(getContext(), "admin_enabling");
                            }
                        });
                        dialog.addButton(1, getString(android.R.string.cancel), new IGDialog.Builder.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int type, String id) {
                                // Cancel unchecks the switch, because it already shows as checked
                                // from the tap that opened the dialog.
                                adminItem.setChecked(false);
                                EventTracker.logEvent(getContext(), "admin_canceled");
                            }
                        });

                        dialog.show();

                    } else {
                        // Unchecking removes admin rights at once, with no confirmation, and
                        // switches the summary to the "to on" text.
                        IGDeviceAdminReceiver.disable(hostFragment);
                        adminItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_administration_description_to_on) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_admin))));
                    }
                }
            };

            group.addItem(adminItem);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // create smart lock on
                smartLockItem = new SwitchItem(getString(R.string.screenoffandlock_smart_lock));
                // The summary joins the smart-lock description with the used-for note, in the same
                // way as the admin summary.
                smartLockItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_smart_lock_description) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_smart))));
                group.addItem(smartLockItem);

                // The switch mirrors whether WRITE_SETTINGS is currently held. The result is
                // written to its preference key each time this tab is built, so the stored flag
                // catches up with grants or revocations made outside the app.
                boolean hasSettingsWrite = IGAppPermission.hasPermission(appContext, Manifest.permission.WRITE_SETTINGS);
                prefs.edit().putBoolean("e4dc1175e5cc3bc977325607cf4337b9", hasSettingsWrite).apply();
                // clickListener opens the smart-lock info page. Changes to the switch itself
                // arrive separately through toggleListener.
                smartLockItem.clickListener = new SwitchItem.SwitchClickListener() {
                    @Override
                    public void onClick(SwitchItem item) {
                        DetailsActivity.launch(getContext(), new SmartLockInfoPanel());
                    }
                };
                smartLockItem.setChecked(hasSettingsWrite);
                smartLockItem.toggleListener = new SwitchItem.SwitchToggleListener() {
                    @Override
                    public void onToggled(SwitchItem item, boolean checked) {
                        // Turning on asks for WRITE_SETTINGS. The flag and the switch are settled
                        // only in the listener, so a denial rolls the switch back to off.
                        if (checked) {

                            IGAppPermission.PermissionRequest request = new IGAppPermission.PermissionRequest(
                                    appContext,
                                    getString(R.string.permission_dialog_title),
                                    UiHelper.replaceTags(getString(R.string.permission_write_settings)),
                                    new IGAppPermission.PermissionRequest.PermissionListener() {
                                        @Override
                                        public void onGranted(String permission_id) {
                                            // On a grant, the lock notification is shown again if
                                            // its flag is on. That key is the same one the
                                            // notification switch in the access group reads and
                                            // writes.
                                            prefs.edit().putBoolean("e4dc1175e5cc3bc977325607cf4337b9", true).apply();
                                            if (prefs.getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false)) {
                                                NotificationPanel.showLockNotification(appContext);
                                            }
                                            EventTracker.logEvent(getContext(), "write_settings_granted");
                                        }

                                        @Override
                                        public void onDenied(String permission_id) {
                                            prefs.edit().putBoolean("e4dc1175e5cc3bc977325607cf4337b9", false).apply();
                                            // Denial writes false and unchecks the same switch
                                            // that was passed in as item.
                                            item.setChecked(false);
                                            EventTracker.logEvent(getContext(), "write_settings_denied");
                                        }
                                    }
                            );
                            request.request(Manifest.permission.WRITE_SETTINGS);

                        } else {
                            // Turning off only clears the stored flag. On Android M and later it
                            // also opens the system write-settings page for this package, where
                            // the permission itself can be withdrawn.
                            prefs.edit().putBoolean("e4dc1175e5cc3bc977325607cf4337b9", false).apply();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                                startActivity(intent);
                            }
                        }
                    }
                };
            }

            // Access group: a heading, then rows that open the shortcut, widget and
            // launcher-option pages, and the lock-notification switch.
            PrefsScreen.ItemGroup accessGroup = ListBuilder.createGroup(true, screen);

            HeadingItem accessViaHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_general_access_via));
            accessGroup.items.add(accessViaHeaderItem);
            if (accessGroup.context != null) {
                accessGroup.addItemView(accessViaHeaderItem);
            }

            ButtonItem shortcutMakerItem = new ButtonItem(getString(R.string.screenoffandlock_shortcut_maker));
            shortcutMakerItem.setSummary(getString(R.string.screenoffandlock_shortcut_maker_description));
            // The shortcut and widget rows open their pages with DetailsActivity.launch and no
            // callback, because they hold no state on this tab.
            shortcutMakerItem.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    DetailsActivity.launch(getContext(), new ShortcutPanel());
                }
            };
            accessGroup.items.add(shortcutMakerItem);
            if (accessGroup.context != null) {
                accessGroup.addItemView(shortcutMakerItem);
            }

            ButtonItem widgetMakerItem = new ButtonItem(getString(R.string.screenoffandlock_widget_maker));
            widgetMakerItem.setSummary(getString(R.string.screenoffandlock_widget_maker_description));
            widgetMakerItem.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    DetailsActivity.launch(getContext(), new WidgetFragment());
                }
            };
            accessGroup.items.add(widgetMakerItem);
            if (accessGroup.context != null) {
                accessGroup.addItemView(widgetMakerItem);
            }

            SwitchItem notificationMakerItem = new SwitchItem(getString(R.string.screenoffandlock_notification_maker));
            notificationMakerItem.setSummary(getString(R.string.screenoffandlock_notification_maker_description));
            // Starts from the stored notification flag, which defaults to false when it was never
            // written.
            notificationMakerItem.setChecked(prefs.getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false));
            notificationMakerItem.clickListener = new SwitchItem.SwitchClickListener() {
                @Override
                public void onClick(final SwitchItem item) {
                    // When the notification page's Cleanup runs, it re-reads the stored flag into
                    // this switch, so the switch reflects any value stored while that page was
                    // open.
                    DetailsActivity.launchWithCallback(getContext(), new NotificationPanel(), new DetailsActivity.Cleanup() {
                        @Override
                        public void run() {
                            item.setChecked(prefs.getBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", false));
                        }
                    });
                }
            };

            notificationMakerItem.toggleListener = new SwitchItem.SwitchToggleListener() {
                @Override
                public void onToggled(SwitchItem item, boolean checked) {
                    // The flag is stored before the notification is shown or cancelled. The
                    // smart-lock grant reads the same key to decide whether to show the
                    // notification again.
                    prefs.edit().putBoolean("8d58d2e7c4fbf32fd1da8c4c5d8b438d", checked).apply();

                    Context context = getContext();
                    if (checked) {
                        NotificationPanel.showLockNotification(context);
                    } else {
                        NotificationPanel.cancelLockNotification(context);
                    }
                }
            };

            accessGroup.items.add(notificationMakerItem);
            if (accessGroup.context != null) {
                accessGroup.addItemView(notificationMakerItem);
            }

            ButtonItem launchOptionItem = new ButtonItem(getString(R.string.screenoffandlock_launcher_option));
            launchOptionItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_launcher_option_description)));
            launchOptionItem.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    DetailsActivity.launch(getContext(), new LauncherOptionFragment());
                }
            };
            accessGroup.items.add(launchOptionItem);
            if (accessGroup.context != null) {
                accessGroup.addItemView(launchOptionItem);
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // a pending lock job asks to bring its item into view
            String cache = ObjectCache.take("f5e4b9f88345ebc26cafeb061baaf58f", String.class);
            // onStart runs after onActivityCreated, so the items have been built by now. The
            // cached value chooses which row to scroll into view: "Job.ADMIN_LOCK" reveals the
            // admin switch, "Job.SMART_LOCK" the smart-lock switch, and any other value does
            // nothing.
            if (cache != null) {
                if (cache.equals("Job.ADMIN_LOCK")) {
                    adminItem.holder.reveal();
                } else if (cache.equals("Job.SMART_LOCK")) {
                    smartLockItem.holder.reveal();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Only results for code 29435, the admin request started from the dialog, are handled.
            // Any result other than RESULT_OK, including the user backing out, unchecks the switch
            // and restores the "to on" summary.
            if (requestCode == 29435) {
                if (resultCode != Activity.RESULT_OK) {
                    adminItem.setChecked(false);
                    adminItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_administration_description_to_on) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_admin))));
                    EventTracker.logEvent(getContext(), "admin_disabled");
                } else {
                    // On success only the summary changes, because the switch is already checked
                    // from the tap.
                    adminItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_administration_description_to_off) + getString(R.string.screenoffandlock_used_for_description, getString(R.string.lock_admin))));
                    EventTracker.logEvent(getContext(), "admin_enabled");
                }
            }
        }

        @Override
        public CharSequence getTabTitle(Resources resources) {
            return resources.getString(R.string.screenoffandlock_tab_general);
        }
    }

    /**
     * Personalization tab, with four groups: the screen-off animation, lock vibration, lock sound
     * and unlock sound. Each row reads its start value from preferences and writes changes back as
     * they happen.
     */
    public static class PersonalizationTabFragment extends TabFragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (getView() == null) return;

            FrameLayout frameContainer = getView().findViewById(R.id.frameContainer);

            PrefsScreen screen = new PrefsScreen(frameContainer);

            PrefsScreen.ItemGroup personalizationAnimationItemGroup = ListBuilder.createGroup(true, screen);

            HeadingItem personalizationAnimationHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_personalization_animation));
            personalizationAnimationItemGroup.items.add(personalizationAnimationHeaderItem);
            if (personalizationAnimationItemGroup.context != null) {
                personalizationAnimationItemGroup.addItemView(personalizationAnimationHeaderItem);
            }

            final SeekBarItem animationSpeedItem = new SeekBarItem(getString(R.string.screenoffandlock_animation_speed));
            // The chooser's entries are the display names from PrefsUtil.buildTransitionList, in
            // list order, so an entry's index matches the index in that list.
            ChoiceItem singleChoiceItem = new ChoiceItem(getString(R.string.screenoffandlock_animation_chooser), false);
            singleChoiceItem.setSummary(getString(R.string.screenoffandlock_animation_chooser_description));
            List<OverlayEffect.Config> transitionList = PrefsUtil.buildTransitionList();
            // The names are copied into an array sized to the list, because ChoiceItem takes its
            // entries as a CharSequence array.
            CharSequence[] items = new CharSequence[transitionList.size()];
            for (int i = 0; i < transitionList.size(); i++) items[i] = transitionList.get(i).animName;
            singleChoiceItem.entries = items;

            OverlayEffect.Config animConf;
            // The stored choice is a JSON config, and a parse failure arrives as JSONException.
            // Because the fallback config is written back, the next build of this tab reads a
            // config that parses.
            try {
                animConf = new OverlayEffect.Config(prefs.getString("f6a7ed98fc4e61812dbb5a83c81f7935", ""));
            } catch (JSONException e) {
                // fall back to the default animation and store it
                animConf = PrefsUtil.buildTransitionList().get(6);
                try {
                    prefs.edit().putString("f6a7ed98fc4e61812dbb5a83c81f7935", animConf.toJson()).apply();
                } catch (JSONException storeError) {
                    storeError.printStackTrace();
                }
            }

            // The selected index is found by matching name, key name and soft flag against a
            // freshly built list, stopping at the first match. If nothing matches, the index stays
            // 0, the first entry. For example, a stored config equal to the third entry gives
            // index 2.
            List<OverlayEffect.Config> configList = PrefsUtil.buildTransitionList();
            int selectedIndex = 0;
            for (int i = 0; i < configList.size(); i++) {
                OverlayEffect.Config conf = configList.get(i);
                if (conf.animName.equals(animConf.animName)
                        && conf.keyName.equals(animConf.keyName)
                        && conf.softAnim == animConf.softAnim) {
                    selectedIndex = i;
                    break;
                }
            }

            singleChoiceItem.selected = selectedIndex;
            singleChoiceItem.setSummary(animConf.animName);
            // The speed slider only applies to soft animations, so it is enabled from the chosen
            // config's softAnim flag.
            animationSpeedItem.setEnabled(animConf.softAnim);

            singleChoiceItem.listener = new ChoiceItem.ChoiceListener() {
                @Override
                public void onChoice(ChoiceItem item, CharSequence selectedChoice, int index) {
                    try {
                        // The config is looked up by display name, taking the first entry whose
                        // animName equals the choice. Each name in the transition list therefore
                        // has to be unique for its entry to be reachable.
                        String s = selectedChoice.toString();
                        List<OverlayEffect.Config> configList = PrefsUtil.buildTransitionList();
                        OverlayEffect.Config cfg = null;
                        for (int i = 0; i < configList.size(); i++) {
                            OverlayEffect.Config config = configList.get(i);
                            if (config.animName.equals(s)) {
                                cfg = config;
                                break;
                            }
                        }

                        // The whole config is stored as JSON under the same key read above. The
                        // summary and the speed slider's enabled state then follow the new config.
                        prefs.edit().putString("f6a7ed98fc4e61812dbb5a83c81f7935", cfg.toJson()).apply();
                        item.setSummary(cfg.animName);
                        animationSpeedItem.setEnabled(cfg.softAnim);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

            personalizationAnimationItemGroup.items.add(singleChoiceItem);
            if (personalizationAnimationItemGroup.context != null) {
                personalizationAnimationItemGroup.addItemView(singleChoiceItem);
            }

            animationSpeedItem.setSummary(getString(R.string.screenoffandlock_animation_speed_description));
            // Speed runs from 0 to 2500. It starts from a long preference that defaults to 1000
            // and is cast to int, and the description shows it in ms, e.g. "1000 ms".
            animationSpeedItem.setMax(2500);
            animationSpeedItem.setProgress((int) prefs.getLong("de1f6a277d923b1300b8ca5a33b18555", 1000L));
            animationSpeedItem.setDescription(animationSpeedItem.progress + " ms");
            // Changes are handled by ScreenOffTimeSeekListener, which is given this tab's
            // preferences object.
            animationSpeedItem.listener = new ScreenOffTimeSeekListener(prefs);
            personalizationAnimationItemGroup.items.add(animationSpeedItem);
            if (personalizationAnimationItemGroup.context != null) {
                personalizationAnimationItemGroup.addItemView(animationSpeedItem);
            }

            ButtonItem previewAnimationItem = new ButtonItem(getString(R.string.screenoffandlock_animation_preview));
            previewAnimationItem.setSummary(getString(R.string.screenoffandlock_animation_preview_description));
            previewAnimationItem.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    SoftScreenLock.Job.start(getContext(), new Slot());
                }
            };
            personalizationAnimationItemGroup.items.add(previewAnimationItem);
            if (personalizationAnimationItemGroup.context != null) {
                personalizationAnimationItemGroup.addItemView(previewAnimationItem);
            }

            // -------------------------------- Personalization Vibration ----------------------------------------
            PrefsScreen.ItemGroup personalizationVibrationItemGroup = ListBuilder.createGroup(true, screen);
            HeadingItem personalizationVibrationHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_personalization_vibration));
            personalizationVibrationItemGroup.items.add(personalizationVibrationHeaderItem);
            if (personalizationVibrationItemGroup.context != null) {
                personalizationVibrationItemGroup.addItemView(personalizationVibrationHeaderItem);
            }

            final SeekBarItem vibrationStrengthItem = new SeekBarItem(getString(R.string.screenoffandlock_lock_vibration_strength));
            vibrationStrengthItem.setSummary(getString(R.string.screenoffandlock_lock_vibration_strength_description));
            // Strength ranges from 0 to 500 and is shown in ms. The initial value comes from
            // PrefsStore.getVibrationPattern.
            vibrationStrengthItem.setMax(500);
            vibrationStrengthItem.setProgress((int) PrefsStore.getVibrationPattern(getContext()));
            vibrationStrengthItem.setDescription(vibrationStrengthItem.progress + " ms");
            // Each slider move stores the value as a long under the vibration key and calls
            // UiHelper.vibratePattern with it. Committing only refreshes the texts, since the
            // value is already stored by then.
            vibrationStrengthItem.listener = new SeekBarItem.SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBarItem seekBar, int progress) {
                    // The summary and the description both show the value, e.g. progress 250 shows
                    // "250 ms" in both.
                    seekBar.setSummary(progress + " ms");
                    getPrefs(getContext()).edit().putLong("4d56f82e051046914dc8337b0b6e091a", progress).apply();
                    seekBar.setDescription(progress + " ms");
                    UiHelper.vibratePattern(getContext(), progress);
                }

                @Override
                public void onProgressCommitted(SeekBarItem seekBar, int progress) {
                    seekBar.setSummary(progress + " ms");
                    seekBar.setDescription(progress + " ms");

                }
            };


            ChoiceItem lockVibrationChoiceItem = new ChoiceItem(getString(R.string.screenoffandlock_lock_vibration_upon), true);
            String[] vibrationTapsChoices = getResources().getStringArray(R.array.screenoffandlock_lock_vibration_upon_types);
            lockVibrationChoiceItem.entries = vibrationTapsChoices;
            // The stored timing is used directly as an index into the string array, so it must
            // stay within the array's bounds. The summary is the entry at that index.
            lockVibrationChoiceItem.selected = PrefsStore.getVibrationTiming(getContext());
            lockVibrationChoiceItem.setSummary(vibrationTapsChoices[lockVibrationChoiceItem.selected].toString());
            lockVibrationChoiceItem.listener = new ChoiceItem.ChoiceListener() {
                @Override
                public void onChoice(ChoiceItem item, CharSequence selectedChoice, int index) {
                    item.setSummary(selectedChoice.toString());
                    // The chosen index is stored rather than its text, so reordering the string
                    // array changes what an already stored value means.
                    getPrefs(getContext()).edit().putInt("60e3767fed14008f7dec12a1108c98da", index).apply();
                }
            };

            CheckBoxItem lockVibrationItem = new CheckBoxItem(getString(R.string.screenoffandlock_vibrate_on_lock));
            lockVibrationItem.setSummary(getString(R.string.screenoffandlock_vibrate_on_lock_description));
            lockVibrationItem.setChecked(PrefsStore.isVibrateOnLock(getContext()));
            lockVibrationItem.listener = new CheckBoxItem.CheckListener() {
                @Override
                public void onChecked(CheckBoxItem item, boolean checked) {
                    // The checkbox stores its flag and enables or disables the strength and timing
                    // rows with it, so those rows can be edited only while vibration on lock is
                    // on.
                    getPrefs(getContext()).edit().putBoolean("dc58c38c700882cb9a8b975e01671d4a", checked).apply();
                    vibrationStrengthItem.setEnabled(checked);
                    lockVibrationChoiceItem.setEnabled(checked);
                }
            };

            // Without a vibrator, the checkbox and both dependent rows are disabled, and the
            // summary names the missing hardware.
            if (!UiHelper.hasVibrator(appContext)) {
                lockVibrationItem.setEnabled(false);
                lockVibrationItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Vibrator")));
                vibrationStrengthItem.setEnabled(false);
                lockVibrationChoiceItem.setEnabled(false);
            }

            vibrationStrengthItem.setEnabled(lockVibrationItem.checked);
            lockVibrationChoiceItem.setEnabled(lockVibrationItem.checked);

            // Rows are shown checkbox first, then strength, then timing, whatever order they were
            // built in.
            personalizationVibrationItemGroup.items.add(lockVibrationItem);
            if (personalizationVibrationItemGroup.context != null) {
                personalizationVibrationItemGroup.addItemView(lockVibrationItem);
            }
            personalizationVibrationItemGroup.items.add(vibrationStrengthItem);
            if (personalizationVibrationItemGroup.context != null) {
                personalizationVibrationItemGroup.addItemView(vibrationStrengthItem);
            }
            personalizationVibrationItemGroup.items.add(lockVibrationChoiceItem);
            if (personalizationVibrationItemGroup.context != null) {
                personalizationVibrationItemGroup.addItemView(lockVibrationChoiceItem);
            }

            // ------------------------------------------------------ Lock Sound ---------------------------------------------
            PrefsScreen.ItemGroup personalizationLockSoundItemGroup = ListBuilder.createGroup(true, screen);
            HeadingItem lockSoundHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_personalization_locksound));
            personalizationLockSoundItemGroup.items.add(lockSoundHeaderItem);
            if (personalizationLockSoundItemGroup.context != null) {
                personalizationLockSoundItemGroup.addItemView(lockSoundHeaderItem);
            }

            final ButtonItem lockSoundFile = new ButtonItem(getString(R.string.screenoffandlock_lock_sound_file));
            // The file row shows the stored tone's name, or a description while no tone is stored.
            IGTonePicker.Tone tone = PrefsStore.getLockTone(getContext());
            lockSoundFile.setSummary(tone != null ? tone.name : getString(R.string.screenoffandlock_lock_sound_file_description));
            lockSoundFile.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    IGTonePicker.Tone selectedTone = PrefsStore.getLockTone(getContext());
                    // The picker opens with the stored tone's URI preselected, or with null when
                    // no tone is stored.
                    IGTonePicker.pick(getContext(), getString(R.string.screenoffandlock_lock_sound_file), selectedTone != null ? selectedTone.uri.toString() : null, new IGTonePicker.Listener() {
                        @Override
                        public void onTonePicked(String name, Uri uri) {
                            lockSoundFile.setSummary(name);
                            Context context = getContext();

                            // The summary takes the picked name even when it is null. Name and URI
                            // are saved only when both are present, so this path never stores a
                            // name without a URI.
                            if (name != null && uri != null) {
                                // save sound
                                getPrefs(context).edit()
                                        .putString("2721843962395d7cd6b0ee4ddb0fcddb", name)
                                        .putString("2f1753209578513615ccb5543be44d79", uri.toString())
                                        .apply();
                            }
                        }
                    });
                }
            };

            final SeekBarItem lockVolumeItem = new SeekBarItem(getString(R.string.screenoffandlock_lock_sound_volume));
            lockVolumeItem.setSummary(getString(R.string.screenoffandlock_lock_sound_volume_description));
            // Volume runs from 0 to 100, defaults to 50 and is shown as a percentage, e.g. "50%".
            lockVolumeItem.setMax(100);
            lockVolumeItem.setProgress(getPrefs(getContext()).getInt("5b04d3c19807ec4335ab909f6737dabb", 50));
            lockVolumeItem.listener = new SeekBarItem.SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBarItem seekBar, int progress) {
                    seekBar.setSummary(progress + "%");
                    getPrefs(getContext()).edit().putInt("5b04d3c19807ec4335ab909f6737dabb", progress).apply();
                    // service is null until the binding completes.
                    if (service != null) service.playLockSound();
                }

                @Override
                public void onProgressCommitted(SeekBarItem seekBar, int progress) {
                    seekBar.setSummary(progress + "%");
                }
            };

            final ChoiceItem lockSoundChoiceItem = new ChoiceItem(getString(R.string.screenoffandlock_lock_sound_upon), true);
            String[] lockSoundTapsChoices = getResources().getStringArray(R.array.screenoffandlock_lock_sound_upon_types);
            lockSoundChoiceItem.entries = lockSoundTapsChoices;
            // As with vibration, the stored timing indexes the string array directly, and the
            // chosen index is what gets stored.
            lockSoundChoiceItem.selected = PrefsStore.getLockSoundTiming(getContext());
            lockSoundChoiceItem.setSummary(lockSoundTapsChoices[lockSoundChoiceItem.selected].toString());
            lockSoundChoiceItem.listener = new ChoiceItem.ChoiceListener() {
                @Override
                public void onChoice(ChoiceItem item, CharSequence selectedChoice, int index) {
                    item.setSummary(selectedChoice.toString());
                    getPrefs(getContext()).edit().putInt("4c5981f5eebddcc2b8f9e2d375650a49", index).apply();
                }
            };

            CheckBoxItem lockSoundItem = new CheckBoxItem(getString(R.string.screenoffandlock_lock_sound));
            lockSoundItem.setSummary(getString(R.string.screenoffandlock_lock_sound_description));
            lockSoundItem.setChecked(PrefsStore.isLockSoundEnabled(getContext()));
            // Toggling the checkbox stores nothing here. LockSoundToggleListener runs the storage
            // permission requests, and its callbacks save the state and set the three rows.
            lockSoundItem.listener = new LockSoundToggleListener(this, lockSoundFile, lockVolumeItem, lockSoundChoiceItem);

            // The three rows start disabled while the sound is off. A later granted write request
            // enables or disables them to match the checkbox.
            if (!PrefsStore.isLockSoundEnabled(getContext())) {
                lockSoundFile.setEnabled(false);
                lockVolumeItem.setEnabled(false);
                lockSoundChoiceItem.setEnabled(false);
            }

            // Rows are shown checkbox first, then file, volume and timing.
            personalizationLockSoundItemGroup.items.add(lockSoundItem);
            if (personalizationLockSoundItemGroup.context != null) {
                personalizationLockSoundItemGroup.addItemView(lockSoundItem);
            }
            personalizationLockSoundItemGroup.items.add(lockSoundFile);
            if (personalizationLockSoundItemGroup.context != null) {
                personalizationLockSoundItemGroup.addItemView(lockSoundFile);
            }
            personalizationLockSoundItemGroup.items.add(lockVolumeItem);
            if (personalizationLockSoundItemGroup.context != null) {
                personalizationLockSoundItemGroup.addItemView(lockVolumeItem);
            }
            personalizationLockSoundItemGroup.items.add(lockSoundChoiceItem);
            if (personalizationLockSoundItemGroup.context != null) {
                personalizationLockSoundItemGroup.addItemView(lockSoundChoiceItem);
            }

            // --------------------------------------- Unlock sound -----------------------------------
            PrefsScreen.ItemGroup personalizationUnlockSoundItemGroup = ListBuilder.createGroup(true, screen);
            HeadingItem unlockSoundHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_personalization_unlocksound));
            personalizationUnlockSoundItemGroup.items.add(unlockSoundHeaderItem);
            if (personalizationUnlockSoundItemGroup.context != null) {
                personalizationUnlockSoundItemGroup.addItemView(unlockSoundHeaderItem);
            }

            // Mirrors the lock-sound group, with its own preference keys,
            // UnlockSoundToggleListener, and the service's playUnlockSound for the volume slider.
            final ButtonItem unlockSoundFile = new ButtonItem(getString(R.string.screenoffandlock_unlock_sound_file));
            IGTonePicker.Tone secondTone = PrefsStore.getUnlockTone(getContext());
            unlockSoundFile.setSummary(secondTone != null ? secondTone.name : getString(R.string.screenoffandlock_unlock_sound_file_description));
            unlockSoundFile.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    IGTonePicker.Tone selectedTone = PrefsStore.getUnlockTone(getContext());
                    IGTonePicker.pick(getContext(), getString(R.string.screenoffandlock_unlock_sound_file), selectedTone != null ? selectedTone.uri.toString() : null, new IGTonePicker.Listener() {
                        @Override
                        public void onTonePicked(String name, Uri uri) {
                            unlockSoundFile.setSummary(name);
                            Context context = getContext();

                            if (name != null && uri != null) {
                                // save sound
                                getPrefs(context).edit()
                                        .putString("e485b48d68a295dcda5c43dba0b6b3c2", name)
                                        .putString("26add6a271fe327c02bbdbf5f608ba9a", uri.toString())
                                        .apply();
                            }
                        }
                    });
                }
            };

            final SeekBarItem unlockVolumeItem = new SeekBarItem(getString(R.string.screenoffandlock_unlock_sound_volume));
            unlockVolumeItem.setSummary(getString(R.string.screenoffandlock_unlock_sound_volume_description));
            unlockVolumeItem.setMax(100);
            // Like the lock volume, this runs from 0 to 100 and defaults to 50. Each move is
            // stored and, once the service is bound, the unlock sound is played.
            unlockVolumeItem.setProgress(getPrefs(getContext()).getInt("171286a165eace18f389f1c0c29140c0", 50));
            unlockVolumeItem.listener = new SeekBarItem.SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBarItem seekBar, int progress) {
                    seekBar.setSummary(progress + "%");
                    getPrefs(getContext()).edit().putInt("171286a165eace18f389f1c0c29140c0", progress).apply();
                    if (service != null) service.playUnlockSound();
                }

                @Override
                public void onProgressCommitted(SeekBarItem seekBar, int progress) {
                    seekBar.setSummary(progress + "%");
                }
            };

            final ChoiceItem unlockSoundChoiceItem = new ChoiceItem(getString(R.string.screenoffandlock_unlock_sound_upon), true);
            String[] unlockSoundTapsChoices = getResources().getStringArray(R.array.screenoffandlock_unlock_sound_upon_types);
            unlockSoundChoiceItem.entries = unlockSoundTapsChoices;
            unlockSoundChoiceItem.selected = PrefsStore.getUnlockSoundTiming(getContext());
            unlockSoundChoiceItem.setSummary(unlockSoundTapsChoices[unlockSoundChoiceItem.selected].toString());
            unlockSoundChoiceItem.listener = new ChoiceItem.ChoiceListener() {
                @Override
                public void onChoice(ChoiceItem item, CharSequence selectedChoice, int index) {
                    item.setSummary(selectedChoice.toString());
                    getPrefs(getContext()).edit().putInt("563ec46e90e5f2f8f20e7e817489ce26", index).apply();
                }
            };

            CheckBoxItem unlockSoundItem = new CheckBoxItem(getString(R.string.screenoffandlock_unlock_sound));
            unlockSoundItem.setSummary(getString(R.string.screenoffandlock_unlock_sound_description));
            unlockSoundItem.setChecked(PrefsStore.isUnlockSoundEnabled(getContext()));
            // Toggling goes through UnlockSoundToggleListener, whose callbacks set the three rows
            // through setRowsEnabled.
            unlockSoundItem.listener = new UnlockSoundToggleListener(this, unlockSoundFile, unlockVolumeItem, unlockSoundChoiceItem);

            if (!PrefsStore.isUnlockSoundEnabled(getContext())) {
                unlockSoundFile.setEnabled(false);
                unlockVolumeItem.setEnabled(false);
                unlockSoundChoiceItem.setEnabled(false);
            }

            personalizationUnlockSoundItemGroup.items.add(unlockSoundItem);
            if (personalizationUnlockSoundItemGroup.context != null) {
                personalizationUnlockSoundItemGroup.addItemView(unlockSoundItem);
            }
            personalizationUnlockSoundItemGroup.items.add(unlockSoundFile);
            if (personalizationUnlockSoundItemGroup.context != null) {
                personalizationUnlockSoundItemGroup.addItemView(unlockSoundFile);
            }
            personalizationUnlockSoundItemGroup.items.add(unlockVolumeItem);
            if (personalizationUnlockSoundItemGroup.context != null) {
                personalizationUnlockSoundItemGroup.addItemView(unlockVolumeItem);
            }
            personalizationUnlockSoundItemGroup.items.add(unlockSoundChoiceItem);
            if (personalizationUnlockSoundItemGroup.context != null) {
                personalizationUnlockSoundItemGroup.addItemView(unlockSoundChoiceItem);
            }

        }

        @Override
        public CharSequence getTabTitle(Resources resources) {
            return resources.getString(R.string.screenoffandlock_tab_personalization);
        }
    }

    /**
     * Advanced tab. It holds a floating-widget switch; sensor-dependent rows for flip cover, the
     * telverio page, on-desk and shake; and a utility group of pause conditions.
     */
    public static class AdvancedTabFragment extends TabFragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Both a context and a view are needed, because the rows read preferences through
            // getContext() as they are built.
            if (getContext() == null || getView() == null) return;

            FrameLayout frameContainer = getView().findViewById(R.id.frameContainer);

            PrefsScreen screen = new PrefsScreen(frameContainer);

            PrefsScreen.ItemGroup motionGroup = ListBuilder.createGroup(true, screen);

            SwitchItem floatingMotionItem = new SwitchItem(getString(R.string.screenoffandlock_floating_widget));
            floatingMotionItem.setSummary(getString(R.string.screenoffandlock_floating_widget_description));
            floatingMotionItem.setChecked(PrefsStore.isFloatingWidgetEnabled(getContext()));
            floatingMotionItem.toggleListener = new SwitchItem.SwitchToggleListener() {
                @Override
                public void onToggled(SwitchItem item, boolean checked) {
                    // Turning on asks for SYSTEM_ALERT_WINDOW first. Only on a grant is the flag
                    // stored and the widget refreshed by the service. A denial stores off and
                    // unchecks the switch.
                    if (checked) {
                        IGAppPermission.PermissionRequest request = new IGAppPermission.PermissionRequest(appContext, getString(R.string.permission_dialog_title), UiHelper.replaceTags(getString(R.string.permission_system_alert_window, getString(R.string.app_name))), new IGAppPermission.PermissionRequest.PermissionListener() {
                            @Override
                            public void onGranted(String permission_id) {
                                PrefsStore.setFloatingWidgetEnabled(getContext(), true);
                                service.updateFloatingWidget();
                            }

                            @Override
                            public void onDenied(String permission_id) {
                                PrefsStore.setFloatingWidgetEnabled(getContext(), false);
                                item.setChecked(false);
                            }
                        });
                        request.request(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    } else {
                        // Turning off needs no permission: the flag is cleared and the service
                        // refreshes the widget right away.
                        PrefsStore.setFloatingWidgetEnabled(getContext(), false);
                        service.updateFloatingWidget();
                    }
                }
            };
            // Tapping the row opens the floating-widget page through AdvancedTabFlipListener,
            // whose callback re-reads the flag into this switch.
            floatingMotionItem.clickListener = new AdvancedTabFlipListener(this, floatingMotionItem);
            motionGroup.items.add(floatingMotionItem);
            if (motionGroup.context != null) {
                motionGroup.addItemView(floatingMotionItem);
            }

            ButtonItem flipCoverItem = new ButtonItem(getString(R.string.screenoffandlock_flipcover));
            // Without a proximity sensor, the row is disabled with a "not available" summary and
            // gets no listener, so it cannot open the flip-cover page.
            if (UiHelper.hasSensor(Sensor.TYPE_PROXIMITY, getContext())) {
                flipCoverItem.setSummary(getString(R.string.screenoffandlock_flipcover_description));
                flipCoverItem.listener = new ButtonItem.ButtonListener() {
                    @Override
                    public void onClick(ButtonItem item) {
                        DetailsActivity.launch(getContext(), new FlipCoverFragment());
                    }
                };
            } else {
                flipCoverItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Proximity")));
                flipCoverItem.setEnabled(false);
            }
            motionGroup.items.add(flipCoverItem);
            if (motionGroup.context != null) {
                motionGroup.addItemView(flipCoverItem);
            }

            ButtonItem telverioItem = new ButtonItem(getString(R.string.screenoffandlock_telverio));
            // The same proximity check gates the telverio page.
            if (UiHelper.hasSensor(Sensor.TYPE_PROXIMITY, getContext())) {
                telverioItem.setSummary(getString(R.string.screenoffandlock_telverio_description));
                telverioItem.listener = new ButtonItem.ButtonListener() {
                    @Override
                    public void onClick(ButtonItem item) {
                        DetailsActivity.launch(getContext(), new TelveRioSettingsFragment());
                    }
                };
            } else {
                telverioItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Proximity")));
                telverioItem.setEnabled(false);
            }
            motionGroup.items.add(telverioItem);
            if (motionGroup.context != null) {
                motionGroup.addItemView(telverioItem);
            }

            SwitchItem onDeskItem = new SwitchItem(getString(R.string.screenoffandlock_on_desk));
            // On-desk needs an accelerometer. A toggle stores the flag and calls
            // updateGestureHelper on the service. A row tap opens the details page and re-reads
            // the flag into the switch through the Cleanup.
            if (UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext())) {
                onDeskItem.setSummary(getString(R.string.screenoffandlock_on_desk_description));
                onDeskItem.setChecked(PrefsStore.isOnDeskEnabled(getContext()));
                onDeskItem.toggleListener = new SwitchItem.SwitchToggleListener() {
                    @Override
                    public void onToggled(SwitchItem item, boolean checked) {
                        getPrefs(getContext()).edit().putBoolean("343b563d58f727f97ed9378632599325", checked).apply();
                        service.updateGestureHelper();
                    }
                };
                onDeskItem.clickListener = new SwitchItem.SwitchClickListener() {
                    @Override
                    public void onClick(final SwitchItem item) {
                        DetailsActivity.launchWithCallback(getContext(), new OnDeskDetailsFragment(), new DetailsActivity.Cleanup() {
                            @Override
                            public void run() {
                                item.setChecked(PrefsStore.isOnDeskEnabled(getContext()));
                            }
                        });
                    }
                };
            } else {
                onDeskItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
                onDeskItem.setEnabled(false);
            }
            motionGroup.items.add(onDeskItem);
            if (motionGroup.context != null) {
                motionGroup.addItemView(onDeskItem);
            }


            SwitchItem awesomeShakeItem = new SwitchItem(getString(R.string.screenoffandlock_awesome_shake));
            if (UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext())) {
                awesomeShakeItem.setSummary(getString(R.string.screenoffandlock_awesome_shake_description));
                // The shake state comes from PrefsStore.isShakeEnabled and is read the same way again
                // after the settings page closes.
                awesomeShakeItem.setChecked(PrefsStore.isShakeEnabled(getContext()));
                awesomeShakeItem.toggleListener = new SwitchItem.SwitchToggleListener() {
                    @Override
                    public void onToggled(SwitchItem item, boolean checked) {
                        // The shake toggle stores its own flag and calls updateTouchHelper, not
                        // the gesture helper used by on-desk.
                        getPrefs(getContext()).edit().putBoolean("69b3a891b5596695bc903ed0cb87a064", checked).apply();
                        service.updateTouchHelper();
                    }
                };
                awesomeShakeItem.clickListener = new SwitchItem.SwitchClickListener() {
                    @Override
                    public void onClick(final SwitchItem item) {
                        DetailsActivity.launchWithCallback(getContext(), new ShakeSettingsFragment(), new DetailsActivity.Cleanup() {
                            @Override
                            public void run() {
                                item.setChecked(PrefsStore.isShakeEnabled(getContext()));
                            }
                        });
                    }
                };
            } else {
                awesomeShakeItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
                awesomeShakeItem.setEnabled(false);
            }
            motionGroup.items.add(awesomeShakeItem);
            if (motionGroup.context != null) {
                motionGroup.addItemView(awesomeShakeItem);
            }

            // Utility group: the movement listener, then pause conditions whose summaries name the
            // flip-cover, telverio, on-desk and shake features.
            PrefsScreen.ItemGroup advanceToolsGroup = ListBuilder.createGroup(true, screen);

            HeadingItem advanceToolsHeaderItem = new HeadingItem(getString(R.string.screenoffandlock_header_advanced_utility));
            advanceToolsGroup.items.add(advanceToolsHeaderItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(advanceToolsHeaderItem);
            }
            // Declared early but assigned after pauseAppItem is built, because its listener
            // enables and disables that row.
            final CheckBoxItem onlyHomeScreenItem;

            SwitchPreference movementListenItem = new SwitchPreference(getString(R.string.screenoffandlock_movement_listener));
            if (UiHelper.hasSensor(Sensor.TYPE_ACCELEROMETER, getContext())) {
                movementListenItem.setSummary(getString(R.string.screenoffandlock_movement_listener_description));
                // The movement listener defaults to off. Changes are stored and pushed to the
                // service through updateSensorHelper.
                movementListenItem.setChecked(getPrefs(getContext()).getBoolean("95fdedf640b2753c9c06ab0f6511c509", false));
                movementListenItem.listener = new SwitchPreference.OnChangeListener() {
                    @Override
                    public void onChanged(SwitchPreference item, boolean checked) {
                        getPrefs(getContext()).edit().putBoolean("95fdedf640b2753c9c06ab0f6511c509", checked).apply();
                        service.updateSensorHelper();
                    }
                };
            } else {
                movementListenItem.setSummary(UiHelper.replaceTags(getString(R.string.info_not_available, "Accelerometer")));
                movementListenItem.setEnabled(false);
            }
            advanceToolsGroup.items.add(movementListenItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(movementListenItem);
            }

            SwitchItem pauseAppItem = new SwitchItem(getString(R.string.screenoffandlock_pause_if_app_forground));
            // The summary's placeholder gets the titles of the flip-cover, telverio, on-desk and
            // shake rows joined by ", ". The home-screen and landscape rows build their summaries
            // the same way.
            pauseAppItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_pause_if_app_forground_description, getString(R.string.screenoffandlock_flipcover) + ", " + getString(R.string.screenoffandlock_telverio) + ", " + getString(R.string.screenoffandlock_on_desk) + ", " + getString(R.string.screenoffandlock_awesome_shake))));
            pauseAppItem.setChecked(PrefsStore.isAppBlockListEnabled(getContext()));
            pauseAppItem.toggleListener = new UsageStatsPermissionHandler(getContext());
            pauseAppItem.clickListener = new DetailsNavigator(getContext());

            onlyHomeScreenItem = new CheckBoxItem(getString(R.string.screenoffandlock_homescreen_only));
            onlyHomeScreenItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_homescreen_only_description, getString(R.string.screenoffandlock_flipcover) + ", " + getString(R.string.screenoffandlock_telverio) + ", " + getString(R.string.screenoffandlock_on_desk) + ", " + getString(R.string.screenoffandlock_awesome_shake))));
            // Home-screen-only starts from its own stored flag, which defaults to off, and changes
            // are saved through PrefsUtil.setHomeScreenOnly.
            onlyHomeScreenItem.setChecked(getPrefs(getContext()).getBoolean("c7854955bcf7b7398eaa46e2cee9db16", false));
            onlyHomeScreenItem.listener = new CheckBoxItem.CheckListener() {
                @Override
                public void onChecked(CheckBoxItem item, boolean checked) {
                    // Checking asks for PACKAGE_USAGE_STATS. The setting is saved as true only on
                    // a grant; a denial saves false, unchecks the box and re-enables the pause-app
                    // row.
                    if (checked) {
                        IGAppPermission.PermissionRequest req = new IGAppPermission.PermissionRequest(appContext, getString(R.string.permission_dialog_title), UiHelper.replaceTags(getString(R.string.permission_package_usage_stats, getString(R.string.app_name))),
                                new IGAppPermission.PermissionRequest.PermissionListener() {
                                    @Override
                                    public void onGranted(String permission) {
                                        PrefsUtil.setHomeScreenOnly(getContext(), true);
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        PrefsUtil.setHomeScreenOnly(getContext(), false);
                                        item.setChecked(false);
                                        pauseAppItem.setEnabled(true);
                                    }
                                });
                        req.request(Manifest.permission.PACKAGE_USAGE_STATS);
                    } else {
                        PrefsUtil.setHomeScreenOnly(getContext(), checked);
                    }
                    // Runs right after the request is made, before its result arrives. The
                    // pause-app row is therefore disabled while this box is checked, including
                    // while the request is pending, and unchecking re-enables it at once.
                    pauseAppItem.setEnabled(!checked);
                }
            };

            // home screen only overrides pausing for foreground apps
            if (onlyHomeScreenItem.checked) {
                pauseAppItem.setEnabled(false);
            }
            advanceToolsGroup.items.add(pauseAppItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(pauseAppItem);
            }
            advanceToolsGroup.items.add(onlyHomeScreenItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(onlyHomeScreenItem);
            }

            CheckBoxItem pauseOnLandscapeItem = new CheckBoxItem(getString(R.string.screenoffandlock_pause_on_landscape));
            pauseOnLandscapeItem
                    .setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_pause_on_landscape_description, getString(R.string.screenoffandlock_flipcover) + ", " + getString(R.string.screenoffandlock_telverio) + ", " + getString(R.string.screenoffandlock_on_desk) + ", " + getString(R.string.screenoffandlock_awesome_shake))));
            // The landscape and call pauses default to on when never stored. Each checkbox writes
            // its flag directly, with no service call.
            pauseOnLandscapeItem.setChecked(getPrefs(getContext()).getBoolean("a0c9a6dac6b97665bbc1fce9d18b3b16", true));
            pauseOnLandscapeItem.listener = new CheckBoxItem.CheckListener() {
                @Override
                public void onChecked(CheckBoxItem item, boolean checked) {
                    getPrefs(getContext()).edit().putBoolean("a0c9a6dac6b97665bbc1fce9d18b3b16", checked).apply();
                }
            };
            advanceToolsGroup.items.add(pauseOnLandscapeItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(pauseOnLandscapeItem);
            }

            CheckBoxItem pauseOnCallItem = new CheckBoxItem(getString(R.string.screenoffandlock_pause_on_call));
            pauseOnCallItem.setSummary(getString(R.string.screenoffandlock_pause_on_call_description));
            pauseOnCallItem.setChecked(getPrefs(getContext()).getBoolean("63b227e2cbe04e64fa49d80027808257", true));
            pauseOnCallItem.listener = new CheckBoxItem.CheckListener() {
                @Override
                public void onChecked(CheckBoxItem item, boolean checked) {
                    getPrefs(getContext()).edit().putBoolean("63b227e2cbe04e64fa49d80027808257", checked).apply();
                }
            };
            advanceToolsGroup.items.add(pauseOnCallItem);
            if (advanceToolsGroup.context != null) {
                advanceToolsGroup.addItemView(pauseOnCallItem);
            }
        }

        @Override
        public CharSequence getTabTitle(Resources resources) {
            return resources.getString(R.string.screenoffandlock_tab_advanced);
        }
    }

    /**
     * Workaround tab, with all rows in one hand-built group: persistent-notification settings on
     * Android O and later, default shortcut icons, and the sensor-boost switch.
     */
    public static class WorkaroundTabFragment extends TabFragment {

        public SwitchPreference accessibilityItem = null;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
        }

        @Override
        public void onResume() {
            if (accessibilityItem != null) {
                accessibilityItem.setChecked(false);
                accessibilityItem.setSummary(UiHelper.replaceTags((accessibilityItem.checked ? getString(R.string.screenoffandlock_open_accessibility_settings_description) + "{{br}}{{br}}" + getString(R.string.screenoffandlock_open_accessibility_settings_error) : getString(R.string.screenoffandlock_open_accessibility_settings_description))));
            }
            super.onResume();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() == null) return;

            FrameLayout frameContainer = getView().findViewById(R.id.frameContainer);

            Context context = frameContainer.getContext();
            Handler handler = new Handler(Looper.getMainLooper());

            // The frame is cleared before the scroll view is added, so building this tab again
            // does not stack a second list.
            frameContainer.removeAllViews();

            // the group is assembled by hand here instead of through ListBuilder
            ScrollView scrollView = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs, null, false).findViewById(R.id.ig_ui_scrollview);
            LinearLayout container = scrollView.findViewById(R.id.ig_ui_container);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            frameContainer.addView(scrollView, params);

            PrefsScreen.ItemGroup group = new PrefsScreen.ItemGroup(true);

            // Setting context and handler here lets addItemView run for each later row, since
            // every add below checks group.context first.
            group.context = context;
            group.handler = handler;
            // The group view is inflated against the container to get layout params, but not
            // attached. It is added after its card and inner container have been found.
            group.groupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_group, container, false);
            group.cardView = group.groupView.findViewById(R.id.ig_ui_group);
            group.groupContainer = group.cardView.findViewById(R.id.ig_ui_group_container);
            // Renders any items the group held before its views existed.
            for (int i = 0; i < group.items.size(); i++) {
                group.addItemView(group.items.get(i));
            }
            container.addView(group.groupView);

            // Notification channel settings exist only from Android O on, so this row is added
            // only there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final ButtonItem persistentNotificationItem = new ButtonItem(getString(R.string.screenoffandlock_persistent_notification));
                persistentNotificationItem.setSummary(UiHelper.replaceTags(getString(R.string.screenoffandlock_persistent_notification_description)));
                persistentNotificationItem.listener = new ButtonItem.ButtonListener() {
                    @Override
                    public void onClick(ButtonItem item) {
                        // Tries the channel page for "ScreenOffAndLockServicePersistent" first,
                        // then the app details page, then the full apps list. Each fallback is
                        // used only when the previous attempt throws ActivityNotFoundException,
                        // and the last attempt has no catch.
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "ScreenOffAndLockServicePersistent");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                };
                group.items.add(persistentNotificationItem);
                if (group.context != null) {
                    group.addItemView(persistentNotificationItem);
                }
            }

            ButtonItem buttonItem = new ButtonItem(getString(R.string.screenoffandlock_default_shortcut_icons));
            buttonItem.setSummary(getString(R.string.screenoffandlock_default_shortcut_icons_description));
            buttonItem.listener = new ButtonItem.ButtonListener() {
                @Override
                public void onClick(ButtonItem item) {
                    // Opens the shortcut-lock page with no callback, since this tab keeps no state
                    // for it.
                    DetailsActivity.launch(getContext(), new ShortcutLockFragment());
                }
            };
            group.items.add(buttonItem);
            if (group.context != null) {
                group.addItemView(buttonItem);
            }


            SwitchPreference boostSensorAccuracy = new SwitchPreference(getString(R.string.screenoffandlock_boost_sensors));
            boostSensorAccuracy.setSummary(getString(R.string.screenoffandlock_boost_sensors_description));
            // The start value comes from PrefsUtil.isFastSensingEnabled, while changes are written
            // straight to getPrefs under the boost key.
            boostSensorAccuracy.setChecked(PrefsUtil.isFastSensingEnabled(getContext()));
            boostSensorAccuracy.listener = new SwitchPreference.OnChangeListener() {
                @Override
                public void onChanged(SwitchPreference item, boolean checked) {
                    getPrefs(getContext()).edit().putBoolean("0013b925f39462d2925316c88eae7c39", checked).apply();
                }
            };

            group.items.add(boostSensorAccuracy);
            if (group.context != null) {
                group.addItemView(boostSensorAccuracy);
            }

            int sdkInt = android.os.Build.VERSION.SDK_INT;
        }

        @Override
        public CharSequence getTabTitle(Resources resources) {
            return resources.getString(R.string.screenoffandlock_tab_workaround);
        }
    }
}
