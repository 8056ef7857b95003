/*
 * Maps touches on the hue strip to a hue. The touch x, clamped to the slider's width, moves the
 * thumb and picks a strip pixel, which becomes selectedColor. A HueNotifier is then posted to
 * recolor the square.
 */
package app.colorpicker;

import android.view.MotionEvent;
import android.view.View;

public class HueTouchListener implements View.OnTouchListener
{
    public final ColorPicker.HueSlider slider;

    public HueTouchListener(ColorPicker.HueSlider slider) {
        this.slider = slider;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, move and up are handled and consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();

            if (x < 0) {
                x = 0;
            }
            else if (this.slider.bounds != null && x > HueTouchListener.this.slider.bounds.width()) {
                x = HueTouchListener.this.slider.bounds.width();
            }

            this.slider.selectorX = x;

            // Before bounds exist the hue stays 0, which is fully transparent black.
            int c = 0;

            if (this.slider.bounds != null) {
                // Scales x to the 1536-pixel strip and subtracts one before clamping. On a 768 px
                // slider, x 0 gives -1, clamped to 0; x 384 gives 767; x 768 gives 1535.
                int offset = (int)Math.floor(x / this.slider.bounds.width() * this.slider.strip.getWidth() - 1);

                if (offset < 0) {
                    offset = 0;
                }
                else if (offset > this.slider.strip.getWidth() - 1) {
                    offset = this.slider.strip.getWidth() - 1;
                }

                c = this.slider.strip.getPixel(offset, 0);
            }

            this.slider.selectedColor = c;
            HueTouchListener.this.slider.invalidate();

            if (this.slider.listener != null) {
                this.slider.handler.post(new HueNotifier(this.slider));
            }

            return true;
        }

        return false;
    }
}
