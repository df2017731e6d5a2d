package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the 75%-50% menu for the average below which a student is on the grade report.
 */
public class GradePercentClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public GradePercentClickListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        students.showNumberMenu(students.gradePercentView, "GradePercentInt");
    }
}
