/*
 * Lets the user pick a widget's icon look and lock type, and saves both to a shared preference
 * file under keys ending in the widget id. loadConfig and getLockType read those entries back for
 * Widget.updateWidget, and clearConfig removes the icon entry. startConfigure places a listener in
 * ObjectCache; onDestroy fetches it and calls it with the widget id. The OK path writes both
 * entries, redraws the widget, sets RESULT_OK and posts a ColorBus event before it finishes.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.widget;

import app.colorpicker.ColorBus;
import app.colorpicker.ObjectCache;
import app.util2.UiHelper;
import app.lock.icon.IconCustomizer;
import app.lock.icon.MetalIconDrawable;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.nordalin.android.screenlockpro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration screen for the {@link Widget Widget} AppWidget.
 */
public final class WidgetConfigureActivity extends AppCompatActivity {

    /**
     * Handed over through ObjectCache; it receives the widget id when the activity is destroyed,
     * whether or not a config was saved.
     */
    public static interface ConfigureListener {
        void onConfigured(int appWidgetId);
    }

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the extra; onDestroy passes whatever value
     * it holds at that point.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Any failure, such as a missing entry (getString returns null) or bad JSON, lands in the
     * catch and yields the default drawable, so callers always get an icon.
     */
    public static MetalIconDrawable loadConfig(Context context, int appWidgetId) {
        try {
            JSONObject jsonObject = new JSONObject(context.getApplicationContext().
                    getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE)
                    .getString("9d2b1ad5bbc16c44d49116dc213c53f2_" + appWidgetId, null));
            return new MetalIconDrawable(context.getResources(), jsonObject);
        } catch (Exception e) {
            return new MetalIconDrawable(context.getResources());
        }
    }

    /**
     * Returns 1 for admin lock and 2 for smart lock, as the OK button saves them, and 0 when
     * nothing has been saved.
     */
    public static int getLockType(Context context, int appWidgetId) {
        return context.getApplicationContext().
                getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE).
                getInt("ec15d6b3f7e7673bb0d4c4ece4f9b660_" + appWidgetId, 0);
    }

    public static void startConfigure(Context context, int appWidgetId, ConfigureListener listener) {
        ObjectCache.put("2fb15113f5a745fe45288ccd9537124a", listener);
        Intent intent = new Intent(context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // NEW_TASK allows a context that is not an activity to start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Removes only the icon entry; Widget.onDeleted removes the lock-type entry itself.
     */
    public static void clearConfig(Context context, int appWidgetId) {
        context.getApplicationContext().
                getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE)
                .edit().remove("9d2b1ad5bbc16c44d49116dc213c53f2_" + appWidgetId).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_configure);
        // Set before anything else so that every exit except a successful OK reports cancel, which
        // tells the widget host the placement was not configured.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            widgetId = intentExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is nothing to configure, so the screen closes with the cancel
        // result already set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.screenoffandlock_widget_configure);
        FrameLayout frameContainer = (FrameLayout) findViewById(R.id.frameContainer);
        // The customizer starts from the saved look, or the default one, and keeps the edited
        // state in customizer.iconState.
        IconCustomizer customizer = new IconCustomizer(this, loadConfig(getApplicationContext(), widgetId));
        frameContainer.addView(customizer.rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));


        final RadioButton adminLockButton = (RadioButton) findViewById(R.id.admin_lock);
        final RadioButton smartLockButton = (RadioButton) findViewById(R.id.smart_lock);
        int lockType = getLockType(getApplicationContext(), widgetId);
        // A lock type of 0 leaves both buttons unchecked, so the user must choose one before OK
        // can succeed.
        switch (lockType) {
            case 1:
                adminLockButton.setChecked(true);
                break;
            case 2:
                smartLockButton.setChecked(true);
                break;
        }
        // On KITKAT and below only admin lock is offered: it is checked and the smart-lock button
        // is hidden, overriding a saved value of 2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            adminLockButton.setChecked(true);
            smartLockButton.setVisibility(View.GONE);
        }

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither button checked, nothing is saved and the lock-type group flashes
                // instead.
                if (adminLockButton.isChecked() || smartLockButton.isChecked()) {

                    try {
                        // toJson runs before anything is written; if it throws JSONException, no
                        // entry is stored and the catch finishes with the cancel result still set.
                        WidgetConfigureActivity.this.getApplicationContext().
                                getApplicationContext().
                                getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE).edit().
                                putString("9d2b1ad5bbc16c44d49116dc213c53f2_" + widgetId, customizer.iconState.toJson()).
                                apply();

                        // Stores 1 when admin lock is checked and 2 otherwise, the values
                        // Widget.updateWidget maps to its two tap actions.
                        WidgetConfigureActivity.this.getApplicationContext().
                                getApplicationContext().
                                getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE).edit().
                                putInt("ec15d6b3f7e7673bb0d4c4ece4f9b660_" + widgetId, adminLockButton.isChecked() ? 1 : 2).
                                apply();

                        // apply updates the in-memory preferences at once, so updateWidget already
                        // reads the two values just stored.
                        Widget.updateWidget(WidgetConfigureActivity.this.getApplicationContext(), AppWidgetManager.getInstance(WidgetConfigureActivity.this.getApplicationContext()), widgetId);

                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue);
                        ColorBus.send(new ColorBus.BusEvent("33002b26c9a5e5e4184f29c7714bfb92"));

                        WidgetConfigureActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WidgetConfigureActivity.this.finish();
                    }
                } else {
                    UiHelper.flashBackground(findViewById(R.id.lockTypeGroup), false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // onDestroy also runs when the screen closes early for a missing id, so the listener may
        // receive INVALID_APPWIDGET_ID.
        ConfigureListener listener = ObjectCache.take("2fb15113f5a745fe45288ccd9537124a", ConfigureListener.class);
        if (listener != null) {
            try {
                listener.onConfigured(widgetId);
            } catch (Exception e) {
                // listener failures are ignored
            }
        }
        super.onDestroy();
    }
}
