/*
 * Paints a swipe-up hint: the text is centered horizontally just above the bottom edge, and an
 * upward arrow is drawn above it using the paint inherited from PaintedView.
 */
package com.nordalin.android.app.screenlockapp.screenoffandlock.corejob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.nordalin.android.view.PaintedView;

final class SwipeUpHintView extends PaintedView {
    final SoftScreenLock.BaseLockActivity this$0;

    SwipeUpHintView(SoftScreenLock.BaseLockActivity baselockactivity, Context context1)
    {
        super(context1);
        this$0 = baselockactivity;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        canvas.drawColor(0);
        // The arrow below leaves the shared paint in thick stroke style; the text is filled.
        paint.setStyle(android.graphics.Paint.Style.FILL);
        Rect rect = new Rect();
        // The end index 20 is the length of the hint string, so the bounds cover the whole text.
        paint.getTextBounds("Swipe up to dismiss.", 0, 20, rect);
        // The x value centers the measured width, and the baseline sits one text height above the
        // bottom edge.
        canvas.drawText("Swipe up to dismiss.", (canvas.getWidth() - rect.width()) / 2.0F, canvas.getHeight() - rect.height(), paint);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(10F);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        // Upward arrow above the hint text
        canvas.save();
        // With height 1920 and text height 40, y = 1920 − 120 − 250 = 1550, so the 250-long shaft
        // ends at 1800, clear of the text baseline at 1880.
        canvas.translate(canvas.getWidth() / 2.0F, canvas.getHeight() - rect.height() * 3 - 250F);
        canvas.drawLines(new float[] {
            0.0F, 0.0F, 0.0F, 250F
        }, paint);
        // Two diagonals meeting at the translated origin form the arrowhead at the shaft's top
        // end.
        canvas.drawLines(new float[] {
            -50F, 50F, 0.0F, 0.0F
        }, paint);
        canvas.drawLines(new float[] {
            50F, 50F, 0.0F, 0.0F
        }, paint);
        // Undoes the translate so later drawing on this canvas uses unshifted coordinates.
        canvas.restore();
    }
}
