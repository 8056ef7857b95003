/*
 * Posted after a hue touch; passes the slider's selected hue to the picker's square, which it
 * reaches through the owner of the ConfirmCallback listener.
 */
package app.colorpicker;

public class HueNotifier implements Runnable
{
    public final ColorPicker.HueSlider slider;

    public HueNotifier(ColorPicker.HueSlider slider) {
        this.slider = slider;
    }

    @Override
    public void run() {
        ((ConfirmCallback)this.slider.listener).owner.squareView.setHue(this.slider.selectedColor);
    }
}
