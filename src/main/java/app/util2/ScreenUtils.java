package app.util2;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Screen state and the screen timeout that the smart lock sets to zero and gives back.
 */
public final class ScreenUtils {
    /** Android's own default screen timeout, used where the setting is absent. */
    public static final long defaultScreenOffTimeout = 60000L;
    /** Set while a saved timeout waits to be given back; null otherwise. */
    public static ContentResolver contentResolver;
    public static int savedTimeout;

    public static void restoreScreenTimeout() {
        if (contentResolver != null) {
            Settings.System.putInt(contentResolver, "screen_off_timeout", savedTimeout);
            contentResolver = null;
        }
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
