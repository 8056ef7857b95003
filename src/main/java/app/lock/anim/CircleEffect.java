/*
 * Closes the screen with a shrinking radial opening, then sweeps a white ring twice over black.
 * start splits duration into a close phase and a ring phase played in sequence by an AnimatorSet.
 * Animator updates write progress, radius and expanded, and drawFrame reads them to choose which
 * picture to draw. Listeners get onBegin, step 0 when the ring phase starts, then step 1 and onEnd
 * when the set finishes.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class CircleEffect extends OverlayEffect {


    public Paint fillPaint;
	public Paint ringPaint;

	public float progress;
    public float radius;
    public float maxRadius;

	/**
	 * Set by the first ring update and never cleared, it switches drawFrame from the gradient
	 * picture to black with a ring.
	 */
	public boolean expanded;

    public boolean startSent;
    public boolean endSent;

    public CircleEffect() {

        this.progress = 0.0f;
		this.radius = 0.0f;

        this.expanded = false;

		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor( Color.BLACK );
		this.fillPaint.setStyle(Style.FILL);

		this.ringPaint = new Paint();
		this.ringPaint.setAntiAlias(true);
        this.ringPaint.setColor( Color.WHITE );
		this.ringPaint.setStrokeWidth(5.0f);
        this.ringPaint.setStyle(Style.STROKE);
	}

	@Override
    public void drawFrame(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0);

		if ( expanded ) {
			this.fillPaint.setShader(null);
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), this.fillPaint);
            canvas.drawCircle( canvas.getWidth() / 2, canvas.getHeight() / 2, this.radius, this.ringPaint);
        } else {
            // Inside radius progress*maxRadius the colour is black at alpha 100 - progress*100,
            // and outside it is opaque black; at progress 0.5 the inner half has alpha 50, and at
            // 0 the inner area shrinks to nothing.
            int col = Color.argb((int) (100.0f - (this.progress * 100.0f)), 0, 0, 0);

            this.fillPaint.setShader(new RadialGradient( canvas.getWidth() / 2, canvas.getHeight() / 2, this.maxRadius, new int[]{col, col, Color.BLACK, Color.BLACK}, new float[]{0.0f, this.progress, this.progress, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), this.fillPaint);
        }
	}

	@Override
    public long getDuration() {
		return 1000;
	}

	@Override
    public void start(final Canvas canvas) {
		// With a duration of 1000 the close phase takes 350 ms and each ring pass 325 ms; the ring
		// runs twice, so 350 + 2*325 = 1000.
		long closeDuration = (long) (((float) this.duration) * 0.35f);
		long ringPassDuration = (this.duration - closeDuration) / 2;
		AnimatorSet set = new AnimatorSet();

		set.addListener(new AnimatorListenerAdapter() {

			@Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }


			@Override
            public void onAnimationEnd( Animator animation ) {
                // Both flags keep each progress step to one delivery, even though the ring start
                // listener may already have sent step 0.
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                if (!endSent) {
                    endSent = true;
                    view.notifyProgress(1);
                }

                view.notifyEnd();
			}
		});


		// progress runs from 1 down to 0, so the opening starts at the full maxRadius and shrinks
		// on an accelerating curve.
		ValueAnimator closeAnimator = ValueAnimator.ofFloat( 1.0f, 0.0f );
		closeAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(final ValueAnimator animation) {
				CircleEffect.this.progress = ((Float) animation.getAnimatedValue()).floatValue();
				view.postInvalidate();
			}
		});
		closeAnimator.setInterpolator( new AccelerateInterpolator() );
		closeAnimator.setDuration( closeDuration );

		// Half the longer side plus a third, with the integer division done before the cast; a
		// 1080x1920 canvas gives 960, then 1280.
		this.maxRadius = (float) ( (canvas.getHeight() >= canvas.getWidth() ? canvas.getHeight() : canvas.getWidth() ) / 2 );
		this.maxRadius += this.maxRadius / 3.0f;

		ValueAnimator ringAnimator = ValueAnimator.ofFloat( 0.0f, this.maxRadius);
		// Step 0 goes out when the ring phase begins, which is after the close phase, at about 350
		// ms.
		ringAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
            public void onAnimationStart(Animator animation) {
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }
            }
		});

		ringAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(final ValueAnimator animation) {
				CircleEffect.this.radius = ((Float) animation.getAnimatedValue()).floatValue();
				expanded = true;
				view.postInvalidate();

			}
		} );
		ringAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		ringAnimator.setDuration( ringPassDuration );
		// One repeat in the default restart mode makes the ring grow from 0 to maxRadius twice.
		ringAnimator.setRepeatCount( 1 );
		set.play(ringAnimator).after(closeAnimator);
		set.start();
	}
}
