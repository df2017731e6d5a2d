package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the student list for the activity's current class whenever the attached view is tapped.
 */
public class AtRiskStudentsClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public AtRiskStudentsClickListener(AtRiskStudents students){
        this.students = students;
    }

    @Override
    public void onClick(View it) {
        // The list is always shown for the "missing1" key, whatever view was tapped.
        this.students.showStudentList(students.currentClass, "missing1");
    }
}
