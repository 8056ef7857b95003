package app.prefs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

/**
 * The lock effects on offer, and the readers and writers of the smart-lock info view, home screen
 * only and boost sensors settings.
 */
public final class PrefsUtil {

    /**
     * The effects the Personalization tab offers, in a fixed order: "None" and "Random" first (the
     * lock job's random pick skips them), then the system transitions, whose key is an animation
     * resource id, then the drawn effects that SoftScreenLock.Job knows by key. Entry 6 is the
     * default.
     */
    public static List<OverlayEffect.Config> buildTransitionList() {
        List<OverlayEffect.Config> list = new ArrayList<>();
        list.add(new OverlayEffect.Config("None", "None", false));
        list.add(new OverlayEffect.Config("Random", "Random", true));
        list.add(new OverlayEffect.Config("System fade", String.valueOf(android.R.anim.fade_out), false));
        list.add(new OverlayEffect.Config("System slide", String.valueOf(android.R.anim.slide_out_right), false));
        list.add(new OverlayEffect.Config("Fade out", "FadeOut", true));
        list.add(new OverlayEffect.Config("Close now", "CloseNow", true));
        list.add(new OverlayEffect.Config("TV style", "TVStyle", true));
        list.add(new OverlayEffect.Config("Dream", "Dream", true));
        list.add(new OverlayEffect.Config("Arrow box", "ArrowBox", true));
        list.add(new OverlayEffect.Config("Shorter", "Shorter", true));
        list.add(new OverlayEffect.Config("Circle signal", "CircleSignal", true));
        list.add(new OverlayEffect.Config("Lines crossed", "LinesCrossed", true));
        list.add(new OverlayEffect.Config("AI stamp", "AIStamp", true));
        return list;
    }

    /** Home screen only. */
    public static void setHomeScreenOnly(Context context, boolean enabled) {
        ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean("c7854955bcf7b7398eaa46e2cee9db16", enabled).apply();
    }

    /** Boost sensors: the sensors run at their fastest rate while the screen is off. */
    public static boolean isFastSensingEnabled(Context context) {
        return ScreenOffAndLockFragment.getPrefs(context).getBoolean("0013b925f39462d2925316c88eae7c39", false);
    }

    /** The lock screen's clock type; 0 shows no clock. */
    public static int getClockType(Context context) {
        return ScreenOffAndLockFragment.getPrefs(context).getInt("SmartlockInfoView.ClockType", 0);
    }

    public static void setClockType(Context context, int index) {
        ScreenOffAndLockFragment.getPrefs(context).edit().putInt("SmartlockInfoView.ClockType", index).apply();
    }

    public static void setSwipeUpAction(Context context, int action) {
        ScreenOffAndLockFragment.getPrefs(context).edit().putInt("SmartlockInfoView.ActionSwipeUp", action).apply();
    }

    /** The lock screen shows the date. */
    public static boolean isDateShown(Context context) {
        return ScreenOffAndLockFragment.getPrefs(context).getBoolean("c877d7cfe25fcc93ab209308aac84b60", false);
    }

    /** The lock screen shows battery and system information. */
    public static boolean isSysInfoShown(Context context) {
        return ScreenOffAndLockFragment.getPrefs(context).getBoolean("28ffed9f6ee3825fb02660c098ceecf2", false);
    }
}
