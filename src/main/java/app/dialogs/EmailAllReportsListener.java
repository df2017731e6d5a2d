/*
 * Runs when the user confirms the "email all reports" options. It copies the three checkbox flags
 * onto the ProgressReport activity and deletes any PDF left from an earlier run for each of the
 * reportCount reports. It then shows a monitor dialog whose status TextView is stored on the
 * report, so later progress updates can write into it. Last, it posts ReportDialogRunnable to
 * start the work.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import static app.helpers.Helpers.appendThreeToBuilder;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.io.File;

public class EmailAllReportsListener implements DialogInterface.OnClickListener{

    public final boolean[] flags;
    public final ProgressReport report;

    public EmailAllReportsListener(ProgressReport report, boolean[] flags) {
        this.report = report;
        this.flags = flags;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // flags[0], flags[1] and flags[2] are read in that fixed order as charts, comments and
        // notes, matching the option list order.
        if(flags[0])
            report.includeCharts = true;
        else
            report.includeCharts = false;
        if(flags[1])
            report.includeComments = true;
        else
            report.includeComments = false;
        if(flags[2])
            report.includeNotes = true;
        else
            report.includeNotes = false;

        // Characters not allowed in file names (\ / ? : " * > < |) are each replaced with "-", so
        // a title such as "Q1/Q2" becomes "Q1-Q2"; the same title is used for every report's file
        // name.
        String reportTitle = report.reportTitles[report.currentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        // delete previously generated report files
        for(int a=0; a<report.reportCount; a++){

            // Each old file name is built from period, term and student name joined by "_", each
            // sanitised the same way, then the title and "_Progress_Report.pdf" are added under
            // PDF/ProgressReports; only files that exist are deleted.
            StringBuilder file = new StringBuilder();
            file.append(report.periodNames[a].replaceAll("[\\\\/?:\"*><|]", "-"));
            file.append("_");
            file.append(report.termNames[a].replaceAll("[\\\\/?:\"*><|]", "-"));
            file.append("_");
            file.append(report.studentNames[a].replaceAll("[\\\\/?:\"*><|]", "-"));
            File pdfFile = new File(appendThreeToBuilder(new StringBuilder().append(report.getExternalFilesDir(null)).append("/PDF/ProgressReports/").append(file.toString()), "_", reportTitle, "_Progress_Report.pdf"));
            if(pdfFile.exists())
                pdfFile.delete();

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(report);
        LinearLayout oLayout = new LinearLayout(report);
        oLayout.setOrientation(LinearLayout.VERTICAL);
        oLayout.setGravity(Gravity.CENTER);


        // statusText is stored on the report rather than kept locally, so code outside this
        // listener can update the monitor text while reports are produced.
        report.statusText = new TextView(report);
        report.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        report.statusText.setGravity(Gravity.CENTER);
        if (report.darkMode) {
            // Light grey text on dark theme and dark grey on light theme keep the status readable
            // on either background.
            report.statusText.setTextColor(Color.rgb(220, 220, 220));
        } else {
            report.statusText.setTextColor(Color.rgb(60, 60, 60));
        }
        report.statusText.setPadding(report.padding, report.padding, report.padding, report.padding);
        oLayout.addView(report.statusText);

        String mess = report.getString(R.string.EmailAllReportsMonitorMessage);

        builder.setTitle(report.getString(R.string.Alert)).setView(oLayout).setMessage(mess).setCancelable(true).setNegativeButton(report.getString(R.string.Dismiss), new DismissListener(report));
        AlertDialog alert = builder.create();
        alert.show();
        // The 50 ms delay lets the monitor dialog appear before ReportDialogRunnable starts; the
        // Handler is created on the current (UI) thread, so the runnable runs there.
        new Handler().postDelayed(new ReportDialogRunnable(report), 50);
    }
}
