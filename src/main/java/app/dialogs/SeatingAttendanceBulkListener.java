/*
 * Sets the chosen attendance code for the current day on every checked student in the seating
 * chart. Each student's stored attendance string is rewritten, then one commit is made and the
 * selection mode is closed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingAttendanceBulkListener implements DialogInterface.OnClickListener {
	public final SeatingChartNew seatingChart;
	public final String[] choices;

	public SeatingAttendanceBulkListener(SeatingChartNew s, String[] c) {
		seatingChart = s;
		choices = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only checked students change; the others keep their codes and stored strings.
		for(int i=0; i<seatingChart.studentCount; i++) {
			if(seatingChart.checked[i]) {
				seatingChart.attendance[i][seatingChart.attendanceDayIndex] = choices[which];
				// The stored string starts as " ," and, through Helpers, gains each day's code and
				// a comma for all attendanceDayCount days before a final space is joined on.
				String editString = " ,";
				for(int x=0; x<seatingChart.attendanceDayCount; x++) {
					editString = Helpers.appendTwo(Helpers.newBuilderWith(editString), seatingChart.attendance[i][x], ",");
				}
				String prefString = Helpers.concatStrings(editString, " ");
				SharedPreferences.Editor editor = seatingChart.prefsEditor;
				// The key is "attendance" plus the class key and the student's first name, last
				// name and id.
				StringBuilder unitKey = Helpers.newBuilderWith("attendance").append(seatingChart.chartKey).append(seatingChart.firstNames[i]).append(seatingChart.lastNames[i]);
				Helpers.appendAndPutString(unitKey, seatingChart.studentIds[i], editor, prefString);
				String newPeriod = seatingChart.attendanceLabels[which];
				// The seat label is redrawn right after that student's code changes.
				seatingChart.updateSeatLabel(i);
			}
		}
		// One commit after the loop writes every student's key. The info bar is updated and the
		// checked count reset before the action mode ends and its reference is cleared.
		seatingChart.prefsEditor.commit();
		seatingChart.updateInfoBar();
		seatingChart.checkedCount = 0;
		seatingChart.actionMode.finish();
		seatingChart.actionMode = null;
	}
}
