/*
 * A dialog button listener that does nothing when clicked.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentNoOpListener implements DialogInterface.OnClickListener {

    /**
     * The EditStudent argument is ignored and not kept.
     */
    public EditStudentNoOpListener(EditStudent es){}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
