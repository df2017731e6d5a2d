package app.dialogs;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Sends the app's current data into an existing backup file: the file at path is written anew
 * from the screen's preferences. The access token names the cloud account the caller uploads the
 * file to afterwards; the upload itself is the screen's task.
 */
public class BackupFileSender {

    public boolean send(SettingsBackupRestore screen, String path, String accessToken) {
        return new BackupWriter().writeData(screen, path, screen.prefs);
    }
}
