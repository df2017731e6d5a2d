/*
 * Applies the report options dialog. Each of six checkboxes sets one include flag on the progress
 * report, then the flags are saved to preferences and the report view is rebuilt with them.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ReportOptionsListener implements DialogInterface.OnClickListener {
	public final ProgressReport report;
	public final CheckBox[] boxes;

	public ReportOptionsListener(ProgressReport p, CheckBox[] x) {
		report = p;
		boxes = x;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Box order is fixed: 0 header, 1 attendance legend, 2 attendance, 3 assignments, 4
		// charts, 5 student notes. The array must hold at least six boxes.
		if(boxes[0].isChecked()) {
			report.includeHeader = true;
		} else {
			report.includeHeader = false;
		}
		if(boxes[1].isChecked()) {
			report.includeAttendanceLegend = true;
		} else {
			report.includeAttendanceLegend = false;
		}
		if(boxes[2].isChecked()) {
			report.includeAttendance = true;
		} else {
			report.includeAttendance = false;
		}
		if(boxes[3].isChecked()) {
			report.includeAssignments = true;
		} else {
			report.includeAssignments = false;
		}
		if(boxes[4].isChecked()) {
			report.includeCharts = true;
		} else {
			report.includeCharts = false;
		}
		if(boxes[5].isChecked()) {
			report.includeStudentNotes = true;
		} else {
			report.includeStudentNotes = false;
		}
		// The preference writes follow a different order from the boxes, but each key gets its own
		// flag; any code reading these settings must use the same keys.
		report.prefsEditor.putBoolean("reportIncludeHeader", report.includeHeader);
		report.prefsEditor.putBoolean("reportIncludeAttendanceLegend", report.includeAttendanceLegend);
		report.prefsEditor.putBoolean("reportIncludeAttendance", report.includeAttendance);
		report.prefsEditor.putBoolean("reportIncludeAssignments", report.includeAssignments);
		report.prefsEditor.putBoolean("reportIncludeStudentNotes", report.includeStudentNotes);
		report.prefsEditor.putBoolean("reportIncludeCharts", report.includeCharts);
		// commit writes synchronously, so the settings are stored before updateReportView redraws
		// with the new flags.
		report.prefsEditor.commit();
		report.updateReportView();
	}
}
