/*
 * Ties an AlphaSlider alpha-change listener to the ColorPicker that owns it.
 */
package app.colorpicker;

public class ChangeCallback implements ColorPicker.AlphaSlider.OnAlphaChangedListener {

    public final ColorPicker owner;

    public ChangeCallback(ColorPicker colorPicker) {
        owner = colorPicker;
    }
}
