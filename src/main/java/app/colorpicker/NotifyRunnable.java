/*
 * Reports the picker's committed initial color to its listener, reading the value when the queued
 * task runs rather than when it was posted.
 */
package app.colorpicker;

public class NotifyRunnable implements Runnable {

    public final ColorPicker owner;

    public NotifyRunnable(ColorPicker colorPicker) {
        owner = colorPicker;
    }

    @Override
    public void run() {
        // Notify after dialog closes
        owner.listener.onColorSelected(owner.initialColor);
    }
}
