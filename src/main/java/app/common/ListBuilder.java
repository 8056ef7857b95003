package app.common;

import android.content.Context;

import app.prefs.ScreenOffAndLockFragment;
import app.prefs2.PrefsScreen;

/**
 * Builds the groups of a settings list and stores the flags its rows write.
 */
public final class ListBuilder {

    /** Adds a new group, with or without dividers between its rows, to the screen. */
    public static PrefsScreen.ItemGroup createGroup(boolean showDivider, PrefsScreen screen) {
        return screen.addGroup(new PrefsScreen.ItemGroup(showDivider));
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ScreenOffAndLockFragment.getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
