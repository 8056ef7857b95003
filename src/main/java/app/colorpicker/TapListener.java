/*
 * Treats a short touch that ends on the preview's left square as a tap that reverts the preview to
 * its old color. The down position is saved, and on release the movement on each axis must be at
 * most touchSlop to count. A tap resets the preview's new color, redraws it, and posts a
 * ColorUpdater to sync the sliders and square.
 */
package app.colorpicker;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class TapListener implements View.OnTouchListener {

    public final ColorPicker.ColorPreview owner;
    public int touchSlop;
    public float downX;
    public float downY;

    public TapListener(ColorPicker.ColorPreview colorPreview) {
        owner = colorPreview;
        // Fixed at 200 in touch coordinates, so a finger may drift up to 200 units on each axis
        // and still count as a tap.
        touchSlop = 200;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                // Consuming the down event is needed to receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                float deltaX = Math.abs(downX - upX);
                float deltaY = Math.abs(downY - upY);
                boolean clicked = (deltaX <= touchSlop) && (deltaY <= touchSlop);
                // The hit area is a square as wide as the bounds are tall, measured from the left
                // edge; with left 10, top 0 and bottom 50, x must fall in 10..60.
                if (clicked && owner.bounds != null &&
                        upX >= owner.bounds.left && upX <= owner.bounds.left + owner.bounds.height() &&
                        upY >= owner.bounds.top && upY <= owner.bounds.bottom) {
                        // Preview tapped
                        owner.newColor = owner.oldColor;
                        owner.invalidate();
                        // Update UI
                        if (owner.listener != null)
                            owner.handler.post(new ColorUpdater(owner));
                    }
                return true;
            default:
                // Other actions, such as moves, are not consumed.
                return false;
        }
    }
}
