package app.common.ui.support;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

/**
 * Opens the date picker for the end of the report date range (the end-date twin of
 * ReportDateClickListener).
 */
public class ReportEndDateClickListener implements View.OnClickListener {
	public final PDFTextReports reports;

	public ReportEndDateClickListener(PDFTextReports p) {
		reports = p;
	}

	@Override
	public void onClick(View v) {
		reports.dateTarget = "endDate";
		// An end of 0 means no date is set, so the picker opens on today.
		if(reports.rangeEnd == 0) {
			reports.calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			reports.calendar.setTimeInMillis(reports.rangeEnd);
		}
		reports.showDatePicker();
	}
}
