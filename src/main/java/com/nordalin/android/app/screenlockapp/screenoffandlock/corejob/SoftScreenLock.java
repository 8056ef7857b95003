/*
 * Routes a lock request through a short-lived, invisible Job activity that decides which lock path
 * to use and then opens one of two lock-screen activities. Callers hand Job a Slot through
 * ObjectCache, or a home-screen shortcut launches Job with an intent action that picks smart or
 * admin locking. Job reads the saved transition config, builds the matching OverlayEffect and
 * picks LockSoft or LockSys. When the sticky flag is set, it first checks the permission that path
 * needs. The Slot goes back into ObjectCache just before the lock activity starts, so the store
 * comes before that activity's onCreate reads it.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.corejob;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import a.a.a.a.a.a.lockscreen.LockScreenActivity;
import a.a.a.a.a.a.lockscreen.OverlayEffect;
import a.a.a.a.a.a.lockscreen.Slot;
import app.colorpicker.ObjectCache;
import app.colorpicker.PackageRegistry;
import app.lock.anim.AlphaFadeEffect;
import app.lock.anim.BounceRevealAnimation;
import app.lock.anim.CircleEffect;
import app.lock.anim.MirrorFadeEffect;
import app.lock.anim.SlideFadeEffect;
import app.lock.anim.SplitEffect;
import app.lock.anim.SplitRevealAnimation;
import app.lock.anim.StripeSlideAnimation;
import app.lock.anim.TileEffect;
import app.lock.icon.MetalIconDrawable;
import app.prefs.PrefsUtil;
import app.prefs.ScreenOffAndLockFragment;
import app.telverio.settings.ShortcutPanel;
import app.util2.UiHelper;

import com.nordalin.android.app.FeatureFlags;
import com.nordalin.android.app.screenlockapp.analytics.EventTracker;
import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.commons.receiver.IGDeviceAdminReceiver;
import com.nordalin.android.libs.global.IGAppPermission;
import com.nordalin.android.libs.global.IGDialog;
import com.nordalin.android.screenlockpro.R;

import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * Deprecation warnings are silenced for the whole holder, which covers the legacy shortcut extras
 * and overridePendingTransition used below.
 */
@SuppressWarnings("deprecation")
public final class SoftScreenLock {

    /**
     * Job has no history, recents entry or window animation. It finishes right after starting a
     * lock activity, or after the user taps OK on a permission dialog.
     */
    public final static class Job extends Activity {

