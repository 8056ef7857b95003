/*
 * Settings page that lets the user pin a new home-screen widget and lists existing widgets so they
 * can be reconfigured. setupDetails builds a create button and one button per existing widget,
 * showing its lock type and icon. On Android O and later, the create button asks AppWidgetManager
 * to pin the widget with WidgetConfigureActivity as the success callback; otherwise it shows a
 * not-supported dialog. onEventReceived sets pinRequested when a bus event with a given key
 * arrives on O and later. The next onResume clears the flag and shows a fresh WidgetFragment,
 * which rebuilds the list.
 */
package app.telverio.settings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.app.screenlockapp.screenoffandlock.widget.Widget;
import com.nordalin.android.app.screenlockapp.screenoffandlock.widget.WidgetConfigureActivity;
import com.nordalin.android.libs.global.IGDialog;

import app.colorpicker.ColorBus;
import app.common.ListBuilder;
import app.lock.icon.MetalIconDrawable;
import app.prefs.item.ButtonItem;
import app.prefs.item.HeadingItem;
import app.prefs2.PrefsScreen;
import app.util2.UiHelper;

public class WidgetFragment extends BaseDetailsFragment {

    /**
     * Set by the bus event and consumed in onResume, so the page is rebuilt once after the user
     * returns.
     */
    public boolean pinRequested = false;

    public WidgetFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pinRequested) {
            // The flag is cleared before the content is swapped, so a later resume opens no second
            // copy; any exception from the swap is only printed.
            pinRequested = false;
            try {
                ((DetailsActivity) getActivity()).showContent(new WidgetFragment());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_widget_maker);
    }

    @Override
    public void setupDetails(final DetailsActivity activity) {
        // Both are final so the click listeners below can capture them.
        final AppWidgetManager mgr = AppWidgetManager.getInstance(activity.getApplicationContext());
        final ComponentName widget = new ComponentName(activity.getApplicationContext(), Widget.class);

        // Items are drawn into the frameContainer of this fragment's view, so getView() must
        // already exist when this runs.
        PrefsScreen preferenceScreen = new PrefsScreen((FrameLayout) getView().findViewById(com.nordalin.android.screenlockpro.R.id.frameContainer));

        PrefsScreen.ItemGroup category = ListBuilder.createGroup(true, preferenceScreen);

        ButtonItem mAddWidgets = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_widget_create));
        mAddWidgets.setIconRes(com.nordalin.android.screenlockpro.R.drawable.ic_action_add);
        mAddWidgets.listener = new ButtonItem.ButtonListener() {
            @Override
            public void onClick(ButtonItem item) {
                // Pinning needs API 26 and a launcher that supports it; a failed check or a
                // refused request falls through to the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mgr.isRequestPinAppWidgetSupported()) {
                        Intent intent = new Intent(activity.getApplicationContext(), WidgetConfigureActivity.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                        // Request code 1979 with FLAG_UPDATE_CURRENT keeps one pending intent for
                        // the configure screen, which is started once the widget is placed.
                        PendingIntent successCallback = PendingIntent.getActivity(activity.getApplicationContext(),
                                1979,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // True only means the request was passed to the launcher, not that the
                        // user placed the widget.
                        boolean pinned = mgr.requestPinAppWidget(widget, null, successCallback);
                        if (pinned) return;
                    }
                }

                showNotSupported();
            }

            private void showNotSupported() {
                IGDialog.Builder builder = new IGDialog.Builder(
                        activity.getApplicationContext(),
                        WidgetFragment.this.getString(com.nordalin.android.screenlockpro.R.string.action_attention),
                        UiHelper.replaceTags(
                                WidgetFragment.this.getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_widget_create_notsupported, WidgetFragment.this.getString(com.nordalin.android.screenlockpro.R.string.app_name))),
                        true);
                // The OK button needs no action of its own, so its listener is empty.
                builder.addButton(1, WidgetFragment.this.getString(android.R.string.ok), new IGDialog.Builder.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int index, String title) {
                    }
                });

                builder.show();
            }
        };
        // Each item goes into the group's list and gets a view only when the group already has a
        // context.
        category.items.add(mAddWidgets);
        if (category.context != null) {
            category.addItemView(mAddWidgets);
        }


        // The manage section appears only when at least one widget of this provider exists.
        int[] widgetIds = mgr.getAppWidgetIds(widget);
        if (widgetIds.length > 0) {
            category = ListBuilder.createGroup(true, preferenceScreen);
            HeadingItem headingItem = new HeadingItem(getString(com.nordalin.android.screenlockpro.R.string.action_manage));
            category.items.add(headingItem);
            if (category.context != null) {
                category.addItemView(headingItem);
            }

            int lockType;
            String lbl;
            for (final int widgetId : widgetIds) {
                // Lock type 1 is labelled admin and 2 smart; any other value gives an empty
                // summary.
                lockType = WidgetConfigureActivity.getLockType(getContext(), widgetId);
                switch (lockType) {
                    case 1:
                        lbl = getString(com.nordalin.android.screenlockpro.R.string.lock_admin);
                        break;
                    case 2:
                        lbl = getString(com.nordalin.android.screenlockpro.R.string.lock_smart);
                        break;
                    default:
                        lbl = "";

                }

                MetalIconDrawable icon = WidgetConfigureActivity.loadConfig(getContext(), widgetId);

                // The title is the widget-number string, a space, and the id, so id 12 ends in "
                // 12".
                final ButtonItem button = new ButtonItem(getString(com.nordalin.android.screenlockpro.R.string.screenoffandlock_widget_number) + " " + widgetId);
                button.setSummary(lbl);
                button.setIcon(icon);
                button.listener = new ButtonItem.ButtonListener() {
                    @Override
                    public void onClick(final ButtonItem item) {
                        WidgetConfigureActivity.startConfigure(
                                WidgetFragment.this.getContext(),
                                widgetId,
                                new WidgetConfigureActivity.ConfigureListener() {
                                    @Override
                                    public void onConfigured(int ID) {
                                        // An ID of 0 is ignored. Otherwise the icon is reloaded
                                        // from the saved config for the returned id and set on the
                                        // same button.
                                        if (ID == 0) return;
                                        MetalIconDrawable icon = WidgetConfigureActivity.loadConfig(getContext(), ID);
                                        item.setIcon(icon);
                                    }
                                });
                    }
                };
                category.items.add(button);
                if (category.context != null) {
                    category.addItemView(button);
                }
            }
        }
    }

    @Override
    public void onEventReceived(ColorBus.BusEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only on O and later, an event with this key marks that a pin was requested; the page
            // acts on it at the next resume.
            if (event.key.equals("33002b26c9a5e5e4184f29c7714bfb92")) {
                pinRequested = true;
            }
        }
    }

    @Override
    public boolean hasMasterSwitch(DetailsActivity activity) {
        return true;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view of its own; setupDetails fills the frameContainer found through
        // getView().
        return null;
    }

}
