/*
 * Resets the picker's hue slider, alpha slider and square to the preview's old color after a
 * preview tap; the picker is reached through the preview's listener, which must be a ShowCallback
 * or the cast fails.
 */
package app.colorpicker;

import android.graphics.Color;

public class ColorUpdater implements Runnable {

    public final ColorPicker.ColorPreview owner;

    public ColorUpdater(ColorPicker.ColorPreview preview) {
        owner = preview;
    }

    @Override
    public void run() {
        int oldColor = owner.oldColor;
        ColorPicker picker = ((ShowCallback) owner.listener).owner;
        // Restore old hue
        ColorPicker.HueSlider hueSlider = picker.hueSlider;
        // The pure hue is stored in selectedColor before the square reads it below.
        hueSlider.selectorX = hueSlider.positionForColor(hueSlider.selectedColor = hueSlider.pureHue(oldColor));
        hueSlider.invalidate();
        // Restore old alpha
        ColorPicker.AlphaSlider alphaSlider = picker.alphaSlider;
        // Color.alpha takes the top byte, so an old color of 0x80FF0000 restores alpha 128 and its
        // matching x position.
        alphaSlider.alphaX = alphaSlider.alphaToX(alphaSlider.alpha = Color.alpha(oldColor));
        alphaSlider.invalidate();
        // Restore old satur & value
        picker.squareView.setHue(picker.hueSlider.selectedColor);
        picker.squareView.setColor(oldColor);
    }
}
