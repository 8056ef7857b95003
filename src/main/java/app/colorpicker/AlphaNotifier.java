/*
 * Runnable posted by AlphaTouchListener. It applies the slider's alpha to the preview's new color,
 * keeping that color's red, green and blue, and then redraws the preview.
 */
package app.colorpicker;

import android.graphics.Color;

public class AlphaNotifier implements Runnable
{
    public final ColorPicker.AlphaSlider alphaSlider;

    public AlphaNotifier(ColorPicker.AlphaSlider alphaSlider) {
        this.alphaSlider = alphaSlider;
    }

    @Override
    public void run() {
        // The cast requires the listener set in ColorPicker's constructor to be a ChangeCallback,
        // whose owner is the picker.
        ChangeCallback callback = (ChangeCallback)this.alphaSlider.listener;
        ColorPicker.ColorPreview preview = callback.owner.preview;
        preview.newColor = Color.argb(this.alphaSlider.alpha, Color.red(preview.newColor), Color.green(preview.newColor), Color.blue(preview.newColor));
        preview.invalidate();
    }
}
