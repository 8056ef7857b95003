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
import kotlin.jvm.internal.Intrinsics;

/**
 * Screen with one switch per lock launcher entry and an info text below them. Each switch stores
 * its choice and turns the matching launcher component on or off.
 */
public final class LauncherOptionFragment extends BaseDetailsFragment {

    /**
     * Kind 0 drives the admin lock entry and kind 1 the smart lock entry. The owner must be a
     * LauncherOptionFragment, since both branches cast it to one.
     */
    public static final class ToggleListener implements SwitchPreference.OnChangeListener {
        public final int kind;
        public final Object owner;

        @Override
        public final void onChanged(SwitchPreference switchPreference, boolean z) {
            int i = this.kind;
            int i2 = 2;
            // Only kinds 0 and 1 are handled; any other kind throws.
            if (i != 0) {
                if (i != 1) {
                    throw null;
                }
                Context context = ((LauncherOptionFragment) this.owner).getContext();
                Intrinsics.checkNotNull(context);
                ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("3b26dd5a65674e9281b07570d4fa4ae5", z).apply();
                Context context2 = ((LauncherOptionFragment) this.owner).getContext();
                Intrinsics.checkNotNull(context2);
                Intrinsics.checkNotNullExpressionValue(context2, "context!!");
                PackageManager packageManager = context2.getPackageManager();
                Context context3 = ((LauncherOptionFragment) this.owner).getContext();
                Intrinsics.checkNotNull(context3);
                // Enables or disables the smart lock launcher entry
                ComponentName componentName = new ComponentName(context3, SoftScreenLock.SmartLock.class);
                // State 1 is COMPONENT_ENABLED_STATE_ENABLED and 2 is
                // COMPONENT_ENABLED_STATE_DISABLED. Flag 1 is DONT_KILL_APP, so toggling does not
                // end the running app.
                if (z) {
                    i2 = 1;
                }
                packageManager.setComponentEnabledSetting(componentName, i2, 1);
                return;
            }
            Context context4 = ((LauncherOptionFragment) this.owner).getContext();
            Intrinsics.checkNotNull(context4);
            ScreenOffAndLockFragment.getPrefs(context4).edit().putBoolean("d90343b79d774fd455ddaad65e36792a", z).apply();
            Context context5 = ((LauncherOptionFragment) this.owner).getContext();
            Intrinsics.checkNotNull(context5);
            Intrinsics.checkNotNullExpressionValue(context5, "context!!");
            PackageManager packageManager2 = context5.getPackageManager();
            Context context6 = ((LauncherOptionFragment) this.owner).getContext();
            Intrinsics.checkNotNull(context6);
            // Enables or disables the admin lock launcher entry
            ComponentName componentName2 = new ComponentName(context6, SoftScreenLock.AdminLock.class);
            // Same mapping as the smart branch: checked enables the component (1) and unchecked
            // disables it (2).
            if (z) {
                i2 = 1;
            }
            packageManager2.setComponentEnabledSetting(componentName2, i2, 1);
        }

        public ToggleListener(int i, Object obj) {
            this.kind = i;
            this.owner = obj;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void setupDetails(DetailsActivity detailsActivity) {
        Intrinsics.checkNotNullParameter(detailsActivity, "detailsActivity");
        String string = getString(R.string.lock_admin);
        SwitchPreference switchPreference = new SwitchPreference(string);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Defaults to true, so the switch shows as on until the user first turns it off.
        switchPreference.setChecked(ScreenOffAndLockFragment.getPrefs(context).getBoolean("d90343b79d774fd455ddaad65e36792a", true));
        switchPreference.listener = new ToggleListener(0, this);
        String string2 = getString(R.string.lock_smart);
        SwitchPreference switchPreference2 = new SwitchPreference(string2);
        Context context2 = getContext();
        Intrinsics.checkNotNull(context2);
        switchPreference2.setChecked(context2.getApplicationContext().getSharedPreferences("8cf24361df772878ff6cfc6cc7c524fb", 0).getBoolean("3b26dd5a65674e9281b07570d4fa4ae5", true));
        switchPreference2.listener = new ToggleListener(1, this);
        CustomItem.CustomRenderer customRenderer = new CustomItem.CustomRenderer() {
            @Override
            public final void render(RelativeLayout relativeLayout) {
                Intrinsics.checkNotNullParameter(relativeLayout, "it");
                TextView textView = new TextView(relativeLayout.getContext());
                // Html.fromHtml(String, int) exists only from API 24; flag 0 is
                // FROM_HTML_MODE_LEGACY. Older devices use the one-argument form.
                textView.setText(Build.VERSION.SDK_INT < 24 ? Html.fromHtml(UiHelper.replaceTags(LauncherOptionFragment.this.getString(R.string.screenoffandlock_launcher_option_information))) : Html.fromHtml(UiHelper.replaceTags(LauncherOptionFragment.this.getString(R.string.screenoffandlock_launcher_option_information)), 0));
                // -1 is MATCH_PARENT in both directions, and the text gets a 16 dp margin on every
                // side.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                Context context = LauncherOptionFragment.this.getContext();
                Intrinsics.checkNotNull(context);
                int dpToPx = UiHelper.dpToPx(context, 16);
                layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
                relativeLayout.addView(textView, layoutParams);
            }
        };
        CustomItem customItem = new CustomItem(customRenderer);

        View view = getView();
        Intrinsics.checkNotNull(view);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameContainer);
        PrefsScreen prefsScreen = new PrefsScreen(frameLayout);
        // First group holds the switches; a second group holds the info text, so the text always
        // appears below them.
        PrefsScreen.ItemGroup itemGroup = ListBuilder.createGroup(true, prefsScreen);
        itemGroup.items.add(switchPreference);
        // Items always go into the list, but their views are built right away only when the group
        // already has a context.
        if (itemGroup.context != null) {
            itemGroup.addItemView(switchPreference);
        }
        // The smart lock switch is offered only on API 21 and later. Below that, only the admin
        // switch appears.
        if (Build.VERSION.SDK_INT >= 21) {
            itemGroup.items.add(switchPreference2);
            if (itemGroup.context != null) {
                itemGroup.addItemView(switchPreference2);
            }
        }
        PrefsScreen.ItemGroup itemGroup2 = ListBuilder.createGroup(true, prefsScreen);
        itemGroup2.items.add(customItem);
        if (itemGroup2.context != null) {
            itemGroup2.addItemView(customItem);
        }
    }

    @Override
    public final String getTitle() {
        String string = getString(R.string.screenoffandlock_launcher_option);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.scree…fandlock_launcher_option)");
        return string;
    }

    @Override
    public final boolean hasMasterSwitch(DetailsActivity detailsActivity) {
        Intrinsics.checkNotNullParameter(detailsActivity, "detailsActivity");
        return true;
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return null;
    }
}