        /**
         * NEW_TASK lets a non-activity context such as the application start Job, and NO_HISTORY
         * keeps Job off the back stack once it leaves the screen. No action is set here, which is
         * what tells these intents apart from the shortcut ones.
         */
        @NonNull
        public static Intent createIntent(@NonNull Context context) {
            Intent intent = new Intent(context, Job.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            return intent;
        }

        public static void start(@NonNull Context application, @NonNull Slot lockState) {
            // The Slot carries a live OverlayEffect object, so it is handed over through
            // ObjectCache under this key rather than as intent extras. Job.onCreate and
            // LockScreenActivity.onCreate read it back with the same key.
            ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", lockState);
            startJob(application);
        }

        private static void startJob(@NonNull Context context) {
            context.startActivity(createIntent(context));
        }

        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If nothing is cached under the key, as when a shortcut opens Job directly, the
            // default Slot below is used. It is the same Slot that AdminLock passes.
            Slot lockState = ObjectCache.take("eba0a90f51ce64f3c5bdf405b1af1653", Slot.class);
            if (lockState == null) {
                lockState = new Slot(null, true, false);
            }
            String action = this.getIntent().getAction();
            // Only intents that carry an action reach this branch. Job.SMART_LOCK makes visible
            // true, while Job.ADMIN_LOCK or any other action makes it false, overriding what the
            // Slot held.
            if (action != null) {
                lockState.visible = "Job.SMART_LOCK".equals(action);
                EventTracker.logEvent(this, "locking_via_wsn");
            }
            // Sticky survives only if it was already true and either the flag check returns false
            // or the stored int is exactly 256. With the flag on and nothing stored, the default
            // 291 turns sticky off; with 256 stored it stays on.
            lockState.sticky = lockState.sticky && (!FeatureFlags.isEnabled()
                    || MainActivity.getPreferences(this).getInt("ee58479a61ecbd11d6efe9c166da3022", 291) == 256);

            Class clazz;
            SharedPreferences sharedPreferences = ScreenOffAndLockFragment.getPrefs(getApplicationContext());
            OverlayEffect.Config config;
            try {
                // If the stored string fails to parse, the fallback is the entry at index 6 of
                // buildTransitionList.
                config = new OverlayEffect.Config(sharedPreferences.getString("f6a7ed98fc4e61812dbb5a83c81f7935", ""));
            } catch (JSONException e) {
                config = PrefsUtil.buildTransitionList().get(6);
            }
            OverlayEffect animation;
            // Even "None" gets an effect: a 150 ms alpha fade on LockSoft, so this choice takes
            // the soft path with a short fixed duration instead of the stored one.
            if (config.keyName.equals("None")) {
                animation = new AlphaFadeEffect();
                animation.duration = 150L;
                lockState.effect = animation;
                clazz = LockSoft.class;
            } else {
                if (config.keyName.equals("Random")) {
                    Random random = new Random();
                    List<OverlayEffect.Config> availConfigs = PrefsUtil.buildTransitionList();
                    // Random draws an index from 2 up to size - 1, so it skips the first two list
                    // entries. With 12 entries, nextInt(10) yields 0 to 9, giving indices 2 to 11.
                    // The list needs at least three entries or nextInt throws. The picked entry
                    // then goes through the softAnim check below like any stored config.
                    config = availConfigs.get(random.nextInt(availConfigs.size() - 2) + 2);
                }
                // Configs without a soft animation go to LockSys, which gets no animation, so
                // LockScreenActivity.onResume drives the sequence itself.
                if (!config.softAnim) {
                    clazz = LockSys.class;
                    // On the system-lock path, keyName must hold a decimal integer, the animation
                    // resource of the exit transition. A non-numeric key throws
                    // NumberFormatException from onCreate.
                    lockState.index = Integer.parseInt(config.keyName);
                } else {
                    animation = null;
                    if (config.softAnim) {
                        // Each soft keyName maps to one effect class, and the names are compared
                        // exactly, so case matters.
                        if (config.keyName.equals("FadeOut")) {
                            animation = new AlphaFadeEffect();
                        } else if (config.keyName.equals("CloseNow")) {
                            animation = new BounceRevealAnimation();
                        } else if (config.keyName.equals("Dream")) {
                            animation = new MirrorFadeEffect();
                        } else if (config.keyName.equals("TVStyle")) {
                            animation = new SplitRevealAnimation();
                        } else if (config.keyName.equals("ArrowBox")) {
                            animation = new SplitEffect();
                        } else if (config.keyName.equals("Shorter")) {
                            animation = new SlideFadeEffect();
                        } else if (config.keyName.equals("CircleSignal")) {
                            animation = new CircleEffect();
                        } else if (config.keyName.equals("LinesCrossed")) {
                            animation = new StripeSlideAnimation();
                        } else if (config.keyName.equals("AIStamp")) {
                            animation = new TileEffect();
                        }
                    }
                    // The stored duration, 1000 ms when unset, replaces the value from
                    // getDuration.
                    animation.duration = sharedPreferences.getLong("de1f6a277d923b1300b8ca5a33b18555", 1000L);
                    lockState.effect = animation;

                    clazz = LockSoft.class;
                }
            }
            // Every branch above assigns clazz, and the soft branches also set lockState.effect,
            // before this call.
            this.launch(lockState, clazz);
        }

