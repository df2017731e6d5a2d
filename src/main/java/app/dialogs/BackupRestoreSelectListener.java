/*
 * Stores the tapped item's name and value from the activity's itemNames and itemValues arrays as
 * the selection, then starts the activity's ItemTask.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreSelectListener implements DialogInterface.OnClickListener {
	public final SettingsBackupRestore restore;

	public BackupRestoreSelectListener(SettingsBackupRestore s) {
		restore = s;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Both arrays are indexed by list position, so they must line up with the shown items.
		restore.selectedName = restore.itemNames[arg1];
		restore.selectedValue = restore.itemValues[arg1];
		restore.new ItemTask().execute("hi", null, null);
	}
}
