package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * Keeps the tick state of the copy dialog's rows in copyChecked, which Save reads.
 */
public class CopyClassChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final EditAssignment assignment;

    public CopyClassChoiceListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        assignment.copyChecked[which] = isChecked;
    }
}
