/*
 * Ties a HueSlider hue-change listener to the ColorPicker that owns it.
 */
package app.colorpicker;

public class ConfirmCallback implements ColorPicker.HueSlider.OnHueChangedListener {

    public final ColorPicker owner;

    public ConfirmCallback(ColorPicker colorPicker) {
        owner = colorPicker;
    }
}
