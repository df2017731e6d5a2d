/*
 * Records which backup or restore option was tapped and starts the activity's OptionTask for it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreClickListener implements DialogInterface.OnClickListener {
	public final SettingsBackupRestore restore;

	public BackupRestoreClickListener(SettingsBackupRestore s) {
		restore = s;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The choice is stored on the activity before the task is created, so the task can read it
		// from there.
		restore.selectedOption = arg1;
		restore.new OptionTask().execute("hi", null, null);
	}
}
