/*
 * Draws each home-screen widget as a metal icon and makes a tap send a broadcast back to this
 * provider, which then starts SoftScreenLock.Job with one of two lock actions. The icon and the
 * lock type come from per-widget preference entries that WidgetConfigureActivity writes.
 * updateWidget reads them and onDeleted removes them.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.widget;

import app.lock.icon.MetalIconDrawable;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import com.nordalin.android.app.screenlockapp.screenoffandlock.corejob.SoftScreenLock;
import com.nordalin.android.screenlockpro.R;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each preference key is a fixed prefix plus the widget id, so removal is per widget; for
        // widget 7 every key ends in "_7".
        for (int widgetId : appWidgetIds) {
            WidgetConfigureActivity.clearConfig(context, widgetId);
            context.getApplicationContext().getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE).edit().remove(
                    "2d0fbdf79142a024af131c89984a3215_" + widgetId
            ).apply();
            context.getApplicationContext().getSharedPreferences("5450b97f06d318b76d16e3f36422ff50", Context.MODE_PRIVATE).edit().remove(
                    "ec15d6b3f7e7673bb0d4c4ece4f9b660_" + widgetId
            ).apply();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts (update, options change,
        // delete) still reach the overrides here; the two tap actions are not among them and are
        // matched below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // new Handler() binds to the thread running onReceive, normally the main thread, so the
        // activity start is posted to run after this method returns.
        Handler handler = new Handler();
        if ("755a18a5579d3dac7d2e629943ab21ac".equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = SoftScreenLock.Job.createIntent(context);
                    intent.setAction("Job.ADMIN_LOCK");
                    context.startActivity(intent);
                }
            });
        } else if ("802540c1cee43a3ae0e782eecb87b65c".equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = SoftScreenLock.Job.createIntent(context);
                    intent.setAction("Job.SMART_LOCK");
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A change of options rebuilds the same views as onUpdate; the new options themselves are
        // not read.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        MetalIconDrawable iconDrawable = WidgetConfigureActivity.loadConfig(context, appWidgetId);
        Intent clickActionIntent = new Intent(context, Widget.class);
        // getLockType returns 0 when nothing was saved; then no action is set, and a tap arrives
        // with a null action that matches neither branch in onReceive.
        int lockType = WidgetConfigureActivity.getLockType(context, appWidgetId);
        switch (lockType) {
            case 1:
                clickActionIntent.setAction("755a18a5579d3dac7d2e629943ab21ac");
                break;
            case 2:
                clickActionIntent.setAction("802540c1cee43a3ae0e782eecb87b65c");
                break;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                6521,
                clickActionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.screenoffandlock_widget);
        // The loaded icon, or the default one when no valid config exists, is rendered with the
        // app's resources into the bitmap that the widget shows.
        remoteViews.setImageViewBitmap(R.id.appwidget_imageView, iconDrawable.createIcon(context.getResources()));
        remoteViews.setOnClickPendingIntent(R.id.appwidget_imageView, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
