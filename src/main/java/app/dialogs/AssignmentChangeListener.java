/*
 * Holds an EditAssignment and a changed flag, false at creation, as a callback for
 * EditAssignment's Callback2 interface.
 */
package app.dialogs;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AssignmentChangeListener implements EditAssignment.Callback2 {
	public final EditAssignment assignment;
	public boolean changed;

	public AssignmentChangeListener(EditAssignment assignment) {
		this.assignment = assignment;
		changed = false;
	}
}
