package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * RestoreChoiceClickListener — records which restore option the user selected
 * and starts the restore task.
 */
public class RestoreChoiceClickListener implements android.content.DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;

    public RestoreChoiceClickListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // restoreChoice is set before the task starts so the task sees the selected option.
        restore.restoreChoice = which;
        restore.new RestoreTask().execute("hi", null, null);
    }
}
