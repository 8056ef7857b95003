package app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Screen and keyguard flags, kept current by ScreenLockReceiver and read by the service and the
 * sensors, and a short message helper.
 */
public final class AppUtils {
    public static volatile boolean screenOn = true;
    public static volatile boolean keyguardLocked;

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
