/*
 * A dialog button listener whose click does nothing.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

public class ImportAssignmentsAutoNoOpListener implements DialogInterface.OnClickListener {

    /**
     * The ImportAssignmentsCSVAuto argument is accepted but not stored.
     */
    public ImportAssignmentsAutoNoOpListener(ImportAssignmentsCSVAuto imp) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
