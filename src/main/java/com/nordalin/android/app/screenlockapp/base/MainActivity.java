/*
 * Builds the launcher screen. A toolbar panel drives a drawer toggle, and the container gets a
 * fresh ScreenOffAndLockFragment on first creation and again from the drawer's settings entry. The
 * feedback entry opens a list dialog handled by BugReportClickListener. A tutorialShown flag in
 * the app's own preferences decides whether showTutorial runs after the first layout pass; it sets
 * the flag, then steps TutorialOverlay through the tab layout and the rows while DrawerListener
 * takes over the drawer's touch interception.
 */
package com.nordalin.android.app.screenlockapp.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.nordalin.android.screenlockpro.R;
import com.nordalin.android.widget.IGDrawerLayout;

import app.clock.view.TutorialOverlay;
import app.prefs.ScreenOffAndLockFragment;
import app.ui.settings.DrawerLayoutListener;
import app.ui.settings.DrawerListener;
import app.ui.settings.FeatureSwitchPanel;
import app.ui.settings.dialog.BugReportClickListener;

/**
 * The launcher screen: the settings (ScreenOffAndLockFragment) under a toolbar, in a drawer
 * layout whose menu shows the settings again or sends feedback. The first start walks through the
 * screen with the tutorial overlay.
 */
public class MainActivity extends AppCompatActivity {
    public FeatureSwitchPanel appBar;
    public IGDrawerLayout drawerLayout;

    public static void launch(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app's own state (versions, first run), apart from the settings file. */
    public static SharedPreferences getPreferences(Context context) {
        // The file name is the package name plus _preferences, so a package com.example.app gives
        // com.example.app_preferences.
        return context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        appBar = new FeatureSwitchPanel(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, appBar.toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle's icon match whether the drawer is currently open or closed.
        toggle.syncState();
        // After recreation the fragment manager restores the settings fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            showSettings();
        }
        findViewById(R.id.drawer_feature).setOnClickListener(v -> {
            showSettings();
            drawerLayout.closeDrawers();
        });
        findViewById(R.id.drawer_feedback).setOnClickListener(v -> {
            // The same types array goes to the dialog and to BugReportClickListener, so a clicked
            // index refers to the same entry in both.
            CharSequence[] types = getResources().getTextArray(R.array.feedback_types);
            String title = getString(R.string.drawer_feedback);
            new AlertDialog.Builder(this).setTitle(title).setItems(types, new BugReportClickListener(types, title, this)).show();
            drawerLayout.closeDrawers();
        });
        if (!getPreferences(this).getBoolean("tutorialShown", false)) {
            // Shown once the screen is laid out, so that the tutorial knows where its targets are.
            drawerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // The listener removes itself on its first call so the tutorial starts only
                    // once, and post delays it until the current layout pass has finished.
                    v.removeOnLayoutChangeListener(this);
                    v.post(MainActivity.this::showTutorial);
                }
            });
        }
    }

    public void showSettings() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ScreenOffAndLockFragment()).commit();
    }

    public void showTutorial() {
        // The flag is written before the tutorial starts, so it is not offered again even if the
        // user leaves partway.
        getPreferences(this).edit().putBoolean("tutorialShown", true).apply();
        TutorialOverlay tutorial = new TutorialOverlay(drawerLayout);
        tutorial.addTarget(findViewById(R.id.tab_layout), getString(R.string.tutorial_tabs));
        tutorial.addTarget(null, getString(R.string.tutorial_rows));
        tutorial.interceptListener = new DrawerLayoutListener(this, drawerLayout);
        drawerLayout.setOnInterceptListener(new DrawerListener(this, tutorial));
        tutorial.nextStep();
    }
}
