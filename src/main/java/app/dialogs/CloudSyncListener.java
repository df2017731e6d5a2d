/*
 * Writes the app's data and settings from screen.prefs into two cloud-sync backup files. It then
 * starts CloudUploadTask when dropboxClient exists and DriveUploadTask when driveCredential has an
 * account selected, so both uploads can start. The pressed button is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class CloudSyncListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore screen;

    public CloudSyncListener(SettingsBackupRestore restore) {
        screen = restore;
    }

    @Override
    public void onClick(DialogInterface dlg, int button) {
        BackupWriter backupWriter = new BackupWriter();
        backupWriter.writeData(screen, Helpers.appendBackupDir(screen, null, new StringBuilder(), "/CloudBackup/BackupDataForCloudSync.txt"), screen.prefs);
        SettingsWriter settingsWriter = new SettingsWriter();
        // Both writes are issued before either upload task is started.
        settingsWriter.writeSettings(screen, Helpers.appendBackupDir(screen, null, new StringBuilder(), "/CloudBackup/BackupSettingsForCloudSync.txt"), screen.prefs);
        // start the cloud uploads
        if (screen.dropboxClient != null) {
            screen.new CloudUploadTask().execute("hi", null, null);
        }
        if (screen.driveCredential.getSelectedAccountName() != null) {
            screen.new DriveUploadTask().execute("hi", null, null);
        }
    }
}
