package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/** Saves a new backup file under the typed name (and uploads it to a linked cloud). */
public class SaveFileListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restorer;
    public final EditText editText;

    public SaveFileListener(SettingsBackupRestore restorer, EditText editText) {
        this.restorer = restorer;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        restorer.hideKeyboard(editText);
        restorer.saveBackup(editText.getText().toString(), false);
    }
}
