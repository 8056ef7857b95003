/*
 * Drops an opaque black band from the top of the canvas to its full height along a bounce curve.
 * start drives a ValueAnimator whose updates store the band height in revealHeight and ask the
 * inherited view to redraw, and drawFrame paints the band from that field. When the animator ends,
 * the view gets progress 0, then progress 1, then the end notice.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.BounceInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class BounceRevealAnimation extends OverlayEffect {
    public Paint paint;
    /**
     * Bottom edge of the black band in pixels, written on each animator update and read by
     * drawFrame; it stays 0 until start runs, so earlier frames draw nothing.
     */
    public int revealHeight;
    public boolean topDone, bottomDone;

    public BounceRevealAnimation() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void start(Canvas canvas) {
        // BounceInterpolator keeps values within 0 and 1, so the band edge rebounds upward a few
        // times before it rests at the full canvas height.
        ValueAnimator animator = ValueAnimator.ofInt(0, canvas.getHeight());
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The guard keeps progress 0 from being sent twice and makes sure it comes before
                // progress 1.
                if (!topDone) {
                    topDone = true;
                    view.notifyProgress(0);
                }
                bottomDone = true;
                view.notifyProgress(1);

                view.notifyEnd();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                view.notifyStart();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                revealHeight = (int) animator.getAnimatedValue();
                view.postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    public long getDuration() {
        return 1000;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRect(0, 0, canvas.getWidth(), revealHeight, paint);
    }
}
