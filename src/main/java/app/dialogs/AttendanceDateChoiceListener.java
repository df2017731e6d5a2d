/*
 * Turns a tap in the attendance date list into a date entry and hands it to the main activity.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class AttendanceDateChoiceListener implements DialogInterface.OnClickListener {
	public final TeacherAidePro pro;

	public AttendanceDateChoiceListener(TeacherAidePro a) {
		pro = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// the list is shown in reverse order
		pro.selectedEntry = pro.dateCount - 1 - which;
		// With dateCount 5, tapping the first row (which 0) selects entry 4; selectedEntry must be
		// set before onEntrySelected runs.
		pro.onEntrySelected();
	}
}
