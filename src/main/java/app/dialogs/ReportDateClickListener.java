/*
 * Opens the date picker for the start of the report range, seeding the shared calendar from the
 * stored start.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public class ReportDateClickListener implements View.OnClickListener {
	public final PDFTextReports reports;

	public ReportDateClickListener(PDFTextReports p) {
		reports = p;
	}

	@Override
	public void onClick(View v) {
		reports.dateTarget = "startDate";
		// A rangeStart of 0 means no start is stored yet, so the picker opens on the current time
		// instead.
		if(reports.rangeStart == 0) {
			reports.calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			reports.calendar.setTimeInMillis(reports.rangeStart);
		}
		reports.showDatePicker();
	}
}
