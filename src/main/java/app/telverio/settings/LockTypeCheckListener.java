/*
 * Keeps the shortcut name field in step with the lock type radio button selected in
 * ShortcutPanel's form.
 */
package app.telverio.settings;

import android.widget.EditText;
import android.widget.RadioGroup;

public class LockTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final EditText nameField;
    public final ShortcutPanel panel;

    public LockTypeCheckListener(ShortcutPanel shortcutPanel, EditText editText) {
        this.panel = shortcutPanel;
        this.nameField = editText;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Choosing admin or smart replaces the name with that type's default label, overwriting
        // any typed or stored name. Any other id leaves the field alone, and the icon editor is
        // never touched here.
        if (checkedId != com.nordalin.android.screenlockpro.R.id.admin_lock) {
            if (checkedId != com.nordalin.android.screenlockpro.R.id.smart_lock) {
                return;
            }
            this.nameField.setText(this.panel.getString(com.nordalin.android.screenlockpro.R.string.lock_smart));
            return;
        }
        this.nameField.setText(this.panel.getString(com.nordalin.android.screenlockpro.R.string.lock_admin));
    }
}
