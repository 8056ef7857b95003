package app.ui.settings;

import com.nordalin.android.libs.global.IGDialog;

/**
 * Shared listener that ignores every click. Use INSTANCE instead of creating new ones.
 */
public final class NoOpDialogListener implements IGDialog.Builder.OnButtonClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public final void onButtonClick(int index, String title) {
    }
}
