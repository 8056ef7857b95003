package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordalin.android.libs.global.IGTonePicker;

import org.json.JSONException;
import org.json.JSONObject;

import app.lock.icon.MetalIconDrawable;

/**
 * Readers and writers of the settings, each over the key that its screen writes, all in the one
 * settings file of ScreenOffAndLockFragment.getPrefs.
 */
public final class PrefsStore {

    /** The air swipe patterns, by their stored index; a pattern ending in "hold" waits for a hold. */
    public static final String[] BLINK_PATTERNS = {"1 swipe", "2 swipes", "2 swipes and hold", "3 swipes"};

    private static SharedPreferences prefs(Context context) {
        return ScreenOffAndLockFragment.getPrefs(context);
    }

    private static IGTonePicker.Tone tone(Context context, String nameKey, String uriKey) {
        String name = prefs(context).getString(nameKey, null);
        String uri = prefs(context).getString(uriKey, null);
        return name != null && uri != null ? new IGTonePicker.Tone(name, Uri.parse(uri)) : null;
    }

    // ---- Personalization: vibration and sounds

    public static boolean isVibrateOnLock(Context context) {
        return prefs(context).getBoolean("dc58c38c700882cb9a8b975e01671d4a", false);
    }

    /** Vibration length in ms. */
    public static long getVibrationPattern(Context context) {
        return prefs(context).getLong("4d56f82e051046914dc8337b0b6e091a", 100L);
    }

    /** When to vibrate: 0 lock end, 1 screen off, 2 keyguard locked. */
    public static int getVibrationTiming(Context context) {
        return prefs(context).getInt("60e3767fed14008f7dec12a1108c98da", 0);
    }

    public static IGTonePicker.Tone getLockTone(Context context) {
        return tone(context, "2721843962395d7cd6b0ee4ddb0fcddb", "2f1753209578513615ccb5543be44d79");
    }

    public static IGTonePicker.Tone getUnlockTone(Context context) {
        return tone(context, "e485b48d68a295dcda5c43dba0b6b3c2", "26add6a271fe327c02bbdbf5f608ba9a");
    }

    /** When the lock sound plays: 0 lock end, 1 lock start, 2 screen off, 3 keyguard locked. */
    public static int getLockSoundTiming(Context context) {
        return prefs(context).getInt("4c5981f5eebddcc2b8f9e2d375650a49", 0);
    }

    /** When the unlock sound plays: 0 unlock, 1 screen on. */
    public static int getUnlockSoundTiming(Context context) {
        return prefs(context).getInt("563ec46e90e5f2f8f20e7e817489ce26", 0);
    }

    public static boolean isLockSoundEnabled(Context context) {
        return prefs(context).getBoolean("lockSoundEnabled", false);
    }

    public static void setLockSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("lockSoundEnabled", enabled).apply();
    }

    public static boolean isUnlockSoundEnabled(Context context) {
        return prefs(context).getBoolean("unlockSoundEnabled", false);
    }

    public static void setUnlockSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("unlockSoundEnabled", enabled).apply();
    }

    // ---- Floating widget

    public static boolean isFloatingWidgetEnabled(Context context) {
        return prefs(context).getBoolean("floatingWidgetEnabled", false);
    }

    public static void setFloatingWidgetEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("floatingWidgetEnabled", enabled).apply();
    }

    /** The floating widget's tap action: 0 admin lock, 1 smart lock. */
    public static int getWidgetTapAction(Context context) {
        return prefs(context).getInt("floatingWidgetTapAction", 0);
    }

    public static void setWidgetTapAction(Context context, int mode) {
        prefs(context).edit().putInt("floatingWidgetTapAction", mode).apply();
    }

    /** The floating widget's double-tap action: 0 admin lock, 1 smart lock. */
    public static int getWidgetDoubleTapAction(Context context) {
        return prefs(context).getInt("floatingWidgetDoubleTapAction", 1);
    }

    public static void setWidgetDoubleTapAction(Context context, int mode) {
        prefs(context).edit().putInt("floatingWidgetDoubleTapAction", mode).apply();
    }

    /** The floating widget's icon, as its panel stores it. */
    public static MetalIconDrawable getWidgetIcon(Context context) {
        try {
            return new MetalIconDrawable(context.getResources(), new JSONObject(prefs(context).getString("efee551eb676629283b77aea80b6b6b2", "{}")));
        } catch (JSONException e) {
            return new MetalIconDrawable(context.getResources());
        }
    }

    // ---- Pause for chosen apps

    public static boolean isAppBlockListEnabled(Context context) {
        return prefs(context).getBoolean("pauseIfAppForeground", false);
    }

    public static void setAppBlockListEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("pauseIfAppForeground", enabled).apply();
    }

    // ---- Sensors

    public static boolean isOnDeskEnabled(Context context) {
        return prefs(context).getBoolean("343b563d58f727f97ed9378632599325", false);
    }

    /** On desk wakes the screen when the phone is lifted. */
    public static boolean isDeskWakeLockEnabled(Context context) {
        return prefs(context).getBoolean("65941b23c89b7165c60a2d1793ae6c55", false);
    }

    /** On desk locks with the admin lock. */
    public static boolean isSecureLock(Context context) {
        return prefs(context).getBoolean("44ce0d8e4976e2e968bfc31171be6ade", false);
    }

    public static boolean isFlipLockEnabled(Context context) {
        return prefs(context).getBoolean("68b4a759c53e251a551e6d162f3e1ab1", false);
    }

    public static boolean isFlipWakeEnabled(Context context) {
        return prefs(context).getBoolean("6f83029e2d6da5bd29b9c349492da76b", false);
    }

    public static boolean isSecureLockEnabled(Context context) {
        return prefs(context).getBoolean("0c2cc6b9838557dda93cd755d22b27ca", false);
    }

    public static boolean isAirSwipeLockEnabled(Context context) {
        return prefs(context).getBoolean("e732ef3b7c5f3f1e12132ce857e72aa6", false);
    }

    public static boolean isAirSwipeWakeEnabled(Context context) {
        return prefs(context).getBoolean("f9dac57e7e1cc5609981b30936caf675", false);
    }

    public static boolean isAirSwipeAdminLock(Context context) {
        return prefs(context).getBoolean("7fed4d5d04746c804701e9271590393e", false);
    }

    public static boolean isShakeEnabled(Context context) {
        return prefs(context).getBoolean("69b3a891b5596695bc903ed0cb87a064", false);
    }

    public static boolean isShakeWakeEnabled(Context context) {
        return prefs(context).getBoolean("f3adc0999a1914f53ca2da83f7f83260", false);
    }

    public static boolean isShakeAdminLock(Context context) {
        return prefs(context).getBoolean("72550b0a36f1e99214aa94f961ce2c3e", false);
    }

    /** Shake wakes only while the phone is not upside down. */
    public static boolean isShakeUpsideDownEnabled(Context context) {
        return prefs(context).getBoolean("ea7b6f8b4e547cf7643b87a30ee8836f", false);
    }
}
