/*
 * Turns touches on the square into a selection. The touch point, clamped to the square's bounds,
 * becomes selectedPoint, and the bitmap pixel under it becomes color. A SquareNotifier is then
 * posted to update the preview.
 */
package app.colorpicker;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class SquareTouchListener implements View.OnTouchListener
{
    public final ColorPicker.ColorSquare square;

    public SquareTouchListener(ColorPicker.ColorSquare square) {
        this.square = square;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, move and up are handled and consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            if (x < 0) {
                x = 0;
            }
            else if (x > this.square.bounds.width()) {
                x = this.square.bounds.width();
            }

            if (y < 0) {
                y = 0;
            }
            else if (y > this.square.bounds.height()) {
                y = this.square.bounds.height();
            }

            this.square.selectedPoint = new PointF(x, y);
            // colorAt clamps again to the bitmap, so an x equal to the width reads the last
            // column.
            this.square.color = this.square.colorAt(this.square.selectedPoint);
            this.square.invalidate();

            if (this.square.listener != null) {
                this.square.handler.post(new SquareNotifier(this.square));
            }

            return true;
        }

        return false;
    }
}
