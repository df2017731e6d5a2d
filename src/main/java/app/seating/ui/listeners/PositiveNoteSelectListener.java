/*
 * Builds each checked student's notes key from "sNotes", the chart key and the student's names and
 * id, appends a time, text and P flag to that list, and commits once before resetting the check
 * count and ending selection.
 */
package app.seating.ui.listeners;

import android.content.DialogInterface;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Adds the chosen saved note, flagged "P", to every checked student, then ends the selection.
 */
public class PositiveNoteSelectListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final String[] notes;

    public PositiveNoteSelectListener(SeatingChartNew chart, String[] notes) {
        this.chart = chart;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String note = notes[which].replace(",", "*!").replace("\n", "|");
        for (int i = 0; i < chart.studentCount; i++) {
            if (chart.checked[i]) {
                StringBuilder key = Helpers.newBuilderWith("sNotes").append(chart.chartKey).append(chart.firstNames[i]).append(chart.lastNames[i]).append(chart.studentIds[i]);
                // Each note therefore adds exactly three fields, time, text and flag, after the
                // last comma of the trimmed list.
                String stored = chart.prefs.getString(key.toString(), " , ").trim();
                chart.prefsEditor.putString(key.toString(), Helpers.newBuilderPair(" ", stored).append(System.currentTimeMillis()).append(",").append(note).append(",P, ").toString());
            }
        }
        chart.prefsEditor.commit();
        chart.checkedCount = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
