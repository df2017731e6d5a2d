/*
 * Dialog button handler that closes the EditStudent activity by calling finish, whichever button
 * was pressed.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentFinishListener implements DialogInterface.OnClickListener {
    public final EditStudent student;

    public EditStudentFinishListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.student.finish();
    }
}
