package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * Opens the categories screen for the assignment's class, so categories can be entered; the
 * assignment screen reloads them when it starts again.
 */
public class ViewCategoriesListener implements DialogInterface.OnClickListener {

    public final EditAssignment assignment;

    public ViewCategoriesListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(assignment, CategoriesAndWeightingNew.class);
        intent.putExtra("currentYear", assignment.currentYear);
        intent.putExtra("currentMP", assignment.currentMarkingPeriod);
        intent.putExtra("currentPeriod", assignment.currentPeriod);
        intent.putExtra("scale", assignment.screenScale);
        intent.putExtra("deviceType", assignment.deviceType);
        intent.putExtra("darkMode", assignment.darkMode);
        assignment.startActivity(intent);
    }
}
