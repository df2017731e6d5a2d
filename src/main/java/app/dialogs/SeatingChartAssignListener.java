/*
 * Sets the chosen grade for the selected assignment on every checked student in the seating chart.
 * It updates each student's score view, rewrites their stored grade string, then commits once and
 * closes the selection mode.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartAssignListener implements DialogInterface.OnClickListener {
	public final SeatingChartNew seatingChart;
	public final String[] choices;
	public final String[] labels;

	public SeatingChartAssignListener(SeatingChartNew s, String[] c, String[] l) {
		seatingChart = s;
		choices = c;
		labels = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for(int i=0; i<seatingChart.studentCount; i++) {
			if(seatingChart.checked[i]) {
				// The stored grade and the shown label share the index which, so choices and
				// labels must line up.
				seatingChart.assignmentGrades[i][seatingChart.selectedAssignment] = choices[which];
				seatingChart.scoreViews[i].setText(labels[which]);
				// The stored string starts as " ," and, through Helpers, gains each assignment's
				// grade and a comma for all assignmentCount assignments before a final space is
				// joined on.
				String editString = " ,";
				for(int x=0; x<seatingChart.assignmentCount; x++) {
					editString = Helpers.appendTwo(Helpers.newBuilderWith(editString), seatingChart.assignmentGrades[i][x], ",");
				}
				String prefString = Helpers.concatStrings(editString, " ");
				SharedPreferences.Editor editor = seatingChart.prefsEditor;
				// The key is "as" plus the class key and the student's first name, last name and id.
				StringBuilder unitKey = Helpers.newBuilderWith("as").append(seatingChart.chartKey).append(seatingChart.firstNames[i]).append(seatingChart.lastNames[i]);
				Helpers.appendAndPutString(unitKey, seatingChart.studentIds[i], editor, prefString);
				// The seat's score display gets the raw choice value, while the score view above
				// shows the label.
				seatingChart.updateSeatScore(i, choices[which]);
			}
		}
		// One commit after the loop writes every changed key. The info bar is updated and the
		// checked count reset before the action mode ends and its reference is cleared.
		seatingChart.prefsEditor.commit();
		seatingChart.updateInfoBar();
		seatingChart.checkedCount = 0;
		seatingChart.actionMode.finish();
		seatingChart.actionMode = null;
	}
}
