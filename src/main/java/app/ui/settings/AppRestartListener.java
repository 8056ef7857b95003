/*
 * Dialog button listener that launches MainActivity with the activity's application context,
 * whichever button is pressed. It ignores the index and title.
 */
package app.ui.settings;

import com.nordalin.android.app.screenlockapp.base.MainActivity;
import com.nordalin.android.app.screenlockapp.base.MessagingActivity;
import com.nordalin.android.libs.global.IGDialog;

public final class AppRestartListener implements IGDialog.Builder.OnButtonClickListener {
    public final MessagingActivity activity;

    public AppRestartListener(MessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClick(int index, String title) {
        MainActivity.launch(this.activity.getApplicationContext());
    }
}
