package app.dialogs;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Starts emailing all reports once the monitor dialog shows: the first student's report is
 * printed, sent, and each one sent goes on to the next.
 */
public class ReportDialogRunnable implements Runnable {

    public final ProgressReport report;

    public ReportDialogRunnable(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        report.saveStudentPdf(0, "emailAll");
    }
}
