/*
 * Posted after a square touch or a hue change. It sets the preview's new color to the square's RGB
 * with the alpha slider's alpha, reaching both through the owner of the CancelCallback listener,
 * then redraws the preview.
 */
package app.colorpicker;

import android.graphics.Color;

public class SquareNotifier implements Runnable
{
    public final ColorPicker.ColorSquare square;

    public SquareNotifier(ColorPicker.ColorSquare square) {
        this.square = square;
    }

    @Override
    public void run() {
        ColorPicker picker = ((CancelCallback)this.square.listener).owner;
        ColorPicker.ColorPreview preview = picker.preview;
        preview.newColor = Color.argb(picker.alphaSlider.alpha, Color.red(this.square.color), Color.green(this.square.color), Color.blue(this.square.color));
        preview.invalidate();
    }
}
