/*
 * Deletes earlier progress report PDFs for the current class, then regenerates them with
 * generatePdf(0). It removes the class-wide file and one numbered file per student, all under the
 * app's external files directory.
 */
package app.dialogs;

import android.view.View;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.io.File;

public class ProgressReportDeleteListener implements View.OnClickListener {

    private final ProgressReport report;

    public ProgressReportDeleteListener(ProgressReport pr) {

        this.report = pr;
    }

    @Override
    public void onClick(View v) {

        String reportName;

        StringBuilder builder = new StringBuilder().append(report.getExternalFilesDir(null)).append("/PDF/ProgressReports/");

        // The regex matches any of \ / ? : " * > < | and is passed with "-" as the replacement for
        // the class name in the file name.
        reportName = Helpers.appendReplacedRegex(report.classNames[report.currentClass], "[\\\\/?:\"*><|]", "-", builder, "_All_Students_Progress_Reports.pdf");

        File file1 = new File(reportName);

        if (file1.exists()) {
            file1.delete();
        }

        for (int i = 0; i < report.studentCount; i++) {

            // Per-student files are named by index, from 0.pdf up to (studentCount - 1).pdf.
            reportName = report.getExternalFilesDir(null) + "/PDF/" + i + ".pdf";

            File file = new File(reportName);

            if (file.exists()) {
                file.delete();
            }
        }

        report.generatePdf(0);
    }
}
