/*
 * Wipes the canvas with 20 horizontal black stripes. Even-numbered stripes grow from the left edge
 * and odd-numbered ones from the right, all at the same accelerating pace. start sets the stripe
 * height from the canvas height and runs a ValueAnimator that writes revealWidth and asks the view
 * to redraw. drawFrame then paints every stripe at that width. When the animator ends, progress 0
 * and progress 1 are each reported once, in that order, followed by the end notice.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class StripeSlideAnimation extends OverlayEffect {
    public Paint paint;
    /**
     * Current length in pixels of every stripe, from 0 up to the canvas width. It stays 0 until
     * the animator's first update.
     */
    public int revealWidth;
    /**
     * Stays 0 until start runs, so any frame drawn before that has zero-height stripes.
     */
    public int stripeHeight;
    public boolean leftDone, rightDone;

    public StripeSlideAnimation() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void start(Canvas canvas) {
        // Rounded up, so the 20 stripes reach the bottom edge. For example, a height of 1930 gives
        // 97 px stripes that cover 1940 rows.
        stripeHeight = (canvas.getHeight() + 19) / 20;

        ValueAnimator animator = ValueAnimator.ofInt(0, canvas.getWidth());
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Each progress value is sent only while its flag is still false, so neither one
                // is repeated.
                if (!leftDone) {
                    view.notifyProgress(0);
                    leftDone = true;
                }
                if (!rightDone) {
                    view.notifyProgress(1);
                    rightDone = true;
                }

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
                revealWidth = (int) animator.getAnimatedValue();

                view.postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    public long getDuration() {
        return 700;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawColor(0);

        // Stripe i covers rows stripeHeight*i to stripeHeight*(i+1). With 97 px stripes, stripe 3
        // covers rows 291 to 388 and is anchored to the right edge.
        for (int i = 0; i < 20; i++) {
            float rectLeft;
            float rectTop;
            float rectRight;
            float rectBottom;

            // even stripes grow from the left, odd ones from the right
            if (i % 2 == 0) {
                rectLeft = 0;
                rectRight = revealWidth;
                rectTop = stripeHeight * i;
                rectBottom = stripeHeight * i + stripeHeight;
            } else {
                // Odd stripes keep their right edge fixed at the canvas width, so they extend
                // leftward as revealWidth grows.
                rectLeft = canvas.getWidth() - revealWidth;
                rectRight = canvas.getWidth();
                rectTop = stripeHeight * i;
                rectBottom = stripeHeight * i + stripeHeight;
            }

            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
        }
    }
}
