/*
 * Fades an opaque black layer in over the whole canvas. start creates a transparent black paint
 * and runs an accelerate-decelerate animator from alpha 0 to 255 over duration; each update sets
 * the alpha and requests a redraw, and drawFrame fills the canvas with that paint. Listeners get
 * onBegin, step 0 once past halfway, then step 1 and onEnd when the animator finishes.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.animation.AccelerateDecelerateInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class AlphaFadeEffect extends OverlayEffect {

	public Paint paint;

    /**
     * startSent keeps progress step 0 to a single delivery, whether it comes from the halfway
     * check or from the end callback.
     */
    public boolean startSent;
    public boolean endSent;

    public AlphaFadeEffect() {
	}


	@Override
    public void start(Canvas canvas) {

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setAlpha(0);

		ValueAnimator va = ValueAnimator.ofInt( 0, 255 );
		va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration( duration );
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }

            @Override
            public void onAnimationEnd( Animator animation ) {
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                endSent = true;
                view.notifyProgress(1);

                view.notifyEnd();
            }
        } );
        va.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator frame) {

                // Elapsed play time in milliseconds; with the 1000 ms duration an update at 600 ms
                // is past 500 and sends step 0 if it has not gone yet.
                int step = (int) frame.getCurrentPlayTime();

                if (step > duration/ 2 && !startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                AlphaFadeEffect.this.paint.setAlpha((Integer) frame.getAnimatedValue());
                view.postInvalidate();
            }
        } );
        va.start();
	}

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
    }


	@Override
    public long getDuration() {
		return 1000;
	}
}
