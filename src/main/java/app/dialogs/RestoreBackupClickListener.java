/*
 * Restores settings from the backup file picked in a list. The item index selects the file,
 * SettingsFileImporter applies it to the restore activity, and a "settings updated" alert follows.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.File;

/**
 * RestoreBackupClickListener — imports the settings from the selected file and
 * shows a confirmation alert.
 */
public class RestoreBackupClickListener implements android.content.DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;
    public final File[] files;

    public RestoreBackupClickListener(SettingsBackupRestore restore, File[] files) {
        this.restore = restore;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsFileImporter restoreobject = new SettingsFileImporter();
        // which indexes files directly, so files must be in the same order as the list items.
        String filePath = files[which].getPath();
        String settingsPath = restore.settingsPath;
        restoreobject.importSettings(filePath, restore);
        restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.SettingsUpdated));
    }
}
