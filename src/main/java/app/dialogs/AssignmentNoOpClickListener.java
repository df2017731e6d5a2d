package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * AssignmentNoOpClickListener — click listener for an EditAssignment dialog
 * that does nothing.
 */
public class AssignmentNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Does nothing on click. The dialog closes through its normal button handling.
     */
    public AssignmentNoOpClickListener(EditAssignment activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
