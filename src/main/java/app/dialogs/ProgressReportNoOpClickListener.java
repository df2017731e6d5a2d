/*
 * Dialog button listener that does nothing when clicked; the constructor takes a ProgressReport
 * but keeps no reference to it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * No-op click listener for a ProgressReport dialog.
 */
public class ProgressReportNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public ProgressReportNoOpClickListener(ProgressReport activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
