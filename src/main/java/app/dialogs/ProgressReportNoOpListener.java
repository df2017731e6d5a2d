/*
 * Listener for buttons that only close the dialog; the ProgressReport argument is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportNoOpListener implements  DialogInterface.OnClickListener {

    public ProgressReportNoOpListener(ProgressReport progressReport) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { // Just dismisses the dialog
    }
}
