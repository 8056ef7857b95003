package com.nordalin.android.app.screenlockapp.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's part around the app under Robolectric: it creates the app's services and hands their
 * binders to bindService, delivers started services and activities, and keeps the activity stack.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> stack = new ArrayList<>();
    public final Map<String, Service> services = new HashMap<>();

    public Host() throws Exception {
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), service.onBind(intent));
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1);
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup().get());
        settle();
        return top();
    }

    /** Runs what is due, starts the services and activities asked for and drops finished ones. */
    public void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(next.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(next, 0, 1);
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
        }
        stack.removeIf(Activity::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
