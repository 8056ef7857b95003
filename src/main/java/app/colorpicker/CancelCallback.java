/*
 * Ties a ColorSquare color-change listener to the ColorPicker that owns it.
 */
package app.colorpicker;

public class CancelCallback implements ColorPicker.ColorSquare.OnColorChangedListener {

    public final ColorPicker owner;

    public CancelCallback(ColorPicker colorPicker) {
        owner = colorPicker;
    }
}
