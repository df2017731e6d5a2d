package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Hides the tips panel and records that it is no longer shown.
 */
public class AtRiskHideListener implements View.OnClickListener {

    public final AtRiskStudents students;

    public AtRiskHideListener(AtRiskStudents atRiskStudentsActivity) {
        students = atRiskStudentsActivity;
    }

    @Override
    public void onClick(View v) {
        students.tipsLayout.setVisibility(View.GONE);
        students.tipsVisible = false;
    }
}
