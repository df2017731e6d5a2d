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
 * Updates seats[row][selectedColumn], persists the row, and refreshes the UI.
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
        chart.seats[row][chart.selectedColumn] = values[item.getItemId()];
        // Serialises every column of the row, including the one just changed. The result is stored
        // under a key built from the chart, section and period keys plus the row's key.
        String string = " ,";
        for (int i = 0; i < chart.columns; i++) {
            String s2 = appendTwo(newBuilderWith(string), chart.seats[row][i], ",");
            string = s2;
        }
        String seatsString = concatStrings(string, " ");
        appendAndPutString(newBuilderWith("attendance").append(chart.chartKey).
                append(chart.sectionKeys[row]).
                append(chart.periodKeys[row]), chart.keys[row], chart.prefsEditor, seatsString);
        // commit writes synchronously, so the stored row is current before updateRow refreshes it.
        chart.prefsEditor.commit();
        String s = chart.menuItemNames[item.getItemId()];
        chart.updateRow(row);
        return true;
    }
}
