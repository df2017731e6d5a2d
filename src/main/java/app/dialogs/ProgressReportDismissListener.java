/*
 * Dialog click listener for the progress report whose handler does nothing when its button is
 * pressed.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportDismissListener implements DialogInterface.OnClickListener {

    public ProgressReportDismissListener(ProgressReport report) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }
}
