package app.dialogs;

import android.view.MenuItem;

import static app.helpers.Helpers.appendAndPutString;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * SeatingChartAssignMenuListener — popup menu item click listener for a
 * SeatingChartNew row.
 * Updates assignmentGrades[row][selectedAssignment] and the row's score view text,
 * persists the row and calls updateSeatScore.
 */
public class SeatingChartAssignMenuListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew chart;
    public final int row;
    public final String[] values;
    public final String[] labels;

    public SeatingChartAssignMenuListener(SeatingChartNew chart, int row,
                                           String[] values, String[] labels) {
        this.chart = chart;
        this.row = row;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // values and labels are parallel arrays indexed by menu item id. The value is stored and
        // the label is shown.
        chart.assignmentGrades[row][chart.selectedAssignment] = values[item.getItemId()];
        chart.scoreViews[row].setText(labels[item.getItemId()]);
        // Stores the whole row under a key that starts with "as" and is built from the chart,
        // row's first name, last name and id.
        String avatarString = " ,";
        for (int i = 0; i < chart.assignmentCount; i++) {
            String s2 = appendTwo(newBuilderWith(avatarString), chart.assignmentGrades[row][i], ",");
            avatarString = s2;
        }
        String avatarString2 = concatStrings(avatarString, " ");
        appendAndPutString(newBuilderWith("as").append(chart.chartKey).
                append(chart.firstNames[row]).
                append(chart.lastNames[row]), chart.studentIds[row], chart.prefsEditor, avatarString2);
        // Commit runs before updateSeatScore, so the saved row is current when the seat is updated.
        chart.prefsEditor.commit();
        chart.updateSeatScore(row, values[item.getItemId()]);
        return true;
    }
}
