package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the menu for the first grade symbol counted as missing, under the tapped view.
 */
public class AtRiskStudentsClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public AtRiskStudentsClickListener(AtRiskStudents students){
        this.students = students;
    }

    @Override
    public void onClick(View it) {
        this.students.showSymbolMenu(it, "missing1");
    }
}
