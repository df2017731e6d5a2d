/*
 * Mirrors each tick or untick in the multi-choice file list into the activity's selectedFlags
 * array, which the delete handler reads.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	public final SettingsFolderStats stats;

	public FolderStatsMultiChoiceListener(SettingsFolderStats s) {
		stats = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
			// which is the list position, so selectedFlags must be at least as long as the list.
			stats.selectedFlags[which] = true;
		} else {
			stats.selectedFlags[which] = false;
		}
	}
}
