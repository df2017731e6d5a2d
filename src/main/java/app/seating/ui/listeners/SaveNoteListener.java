/*
 * Records one typed note for the student at a single seat index, appending it with a timestamp and
 * the current noteType to that student's notes list, then hides the keyboard.
 */
package app.seating.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Adds the typed note, flagged with the chosen note type, to the notes of the student in one seat.
 */
public class SaveNoteListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText noteField;
    public final int position;

    public SaveNoteListener(SeatingChartNew chart, EditText noteField, int position) {
        this.chart = chart;
        this.noteField = noteField;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas and line breaks are swapped for "*!" and "|" so the note cannot split the comma
        // list into extra fields.
        String note = Helpers.replaceEditText(noteField, ",", "*!", "\n", "|");
        StringBuilder key = Helpers.newBuilderWith("sNotes").append(chart.chartKey).append(chart.firstNames[position]).append(chart.lastNames[position]).append(chart.studentIds[position]);
        String stored = chart.prefs.getString(key.toString(), " , ").trim();
        // noteType is whatever the type labels last set; an empty type leaves the flag field
        // blank.
        chart.prefsEditor.putString(key.toString(), Helpers.newBuilderPair(" ", stored).append(System.currentTimeMillis()).append(",").append(note).append(",").append(chart.noteType).append(", ").toString());
        chart.prefsEditor.commit();
        // Closes the soft keyboard that was opened for the note field.
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
    }
}
