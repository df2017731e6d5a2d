/*
 * Deletes each listed file the user ticked in the folder-stats list, then recomputes and shows the
 * rubric folder's file count and size.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

public class FolderStatsDeleteListener implements DialogInterface.OnClickListener {
	public final SettingsFolderStats stats;
	public final String[] files;

	public FolderStatsDeleteListener(SettingsFolderStats s, String[] f) {
		stats = s;
		files = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String root = Environment.getExternalStorageDirectory().toString();
		// Only the first userBackupCount entries are visited; selectedFlags[i] and files[i] must
		// refer to the same entry.
		for (int i = 0; i < stats.userBackupCount; i++) {
			if (stats.selectedFlags[i]) {
				// Each path is the external storage root, then the shared RubricScorerAssignments
				// folder, then the file name.
				StringBuilder fileLocationBuilder = Helpers.newBuilderPair(root, "/IPS_SharedFolder/RubricScorerAssignments/");
				fileLocationBuilder.append(files[i]);
				String fileLocation = fileLocationBuilder.toString();
				(new File(fileLocation)).delete();
			}
		}
		// Stats are refreshed before the title is built; a count of 3 gives "3", a space, the
		// Files string, five spaces, the formatted size and " MB".
		stats.updateRubricStats();
		TextView rubricStatsText = stats.rubricStatsText;
		String title = stats.rubricFileCount + " " + stats.getString(R.string.Files) + "     " + stats.formatMegabytes(stats.rubricSizeMb) + " MB";
		rubricStatsText.setText(title);
	}
}
