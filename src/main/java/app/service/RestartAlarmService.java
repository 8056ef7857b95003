package app.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the app's long-running service: it stays started (sticky) and hands itself to bound
 * clients. While restartEnabled is on, the system starts it again after it has been stopped.
 */
public abstract class RestartAlarmService extends Service {
    public static boolean restartEnabled = true;
    /** Set by the subclass to itself; the helpers and settings read it. */
    public RestartAlarmService context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return restartEnabled ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public RestartAlarmService getService() {
            return RestartAlarmService.this;
        }
    }

    /**
     * Binds to the service (starting it if needed) and hands it to a check once connected; the
     * binding ends as soon as the check returns true.
     */
    public static class BindingConnection {

        public void bind(Context context, Class<? extends RestartAlarmService> service, final ConnectionCheck check) {
            final Context appContext = context.getApplicationContext();
            appContext.bindService(new Intent(appContext, service), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (check.accept(((LocalBinder) binder).getService())) {
                        appContext.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }

        public interface ConnectionCheck {
            boolean accept(RestartAlarmService service);
        }
    }
}
