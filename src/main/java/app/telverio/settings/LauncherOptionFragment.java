/*
 * Builds a settings screen with two switches that turn launcher entry components on or off,
 * followed by a row of information text. setupDetails reads each switch's saved state, which is
 * checked when nothing is saved, and attaches a ToggleListener whose kind picks the admin (0) or
 * smart (1) component. It then adds the items to groups built over the frameContainer view. When a
 * switch changes, its listener first stores the boolean and then sets the matching component's
 * enabled state through PackageManager. setupDetails calls requireView, so it must run only after
 * the fragment's view exists.
 */
package app.telverio.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.screenlockpro.R;

import app.common.ListBuilder;
import app.prefs.ScreenOffAndLockFragment;
import app.prefs.item.CustomItem;
import app.prefs.item.SwitchPreference;
import app.prefs2.PrefsScreen;
import app.util2.UiHelper;

public final class LauncherOptionFragment extends BaseDetailsFragment {

    /**
     * Handles changes for both switches, and kind decides which one: 0 is the admin entry, 1 is
     * the smart entry, and any other value throws. owner is cast to LauncherOptionFragment, so it
     * must be that fragment.
     */
    public static final class ToggleListener implements SwitchPreference.OnChangeListener {
        public final int kind;
        public final Object owner;

        @Override
        public final void onChanged(SwitchPreference switchPreference, boolean checked) {
            // state starts as disabled and becomes enabled only when checked, so unchecking always
            // sets the explicit disabled state rather than the manifest default.
            int state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the switch changes.
            Context context = ((LauncherOptionFragment) this.owner).requireContext();
            if (this.kind != 0) {
                if (this.kind != 1) {
                    throw null;
                }
                // The key written here is the same key that setupDetails reads for the smart
                // switch. apply() stores the value asynchronously, and the component change below
                // does not wait for it.
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("3b26dd5a65674e9281b07570d4fa4ae5", checked).apply();
                PackageManager packageManager = context.getPackageManager();
                // Enables or disables the smart lock launcher entry
                ComponentName componentName = new ComponentName(context, SoftScreenLock.SmartLock.class);
                // DONT_KILL_APP, so toggling does not end the running app.
                if (checked) {
                    state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                }
                packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
                return;
            }
            // Reached only when kind is 0. The key matches the one setupDetails reads for the
            // admin switch.
            ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("d90343b79d774fd455ddaad65e36792a", checked).apply();
            PackageManager packageManager = context.getPackageManager();
            // Enables or disables the admin lock launcher entry
            ComponentName componentName = new ComponentName(context, SoftScreenLock.AdminLock.class);
            // Same mapping as the smart branch: checked enables the component and unchecked
            // disables it.
            if (checked) {
                state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            }
            packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
        }

        public ToggleListener(int kind, Object owner) {
            this.kind = kind;
            this.owner = owner;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void setupDetails(DetailsActivity detailsActivity) {
        String adminTitle = getString(R.string.lock_admin);
        SwitchPreference adminSwitch = new SwitchPreference(adminTitle);
        Context context = requireContext();
        // The switch shows the stored value, or checked when nothing has been saved yet.
        adminSwitch.setChecked(ScreenOffAndLockFragment.getPrefs(context).getBoolean("d90343b79d774fd455ddaad65e36792a", true));
        adminSwitch.listener = new ToggleListener(0, this);
        String smartTitle = getString(R.string.lock_smart);
        SwitchPreference smartSwitch = new SwitchPreference(smartTitle);
        // This value is read from a named preference file through the application context instead
        // of getPrefs. Its key matches the one written by the kind 1 listener.
        smartSwitch.setChecked(context.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", Context.MODE_PRIVATE).getBoolean("3b26dd5a65674e9281b07570d4fa4ae5", true));
        smartSwitch.listener = new ToggleListener(1, this);
        CustomItem.CustomRenderer customRenderer = new CustomItem.CustomRenderer() {
            @Override
            public final void render(RelativeLayout relativeLayout) {
                TextView textView = new TextView(relativeLayout.getContext());
                // Html.fromHtml(String, int) exists only from API 24. Older devices use the
                // one-argument form.
                textView.setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(UiHelper.replaceTags(LauncherOptionFragment.this.getString(R.string.screenoffandlock_launcher_option_information))) : Html.fromHtml(UiHelper.replaceTags(LauncherOptionFragment.this.getString(R.string.screenoffandlock_launcher_option_information)), Html.FROM_HTML_MODE_LEGACY));
                // The text fills the row, with a 16 dp margin on every side.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                Context context = LauncherOptionFragment.this.requireContext();
                int dpToPx = UiHelper.dpToPx(context, 16);
                layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
                relativeLayout.addView(textView, layoutParams);
            }
        };
        CustomItem customItem = new CustomItem(customRenderer);

        // requireView throws IllegalStateException if the view has not been created yet.
        View view = requireView();
        FrameLayout frameLayout = view.findViewById(R.id.frameContainer);
        PrefsScreen prefsScreen = new PrefsScreen(frameLayout);
        PrefsScreen.ItemGroup switchGroup = ListBuilder.createGroup(true, prefsScreen);
        switchGroup.items.add(adminSwitch);
        // The item always goes into the group's list, but its view is added only when the group
        // has a context.
        if (switchGroup.context != null) {
            switchGroup.addItemView(adminSwitch);
        }
        // The smart switch appears only from API 21 (Lollipop). On older devices it is never
        // shown, so its listener can never fire.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchGroup.items.add(smartSwitch);
            if (switchGroup.context != null) {
                switchGroup.addItemView(smartSwitch);
            }
        }
        // The information text sits in its own group below the switches.
        PrefsScreen.ItemGroup infoGroup = ListBuilder.createGroup(true, prefsScreen);
        infoGroup.items.add(customItem);
        if (infoGroup.context != null) {
            infoGroup.addItemView(customItem);
        }
    }

    @Override
    public final String getTitle() {
        return getString(R.string.screenoffandlock_launcher_option);
    }

    @Override
    public final boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        return true;
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // No content view is supplied here. setupDetails instead fills R.id.frameContainer inside
        // the fragment's existing view.
        return null;
    }
}
