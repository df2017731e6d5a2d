/*
 * Finds the most recently modified file in the AutoBackup folder under the stats screen's
 * directory and shares it as an attachment. The sheet is dismissed first, so it closes on every
 * path, including both alerts.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

import app.helpers.Helpers;

/**
 * Closes the sheet and sends the newest file of the AutoBackup folder with an ACTION_SEND
 * intent, attached through the app's FileProvider. Shows an alert when the folder holds no file
 * or no email app is available.
 */
public class AutobackupEmailListener implements View.OnClickListener {
    public final SettingsFolderStats stats;
    public final BottomSheetDialog dialog;

    public AutobackupEmailListener(SettingsFolderStats stats, BottomSheetDialog dialog) {
        this.stats = stats;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // listFiles gives null when the path is not a readable folder, and the null check below
        // turns that into the no-files alert.
        File[] files = new File(Helpers.appendStatsDir(stats, null, new StringBuilder(), "/AutoBackup")).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, and the strict comparison keeps the first file found
                // when two share a modification time.
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        // Reached when the folder is empty, missing or holds only subfolders.
        if (newest == null) {
            stats.showAlert(stats.getString(R.string.Alert), stats.getString(R.string.NoFilesPresent));
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(stats, "com.apps.ips.teacheraidepro3.provider", newest);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, stats.getString(R.string.EmailAutobackupFile));
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag the receiving app could not open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("text/plain");
            stats.startActivity(i);
        } catch (ActivityNotFoundException e) {
            stats.showAlert(stats.getString(R.string.Alert), stats.getString(R.string.NoEmailAppAvailable));
        }
    }
}