        /**
         * With sticky set, the path decides the permission needed: visible (smart lock) needs
         * WRITE_SETTINGS, otherwise device admin must be active. With sticky false, both checks
         * are skipped and the lock starts directly.
         */
        private void launch(@NonNull Slot lockState, Class clazz) {
            super.onPostResume();
            if (lockState.sticky) {
                if (lockState.visible) {
                    if (!IGAppPermission.hasPermission(getApplicationContext(), Manifest.permission.WRITE_SETTINGS)) {
                        Job job = this;
                        // Tapping OK stores the requested action name under a second ObjectCache
                        // key, opens MainActivity and only then finishes Job.
                        IGDialog.Builder.OnButtonClickListener callback = new IGDialog.Builder.OnButtonClickListener() {
                            @Override
                            public final void onButtonClick(int index, String title) {
                                ObjectCache.put("f5e4b9f88345ebc26cafeb061baaf58f", "Job.SMART_LOCK");
                                MainActivity.launch(job);
                                Job.this.finish();
                            }
                        };
                        new IGDialog.Builder(getApplicationContext(), this.getString(R.string.permission_error_title),
                                UiHelper.replaceTags(this.getString(R.string.permission_error_write_settings)), true)
                                .addButton(1, this.getString(android.R.string.ok), callback)
                                .show();
                        // The pending Slot is dropped from the cache, and Job returns without
                        // finishing. It finishes only from the OK callback.
                        ObjectCache.remove("eba0a90f51ce64f3c5bdf405b1af1653");
                        return;
                    }
                } else {
                    if (!IGDeviceAdminReceiver.isAdminActive(getApplicationContext())) {
                        Job job = this;
                        IGDialog.Builder.OnButtonClickListener callback = new IGDialog.Builder.OnButtonClickListener() {
                            @Override
                            public final void onButtonClick(int index, String title) {
                                // The flow matches the smart branch above, with the admin action
                                // name stored instead.
                                ObjectCache.put("f5e4b9f88345ebc26cafeb061baaf58f", "Job.ADMIN_LOCK");
                                MainActivity.launch(job);
                                Job.this.finish();
                            }
                        };
                        new IGDialog.Builder(getApplicationContext(), this.getString(R.string.permission_error_title),
                                UiHelper.replaceTags(this.getString(R.string.permission_error_bind_device_admin)), true)
                                .addButton(1, this.getString(android.R.string.ok), callback)
                                .show();
                        ObjectCache.remove("eba0a90f51ce64f3c5bdf405b1af1653");
                        return;
                    }
                }
            }
            // The state is stored again because onCreate may have created it or changed its flags,
            // animation and index. The lock activity reads this key in its own onCreate.
            ObjectCache.put("eba0a90f51ce64f3c5bdf405b1af1653", lockState);
            PackageRegistry.register("4f45d0846614641150ce1324787a8f34");
            Intent intent = new Intent(this, clazz);
            // PREVIOUS_IS_TOP stops Job, which finishes on the next line, from counting as the top
            // activity for this launch. NEW_TASK and EXCLUDE_FROM_RECENTS match the flags Job was
            // started with.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.startActivity(intent);
            this.finish();
        }

        /**
         * Zero transitions on both pause and resume keep the pass through Job free of window
         * animations, alongside NO_ANIMATION in its launch flags.
         */
        protected final void onPause() {
            super.onPause();
            overridePendingTransition(0, 0);
        }

        protected final void onResume() {
            super.onResume();
            overridePendingTransition(0, 0);
        }

    }

    /**
     * LockSys is the lock activity chosen for configs without a soft animation. It answers false
     * from shouldUseLock and otherwise keeps the base behaviour unchanged.
     */
    public final static class LockSys extends LockScreenActivity {

