package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Starts a cloud restore for each connected service. It runs a CloudSyncTask when dropboxClient
 * exists and a GoogleSyncTask when a Drive account is selected. Both can run, and neither runs
 * when nothing is connected.
 */
public class SettingsRestoreClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;

    public SettingsRestoreClickListener(SettingsBackupRestore settingsBackupRestore) {
        restore = settingsBackupRestore;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (restore.dropboxClient != null) {
            restore.new CloudSyncTask().execute("hi", null, null);
        }
        if (restore.driveCredential.getSelectedAccountName() != null) {
            restore.new GoogleSyncTask().execute("hi", null, null);
        }
    }
}
