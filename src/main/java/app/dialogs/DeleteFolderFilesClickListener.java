/*
 * Deletes the roster files the user ticked in the folder statistics screen, then recomputes and
 * redisplays the roster file count and total size.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Environment;

import static app.helpers.Helpers.newBuilderPair;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

/**
 * DeleteFolderFilesClickListener — deletes all roster files that were checked
 * in SettingsFolderStats, then refreshes the stats display.
 */
public class DeleteFolderFilesClickListener implements android.content.DialogInterface.OnClickListener {

    public final SettingsFolderStats stats;
    public final String[] fileNames;

    public DeleteFolderFilesClickListener(SettingsFolderStats stats, String[] fileNames) {
        this.stats = stats;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String rootPath = Environment.getExternalStorageDirectory().toString();
        // Entries below userBackupCount are read; selectedFlags[i] and fileNames[i] must refer to
        // the same file, and fileNames must hold at least that many entries.
        for (int i = 0; i < stats.userBackupCount; i++) {
            if (stats.selectedFlags[i]) {
                File file = new File(newBuilderPair(rootPath,
                        "/IPS_SharedFolder/Rosters/")
                        .append(fileNames[i]).toString());
                // File.delete returns false instead of throwing, so a file that cannot be removed
                // simply remains and is counted again below.
                file.delete();
            }
        }
        // Runs before the label is built from rosterCount and rosterSizeMb.
        stats.updateRosterStats();
        stats.rosterStatsText.setText(stats.rosterCount + " " + stats.getString(R.string.Files) +
                "     " + stats.formatMegabytes(stats.rosterSizeMb) + " MB");
    }
}
