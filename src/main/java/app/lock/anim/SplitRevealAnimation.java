/*
 * Closes the screen in two phases that run one after the other in an AnimatorSet. First, two black
 * bars grow from the top and bottom edges toward the middle. Then the whole canvas is filled
 * black, and a white horizontal line across the centre shrinks in from both ends. The update
 * listeners write barHeight, lineInset and crossing, and drawFrame reads them to choose what to
 * paint. The view is told progress 0 when the bars finish and progress 1 when the set ends,
 * followed by the end notice.
 */
package app.lock.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import a.a.a.a.a.a.lockscreen.OverlayEffect;

public class SplitRevealAnimation extends OverlayEffect {
    public Paint barPaint;
    public Paint linePaint;
    /**
     * Height of each bar in pixels, from 0 up to just under half the canvas height.
     */
    public float barHeight;
    /**
     * How far each end of the white line has moved in from its side, from 0 up to half the width.
     */
    public float lineInset;
    /**
     * crossing turns true on the first line update and is never cleared here, so from then on
     * drawFrame paints the filled phase.
     */
    public boolean crossing, firstDone, secondDone;

    public SplitRevealAnimation() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.BLACK);
        barPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(2);
    }

    @Override
    public void start(Canvas canvas) {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the bar listener has already reported progress 0, the flag stops it from
                // being reported again here.
                if (!firstDone) {
                    firstDone = true;
                    view.notifyProgress(0);
                }
                secondDone = true;
                view.notifyProgress(1);
                view.notifyEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.notifyStart();
            }
        });
        // Half of the duration goes to the bars and the rest to the line, so an odd remainder
        // lands on the line. For example, a duration of 501 gives 250 ms and 251 ms.
        long barDuration = (long) (duration * 0.5f);
        long lineDuration = duration - barDuration;

        // The height is divided as an integer before 0.5 is subtracted. For a height of 1920, each
        // bar stops at 959.5, which leaves a one-pixel band around row 960, where the line is
        // later drawn.
        ValueAnimator barAnimator = ValueAnimator.ofFloat(0, (float) ((double) (canvas.getHeight() / 2) - 0.5));
        barAnimator.setInterpolator(new AccelerateInterpolator());
        barAnimator.setDuration(barDuration);
        barAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the end of the first phase and reports progress 0 while the line phase is
                // still to come.
                firstDone = true;
                view.notifyProgress(0);
            }
        });
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                barHeight = (float) animation.getAnimatedValue();
                view.postInvalidate();
            }
        });
        ValueAnimator lineAnimator = ValueAnimator.ofFloat(0, canvas.getWidth() / 2);
        lineAnimator.setInterpolator(new DecelerateInterpolator());
        lineAnimator.setDuration(lineDuration);
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                crossing = true;
                lineInset = (float) animation.getAnimatedValue();
                view.postInvalidate();
            }
        });
        // after() makes the line animator wait until the bar animator has finished, so the set's
        // end listener runs only after both have completed.
        AnimatorSet.Builder builder = set.play(lineAnimator);
        builder.after(barAnimator);
        set.start();
    }

    @Override
    public long getDuration() {
        return 500;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        // Once the line phase has begun, the bars are no longer drawn, because the full fill
        // covers them.
        if (crossing) {
            canvas.drawPaint(barPaint);
            // Both ends move toward the centre at the same rate, so at an inset of half the width
            // the line shrinks to a point at the middle.
            canvas.drawLine(lineInset, canvas.getHeight() / 2, canvas.getWidth() - lineInset, canvas.getHeight() / 2, linePaint);
        } else {
            canvas.drawRect(0, 0, canvas.getWidth(), barHeight, barPaint);
            canvas.drawRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), canvas.getHeight(), barPaint);
        }
    }
}
