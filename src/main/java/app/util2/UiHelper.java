package app.util2;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.io.IOException;

/**
 * Small helpers shared by the settings screens, the lock screen and the service.
 */
public final class UiHelper {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Texts mark their HTML tags with double braces, as in {{br}} or {{font color='green'}}. */
    public static String replaceTags(String text) {
        return text.replace("{{", "<").replace("}}", ">");
    }

    public static boolean hasSensor(int type, Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(type) != null;
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    /** Vibrates once for the given milliseconds. */
    public static void vibratePattern(Context context, int millis) {
        if (millis > 0 && hasVibrator(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        }
    }

    /** Plays a tone once at the given volume (0 to 1); the player is released when it ends. */
    public static void playSound(Context context, Uri uri, float volume, Handler handler) throws IOException {
        final MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
        player.setDataSource(context, uri);
        player.setVolume(volume, volume);
        player.setOnCompletionListener(MediaPlayer::release);
        player.setOnPreparedListener(MediaPlayer::start);
        player.prepareAsync();
    }

    /** Flashes the view's background red to point at a missing choice. */
    public static void flashBackground(View view, boolean twice) {
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), 0x66FF0000, Color.TRANSPARENT);
        animator.setDuration(400);
        animator.setRepeatCount(twice ? 1 : 0);
        animator.start();
    }

    /** Black or white, whichever reads better on the colour. */
    public static int contrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static String colorToHex(int color) {
        return String.format("#%08X", color);
    }

    /** The duration of an animation resource; throws for an id that is not one. */
    public static long getAnimationDuration(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes).getDuration();
    }
}
