/*
 * Records the backup picked in the dialog by reading the name and id at the same index from the
 * parallel backupFileNames and backupFileIds arrays. Only then does it start a RestoreTask bound
 * to that screen.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class RestoreChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore backupScreen;

    public RestoreChoiceListener(SettingsBackupRestore screen) {
        backupScreen = screen;
    }

    @Override
    public void onClick(DialogInterface dlg, int button) {
        backupScreen.selectedFileName = backupScreen.backupFileNames[button];
        backupScreen.selectedFileId = backupScreen.backupFileIds[button];
        backupScreen.new RestoreTask().execute("hi", null, null);
    }
}
