/*
 * Applies a custom report date range when the dialog is confirmed. The stored custom start and end
 * become the active range, are shown as "start - end" and are saved to preferences. The report is
 * then reloaded and redrawn with them.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressReportCustomRangeListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    final private SimpleDateFormat format;

    public ProgressReportCustomRangeListener(ProgressReport report, SimpleDateFormat dateFormat) {

        this.report = report;
        this.format = dateFormat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        report.dateRangeString = "Custom";
        report.reportStartDate = report.customStartDate;
        report.reportEndDate = report.customEndDate;

        // Both values are epoch milliseconds, wrapped in Date so the given format can render them.
        String dateStringFrom3 = format.format(new Date(report.customStartDate));
        String dateStringTo3 = format.format(new Date(report.customEndDate));

        report.dateRangeText.setText(dateStringFrom3 + " - " + dateStringTo3);

        report.prefsEditor.putString("dateRangeString", report.dateRangeString);
        report.prefsEditor.putLong("reportStartDate", report.reportStartDate);
        report.prefsEditor.putLong("reportEndDate", report.reportEndDate);
        // commit writes synchronously, so the range is stored before the report reloads.
        report.prefsEditor.commit();

        report.loadReportData();
        report.updateReportView();
    }
}
