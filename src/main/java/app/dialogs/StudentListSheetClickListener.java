/*
 * Closes the bottom sheet and starts the list screen's DropboxFileListTask.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class StudentListSheetClickListener implements View.OnClickListener {
	public final ManageStudentList listActivity;
	public final BottomSheetDialog sheet;

	public StudentListSheetClickListener(ManageStudentList l, BottomSheetDialog s) {
		listActivity = l;
		sheet = s;
	}

	@Override
	public void onClick(View v) {
		sheet.dismiss();
		// The task is an inner class of the list activity, so it is created through that instance
		// with listActivity.new.
		listActivity.new DropboxFileListTask().execute("hi", null, null);
	}
}
