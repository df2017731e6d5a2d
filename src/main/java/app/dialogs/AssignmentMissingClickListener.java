package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the 1-6 menu for how many missing assignments put a student on the grade report.
 */
public class AssignmentMissingClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public AssignmentMissingClickListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        students.showNumberMenu(students.missingCountView, "AssignmentMissingInt");
    }
}
