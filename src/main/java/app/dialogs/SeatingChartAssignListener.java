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
		final SeatingChartNew seatingChart = this.seatingChart;
		for(int i=0; i<seatingChart.studentCount; i++) {
			if(seatingChart.selectedStudents[i]) {
				// Sets the chosen score in the current column for each selected student and
				// updates that student's label.
				seatingChart.scoreValues[i][seatingChart.scoreColumn] = choices[which];
				seatingChart.scoreViews[i].setText(labels[which]);
				// The row uses the same framing as attendance: a leading " ,", each value with a
				// comma, and a trailing " ".
				String editString = " ,";
				for(int x=0; x<seatingChart.scoreColumnCount; x++) {
					editString = Helpers.appendTwo(Helpers.newBuilderWith(editString), seatingChart.scoreValues[i][x], ",");
				}
				String prefString = Helpers.concat(editString, " ");
				SharedPreferences.Editor editor = seatingChart.editor;
				// The key is "as" plus year, the student's term and class, and the student id.
				StringBuilder unitKey = Helpers.newBuilderWith("as").append(seatingChart.keyYear).append(seatingChart.studentTerms[i]).append(seatingChart.studentClasses[i]);
				Helpers.appendAndPutString(unitKey, seatingChart.studentIds[i], editor, prefString);
				seatingChart.updateScoreView(i, choices[which]);
			}
		}
		// One commit covers all students, then selection mode ends.
		seatingChart.editor.commit();
		seatingChart.refreshSeats();
		seatingChart.selectedCount = 0;
		seatingChart.actionMode.finish();
		seatingChart.actionMode = null;
	}
}
