/*
 * Turns touches on the alpha slider into an alpha value. The touch x, clamped to the slider's
 * width, moves the thumb and is scaled to 0 to 255. An AlphaNotifier is then posted to update the
 * preview.
 */
package app.colorpicker;

import android.view.MotionEvent;
import android.view.View;

public class AlphaTouchListener implements View.OnTouchListener
{
    public final ColorPicker.AlphaSlider alphaSlider;

    public AlphaTouchListener(ColorPicker.AlphaSlider alphaSlider) {
        this.alphaSlider = alphaSlider;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, move and up are handled and consumed; every other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();

            if (x < 0) {
                x = 0;
            }
            else if (this.alphaSlider.bounds != null && x > this.alphaSlider.bounds.width()) {
                x = this.alphaSlider.bounds.width();
            }

            this.alphaSlider.alphaX = x;

            if (this.alphaSlider.bounds != null) {
                // Example: x 150 on a 600 px slider gives 150/600*255 = 63.75, which is cut to 63.
                // Before the first draw sets bounds, alpha is forced to 255.
                this.alphaSlider.alpha = (int)(x / this.alphaSlider.bounds.width() * 255);
            }
            else {
                this.alphaSlider.alpha = 255;
            }

            this.alphaSlider.invalidate();

            if (this.alphaSlider.listener != null) {
                this.alphaSlider.handler.post(new AlphaNotifier(this.alphaSlider));
            }

            return true;
        }

        return false;
    }
}
