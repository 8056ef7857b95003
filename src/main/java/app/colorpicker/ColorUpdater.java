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
        // The preview's listener must be a ShowCallback, or this cast throws.
        ColorPicker picker = ((ShowCallback) owner.listener).owner;
        // Restore old hue
        ColorPicker.HueSlider hueSlider = picker.hueSlider;
        // Hue is stored first, then the slider position is derived from it.
        hueSlider.huePosition = hueSlider.hueToPosition(hueSlider.hue = hueSlider.colorToHue(oldColor));
        hueSlider.invalidate();
        // Restore old alpha
        ColorPicker.AlphaSlider alphaSlider = picker.alphaSlider;
        // Alpha is stored first, then the slider position is derived from it.
        alphaSlider.alphaPosition = alphaSlider.alphaToPosition(alphaSlider.alpha = Color.alpha(oldColor));
        alphaSlider.invalidate();
        // Restore old satur & value
        picker.colorSquare.setHue(picker.hueSlider.hue);
        picker.colorSquare.setColor(oldColor);
    }
}
