package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the menu for the second grade symbol counted as missing.
 */
public class MissingSymbolClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public MissingSymbolClickListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        students.showSymbolMenu(students.missingSymbolView2, "missing2");
    }
}
