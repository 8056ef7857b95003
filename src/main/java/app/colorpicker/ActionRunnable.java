/*
 * Wraps a pending dialog action as a Runnable, so that running or posting it calls the action's
 * listener with the action's source and value.
 */
package app.colorpicker;

import com.nordalin.android.libs.global.IGDialog;

public class ActionRunnable implements Runnable
{
    public final IGDialog.Actions.PendingAction callback;

    public ActionRunnable(IGDialog.Actions.PendingAction callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.listener.onButtonClick(this.callback.source, this.callback.value);
    }
}
