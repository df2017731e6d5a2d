/*
 * Confirms a custom report date range. When both a start and an end time have been picked, it
 * switches the report filter to custom, stores the range and shows it formatted in the label.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateRangeClickListener — when both dates are set, copies the selected start and
 * end timestamps into rangeStart/rangeEnd and updates the date range label text.
 */
public class DateRangeClickListener implements android.content.DialogInterface.OnClickListener {

    public final PDFTextReports reports;
    public final SimpleDateFormat format;

    public DateRangeClickListener(PDFTextReports reports, SimpleDateFormat format) {
        this.reports = reports;
        this.format = format;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A value of zero means that date was not picked; in that case the click changes nothing
        // and the previous filter stays in effect.
        if (reports.selectedStartMillis != 0 && reports.timestamp != 0) {
            reports.filterMode = "custom";
            reports.rangeStart = reports.selectedStartMillis;
            // timestamp holds the picked end time.
            reports.rangeEnd = reports.timestamp;
            String startString = format.format(new Date(reports.rangeStart));
            String endString = format.format(new Date(reports.rangeEnd));
            reports.dateRangeView.setText(startString + " - " + endString);
        }
    }
}
