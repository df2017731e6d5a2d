/*
 * Dialog button handler that does nothing; the EditStudent passed in is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class StudentEditDismissListener implements DialogInterface.OnClickListener {

	public StudentEditDismissListener(EditStudent s) {

	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
}
