/*
 * A dialog button listener with an empty click handler.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListNoOpListener implements DialogInterface.OnClickListener {

    /**
     * The ManageStudentList argument is accepted but never kept.
     */
    public ManageStudentListNoOpListener(ManageStudentList msl) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
