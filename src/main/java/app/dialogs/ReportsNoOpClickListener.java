package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFTextReports;

/**
 * No-op click listener for a PDFTextReports dialog.
 */
public class ReportsNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public ReportsNoOpClickListener(PDFTextReports activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