        public final boolean shouldUseLock() {
            return false;
        }

        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * LockSoft is used whenever an OverlayEffect is set, including the "None" fade.
     */
    public final static class LockSoft extends LockScreenActivity {
        /**
         * This returns true, the opposite of LockSys, which is the only difference between the two
         * subclasses.
         */
        public final boolean shouldUseLock() {
            return true;
        }

        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public final static class ShortcutToAdminLock extends Activity {

        /** The icon of this legacy shortcut, as the default shortcut icons panel stored it. */
        public static MetalIconDrawable getDrawable(Context context) {
            return ShortcutPanel.loadShortcutConfig(context, "ShortcutToAdminLock");
        }

        /**
         * Saves the icon as JSON in the private ScreenLockShortcut_PREFS file, keyed by the class
         * name that getDrawable passes to loadShortcutConfig. toJson can throw JSONException
         * before anything is stored, and apply writes asynchronously.
         */
        public static void createShortcut(Context context, MetalIconDrawable icon) throws JSONException {
            context.getApplicationContext().getSharedPreferences("ScreenLockShortcut_PREFS", 0).edit().putString("ShortcutToAdminLock", icon.toJson()).apply();
        }
        /**
         * Answers a legacy shortcut-creation request and then finishes. The result bundles an
         * intent that opens Job with Job.ADMIN_LOCK, which sets visible to false there, along with
         * the shortcut name and icon.
         */
        protected final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent shortcutIntent = new Intent();
            shortcutIntent.setComponent(new ComponentName(this, Job.class));
            // These flags repeat those of createIntent, because the launcher starts Job from
            // outside the app's own task.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            shortcutIntent.setAction("Job.ADMIN_LOCK");
            MetalIconDrawable iconFactory = getDrawable(this);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.lock_admin));
            // createIcon renders the stored icon config with this activity's resources, so the
            // bitmap follows the current display density.
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconFactory.createIcon(this.getResources()));
            this.setResult(Activity.RESULT_OK, returnIntent);
            this.finish();
        }

    }

    public final static class ShortcutToSmartLock extends Activity {

        /** The icon of this legacy shortcut, as the default shortcut icons panel stored it. */
        public static MetalIconDrawable getDrawable(Context context) {
            return ShortcutPanel.loadShortcutConfig(context, "ShortcutToSmartLock");
        }

        /**
         * Same storage as ShortcutToAdminLock.createShortcut, in the same preferences file under
         * this class's name.
         */
        public static void createShortcut(Context context, MetalIconDrawable icon) throws JSONException {
            context.getApplicationContext().getSharedPreferences("ScreenLockShortcut_PREFS", 0).edit().putString("ShortcutToSmartLock", icon.toJson()).apply();
        }
        /**
         * Same as ShortcutToAdminLock.onCreate except for the Job.SMART_LOCK action, which makes
         * Job set visible to true, and the lock_smart name.
         */
        protected final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent shortcutIntent = new Intent();
            shortcutIntent.setComponent(new ComponentName(this, Job.class));
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            shortcutIntent.setAction("Job.SMART_LOCK");
            MetalIconDrawable iconFactory = getDrawable(this);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.lock_smart));
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconFactory.createIcon(this.getResources()));
            this.setResult(Activity.RESULT_OK, returnIntent);
            this.finish();
        }
    }

    /**
     * Launcher entry for the admin lock, enabled from the launcher options.
     */
    public final static class AdminLock extends Activity {
        /**
         * Starts a sticky admin-lock request and finishes at once without showing anything. Its
         * Slot differs from SmartLock's only in the last constructor argument.
         */
        protected final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Job.start(this, new Slot(null, true, false));
            this.finish();
        }
    }

    /**
     * Launcher entry for the smart lock, enabled from the launcher options.
     */
    public final static class SmartLock extends Activity {
        /**
         * Starts a sticky smart-lock request and finishes at once. Any permission prompt comes
         * from Job, not from this activity.
         */
        protected final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Job.start(this, new Slot(null, true, true));
            this.finish();
        }
    }
}
