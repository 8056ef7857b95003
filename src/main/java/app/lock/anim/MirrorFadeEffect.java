/*
 * Darkens the screen from both side edges toward the centre. start animates progress from 0 to 1
 * over duration on an accelerating curve and requests a redraw on each update; drawFrame builds a
 * mirrored horizontal gradient from it. Listeners get onBegin, step 0 once past 375 ms, then step
 * 1 and onEnd at the end.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class MirrorFadeEffect extends OverlayEffect {

	public Paint gradientPaint;

    public boolean startSent;
    public boolean endSent;

	public float progress;

	public MirrorFadeEffect() {

        gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Style.FILL);
	}

	@Override
    public void drawFrame(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);

		// The alpha of the plateau colour grows with progress: 0.5 gives 127 and 1 gives opaque
		// black, so the last frame is fully black.
		int col = Color.argb((int) (255.0f * progress), 0, 0, 0);

		// The gradient spans x 0 to width/2, and MIRROR reflects it over the right half: it is
		// black at each edge, reaches col at progress*width/2 from that edge and holds col to the
		// centre. Width 1080 at progress 0.5 shows col from x 270 to 810.
		gradientPaint.setShader(new LinearGradient( 0.0f, 0.0f, canvas.getWidth() / 2, 0.0f, new int[]{Color.BLACK, col, col}, new float[]{0.0f, progress, 1.0f}, Shader.TileMode.MIRROR));
		canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), gradientPaint);
	}

	@Override
    public long getDuration() {
		return 750;
	}

	@Override
    public void start(Canvas canvas) {

		ValueAnimator va = ValueAnimator.ofFloat( 0.0f, 1.0f );
		va.setInterpolator(new AccelerateInterpolator());
		va.setDuration(duration);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                endSent = true;
                view.notifyProgress(1);

                view.notifyEnd();
            }
        });

        va.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator frame) {

                // Play time in milliseconds, compared with duration/2, which is 375, so that step
                // 0 is sent once.
                int step = (int) frame.getCurrentPlayTime();

                if (step > duration / 2 && !startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                MirrorFadeEffect.this.progress = ((Float) frame.getAnimatedValue()).floatValue();
				view.postInvalidate();
			}
		} );
		va.start();
	}
}
