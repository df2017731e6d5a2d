package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/** Saves a new backup file under the typed name, then sends it by email. */
public class SaveAndEmailListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restorer;
    public final EditText editText;

    public SaveAndEmailListener(SettingsBackupRestore restorer, EditText editText) {
        this.restorer = restorer;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        restorer.hideKeyboard(editText);
        restorer.saveBackup(editText.getText().toString(), true);
    }
}
