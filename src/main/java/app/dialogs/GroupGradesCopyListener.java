/*
 * Copies the first student's points and comment into every other student's editors on the group
 * grade screen.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

public class GroupGradesCopyListener implements DialogInterface.OnClickListener {
	public final GroupGrades grades;

	public GroupGradesCopyListener(GroupGrades g) {
		grades = g;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		String g = grades.pointEditors[0].getText().toString();
		String c = grades.commentEditors[0].getText().toString();
		// The loop starts at 1 because row 0 is the source; with studentCount 1 nothing changes.
		for (int i = 1; i < grades.studentCount; i++) {
			grades.pointEditors[i].setText(g);
			grades.commentEditors[i].setText(c);
		}
	}
}
