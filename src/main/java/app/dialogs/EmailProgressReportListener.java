/*
 * Sends a student's progress report PDF by email. The click joins the ticked addresses into one
 * recipient string, fills the subject and body from the report's current class and student,
 * attaches the given URI and hands an ACTION_SEND intent to the system. If no activity can take
 * the intent, an alert is shown instead.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EmailProgressReportListener — builds the recipient list from the checked email
 * addresses, constructs the subject and body, and launches an ACTION_SEND intent
 * with the progress-report PDF attached.
 * Shows an alert if no email app is available.
 */
public class EmailProgressReportListener implements android.content.DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final boolean[] selected;
    public final String[] addresses;
    public final Uri attachment;

    public EmailProgressReportListener(ProgressReport report,
                                       boolean[] selected,
                                       String[] addresses,
                                       Uri attachment) {
        this.report = report;
        this.selected = selected;
        this.addresses = addresses;
        this.attachment = attachment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String extraString = "";
        // selected and addresses are parallel arrays, and addresses must be at least as long as
        // selected.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                // Ticked addresses are concatenated with "," into one string; with none ticked,
                // the string stays empty.
                extraString = appendTwo(newBuilderWith(extraString), addresses[i], ",");
            }
        }
        // Uses the device locale and the 12-hour hh field with no AM/PM marker; the result ends
        // the message body.
        String timestamp = (new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault())).
                format(new Date(System.currentTimeMillis()));
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The whole joined string is passed as a single array element rather than one element
            // per address.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{extraString});
            i.putExtra(Intent.EXTRA_SUBJECT, report.classNames[report.classIndex] +
                    " " + report.getString(R.string.ProgressReport));
            i.putExtra(Intent.EXTRA_TEXT, report.getString(R.string.PleaseFindProgressReportFor) +
                    " " + report.firstNames[report.studentIndex] + " " +
                    report.lastNames[report.studentIndex] + "\n\n" + timestamp);
            i.putExtra(Intent.EXTRA_STREAM, attachment);
            i.setType("application/pdf");
            // Started without a chooser, so ActivityNotFoundException is thrown when no app
            // handles ACTION_SEND for this type.
            report.startActivity(i);
        } catch (ActivityNotFoundException e) {
            report.showAlert(report.getString(R.string.Alert),
                    report.getString(R.string.NoEmailAppAvailable));
        }
    }
}
