/*
 * Ties a ColorPreview click listener to its ColorPicker; ColorUpdater casts the preview's listener
 * to this type to reach the picker.
 */
package app.colorpicker;

public class ShowCallback implements ColorPicker.ColorPreview.OnPreviewClickListener {

    public final ColorPicker owner;

    public ShowCallback(ColorPicker colorPicker) {
        owner = colorPicker;
    }
}
