/*
 * Holds the backup screen and the name field so the cancel press can pass the field to the
 * screen's hideKeyboard.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/** Closes the file-name dialog without saving and hides the keyboard it opened. */
public class CancelFileListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restorer;
    public final EditText editText;

    public CancelFileListener(SettingsBackupRestore restorer, EditText editText) {
        this.restorer = restorer;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing here reads the field's text, so a typed name is not kept.
        restorer.hideKeyboard(editText);
    }
}
