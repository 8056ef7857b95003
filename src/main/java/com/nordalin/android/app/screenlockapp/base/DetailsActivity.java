/*
 * Opens a BaseDetailsFragment in its own screen. launchWithCallback parks the panel, and an
 * optional cleanup, in ObjectCache under a key and passes only that key in the Intent. onCreate
 * reads both back and puts the panel into the container. From then on, current receives ColorBus
 * events and decides whether back closes the screen, and cleanup runs once the screen closes for
 * good.
 */
package com.nordalin.android.app.screenlockapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nordalin.android.screenlockpro.R;

import app.colorpicker.ColorBus;
import app.colorpicker.ObjectCache;
import app.telverio.settings.BaseDetailsFragment;
import app.ui.settings.FeatureSwitchPanel;

/**
 * Shows one detail panel under a toolbar with the panel's feature switch. Back goes through the
 * panel, and bus events reach it.
 */
public class DetailsActivity extends AppCompatActivity implements ColorBus.BusListener {
    public FeatureSwitchPanel activityToolbar;
    public BaseDetailsFragment current;
    public Cleanup cleanup;

    public interface Cleanup {
        void run();
    }

    public static void launch(Context context, BaseDetailsFragment panel) {
        launchWithCallback(context, panel, null);
    }

    /** Opens the panel; cleanup runs when the screen closes. */
    public static void launchWithCallback(Context context, BaseDetailsFragment panel, Cleanup cleanup) {
        // A fragment object cannot travel in an Intent extra, so only a key does. For a panel
        // whose identity hash is 12345, the panel sits under DetailsActivity12345 and its cleanup
        // under DetailsActivity12345.cleanup.
        String key = "DetailsActivity" + System.identityHashCode(panel);
        ObjectCache.put(key, panel);
        if (cleanup != null) {
            ObjectCache.put(key + ".cleanup", cleanup);
        }
        Intent intent = new Intent(context, DetailsActivity.class).putExtra("panel", key);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        activityToolbar = new FeatureSwitchPanel(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String key = getIntent().getStringExtra("panel");
        cleanup = ObjectCache.take(key + ".cleanup", Cleanup.class);
        BaseDetailsFragment panel = ObjectCache.take(key, BaseDetailsFragment.class);
        // On recreation the fragment manager has already restored the panel, so it is looked up
        // rather than added a second time. With no saved state and no cached panel there is
        // nothing to show, so the screen closes before it joins ColorBus.
        if (savedInstanceState != null) {
            current = (BaseDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else if (panel != null) {
            showContent(panel);
        } else {
            finish();
            return;
        }
        ColorBus.addListener(this);
    }

    public void showContent(BaseDetailsFragment panel) {
        activityToolbar.reset();
        // current is set before the transaction, which commit runs later, so bus events and back
        // presses reach the new panel at once.
        current = panel;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, panel).commit();
    }

    @Override
    public void onEvent(ColorBus.BusEvent event) {
        if (current != null) {
            current.onEventReceived(event);
        }
    }

    @Override
    public void onBackPressed() {
        // While a panel is shown, its hasMasterSwitch answer decides whether back closes the
        // screen; on false the screen stays open.
        if (current == null || current.hasMasterSwitch(this)) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        ColorBus.removeListener(this);
        // isFinishing is false when the activity is destroyed only to be recreated, as on a
        // configuration change, so cleanup waits for the real close.
        if (isFinishing() && cleanup != null) {
            cleanup.run();
        }
        super.onDestroy();
    }
}
