package app.dialogs;

import android.view.MenuItem;

import static app.helpers.Helpers.appendAndPutString;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * SeatingChartMenuClickListener — popup menu item click listener for a
 * SeatingChartNew row.
 * Updates attendance[row][attendanceDayIndex], persists the row, and refreshes the UI.
 */
public class SeatingChartMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew chart;
    public final int row;
    public final String[] values;

    public SeatingChartMenuClickListener(SeatingChartNew chart, int row, String[] values) {
        this.chart = chart;
        this.row = row;
        this.values = values;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        chart.attendance[row][chart.attendanceDayIndex] = values[item.getItemId()];
        // Serialises every column of the row, including the one just changed. The result is stored
        // under a key built from the class key and the row's first name, last name and id.
        String string = " ,";
        for (int i = 0; i < chart.attendanceDayCount; i++) {
            String s2 = appendTwo(newBuilderWith(string), chart.attendance[row][i], ",");
            string = s2;
        }
        String seatsString = concatStrings(string, " ");
        appendAndPutString(newBuilderWith("attendance").append(chart.chartKey).
                append(chart.firstNames[row]).
                append(chart.lastNames[row]), chart.studentIds[row], chart.prefsEditor, seatsString);
        // commit writes synchronously, so the stored row is current before updateRow refreshes it.
        chart.prefsEditor.commit();
        String s = chart.attendanceLabels[item.getItemId()];
        chart.updateSeatLabel(row);
        return true;
    }
}
