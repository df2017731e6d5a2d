package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Closes the monitor dialog of the email run; the reports go on being sent.
 */
public class ReportDialogDismissListener implements DialogInterface.OnClickListener {

    public ReportDialogDismissListener(ProgressReport report) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
