package com.nordalin.android.app;

/**
 * Switches of this build. The licence check in SoftScreenLock.Job is on.
 */
public final class FeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
