/*
 * Closes the screen with two black bars that meet in the middle, then bounces a white diamond
 * outline open across the black. start builds two animators that an AnimatorSet plays in sequence:
 * the first moves topOffset, and the second moves sideOffset and sets diamondReady. drawFrame
 * draws the bars or the diamond from those fields. Listeners get onBegin, step 0 when the diamond
 * phase starts, then step 1 and onEnd when the set finishes, after which finished makes every
 * later frame plain black.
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
import android.graphics.Path;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class SplitEffect extends OverlayEffect {

	public Paint fillPaint;
	public Paint strokePaint;

	public float topOffset;
	public float sideOffset;

	public boolean diamondReady;
    /**
     * Set only when the whole set has ended; from then on drawFrame ignores both offsets.
     */
    public boolean finished;

    public boolean startSent;
    public boolean endSent;

    public SplitEffect() {

		this.topOffset = 0.0f;
		this.sideOffset = 0.0f;

		this.diamondReady = false;
        this.finished = false;

		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(Color.BLACK);
		this.fillPaint.setStyle(Style.FILL);

		this.strokePaint = new Paint();
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStrokeWidth(3.0f);
        this.strokePaint.setStyle(Style.STROKE);
	}

	@Override
    public void drawFrame(Canvas canvas) {
	    if (finished) {
	        canvas.drawColor(Color.BLACK);
	        return;
        }

		canvas.drawARGB(0, 0, 0, 0);

		if (this.diamondReady) {
			// The black fill is drawn first, so the diamond outline sits on a fully covered
			// screen.
			canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), this.fillPaint);

			// The half height of the diamond is sideOffset capped at 100. It is replaced by the
			// remaining half width once that is 100 or less, so the diamond flattens to a point at
			// the centre. With width 1080, sideOffset 50 gives 50, 300 gives 100, 480 gives 60 and
			// 540 gives 0.
			float yOff = this.sideOffset;

			if (yOff > 100.0f) {
				yOff = 100.0f;
			}

			float halfWidthLeft = (float) (canvas.getWidth() / 2) - this.sideOffset;

			if (halfWidthLeft <= 100.0f) {
				yOff = halfWidthLeft;
			}

			Path diamond = new Path();
			diamond.moveTo(this.sideOffset, (float) (canvas.getHeight() / 2));
			diamond.lineTo((float) (canvas.getWidth() / 2), (float) (canvas.getHeight() / 2) + yOff);
			diamond.lineTo((float) canvas.getWidth() - this.sideOffset, (float) (canvas.getHeight() / 2));
			diamond.lineTo((float) (canvas.getWidth() / 2), (float) (canvas.getHeight() / 2) - yOff);
			diamond.close();
			canvas.drawPath(diamond, this.strokePaint);
		} else {
			Path top = new Path();
			Path bottom = new Path();
			float ht = this.topOffset;

			// Up to 100 px each bar is a triangle from two corners to a tip topOffset in from its
			// edge. Beyond that, solid bands of height topOffset are drawn, and the triangles
			// become 100 px wedges hanging off the bands' inner edges.
			if (ht > 100.0f) {
				canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), ht, this.fillPaint);
				canvas.drawRect(0.0f, (float) canvas.getHeight() - ht, (float) canvas.getWidth(), (float) canvas.getHeight(), this.fillPaint);
				top.moveTo(0.0f, this.topOffset);
				top.lineTo((float) (canvas.getWidth() / 2), this.topOffset + 100.0f);
				top.lineTo((float) canvas.getWidth(), this.topOffset);
				bottom.moveTo(0.0f, (float) canvas.getHeight() - this.topOffset);
				bottom.lineTo((float) (canvas.getWidth() / 2), (float) canvas.getHeight() - this.topOffset - 100.0f);
				bottom.lineTo((float) canvas.getWidth(), (float) canvas.getHeight() - this.topOffset);
			} else {
				top.moveTo(0.0f, 0.0f);
				top.lineTo((float) (canvas.getWidth() / 2), this.topOffset);
				top.lineTo((float) canvas.getWidth(), 0.0f);
				bottom.moveTo(0.0f, (float) canvas.getHeight());
				bottom.lineTo((float) (canvas.getWidth() / 2), (float) canvas.getHeight() - this.topOffset);
				bottom.lineTo((float) canvas.getWidth(), (float) canvas.getHeight());
			}

			top.close();
			bottom.close();
			canvas.drawPath(top, this.fillPaint);
			canvas.drawPath(bottom, this.fillPaint);
		}
	}

	@Override
    public long getDuration() {
		return 1000;
	}

	@Override
    public void start(Canvas canvas) {
		// With a duration of 1000 the bars take 550 ms and the diamond 450 ms.
		long barsDuration = (long) (((float) this.duration) * 0.55f);
		long bounceDuration = this.duration - barsDuration;
		AnimatorSet set = new AnimatorSet();

		set.addListener(new AnimatorListenerAdapter() {

			@Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }


			@Override
            public void onAnimationEnd(final Animator animation) {
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }

                endSent = true;
				view.notifyProgress(1);

				view.notifyEnd();

				// No redraw is requested here, so the plain black frame shows only when the view
				// is next drawn.
				finished = true;
			}
		});

		// The bars stop half a pixel short of half the height; on a 1920 px high canvas topOffset
		// ends at 959.5.
		ValueAnimator barsAnimator = ValueAnimator.ofFloat( 0.0f, (float) (((double) (canvas.getHeight() / 2)) - 0.5d));
		barsAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(final ValueAnimator animation) {
				SplitEffect.this.topOffset = ((Float) animation.getAnimatedValue()).floatValue();
				view.postInvalidate();
			}
		});
		barsAnimator.setInterpolator(new AccelerateInterpolator());
		barsAnimator.setDuration(barsDuration);

		// sideOffset runs from 0 to half the width, so the diamond's side vertices travel from the
		// screen edges to the centre, bouncing back briefly before settling.
		ValueAnimator diamondAnimator = ValueAnimator.ofFloat( 0.0f, (float) (canvas.getWidth() / 2));
		diamondAnimator.addListener(new AnimatorListenerAdapter() {
			// Step 0 goes out when the diamond phase begins, at about 550 ms.
			@Override
            public void onAnimationStart(Animator animation) {
                if (!startSent) {
                    startSent = true;
                    view.notifyProgress(0);
                }
            }
		});

		diamondAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(final ValueAnimator animation) {
				SplitEffect.this.sideOffset = ((Float) animation.getAnimatedValue()).floatValue();
				view.postInvalidate();
				// Set on every update, but only the first setting changes anything; it is never
				// cleared.
				SplitEffect.this.diamondReady = true;
			}
		});
		diamondAnimator.setInterpolator(new BounceInterpolator());
		diamondAnimator.setDuration(bounceDuration);
		// diamondAnimator runs only after barsAnimator, so diamondReady stays false while the bars close.
		set.play(diamondAnimator).after(barsAnimator);
		set.start();
	}
}
