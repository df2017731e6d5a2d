/*
 * Dialog click listener with an empty handler, so pressing its button causes no action of its own.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageListDismissListener implements DialogInterface.OnClickListener {

    public ManageListDismissListener(ManageStudentList list) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
