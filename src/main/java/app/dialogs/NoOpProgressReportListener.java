/*
 * Dialog click listener that does nothing; its constructor ignores the ProgressReport argument, so
 * the button only closes the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class NoOpProgressReportListener implements DialogInterface.OnClickListener {
    public NoOpProgressReportListener(ProgressReport report) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
