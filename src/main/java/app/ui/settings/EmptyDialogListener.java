package app.ui.settings;

import com.nordalin.android.libs.global.IGDialog;

/**
 * Shared instance whose button clicks do nothing.
 */
public final class EmptyDialogListener implements IGDialog.Builder.OnButtonClickListener {
    public static final EmptyDialogListener INSTANCE = new EmptyDialogListener();

    @Override
    public final void onButtonClick(int i, String str) {
    }
}
