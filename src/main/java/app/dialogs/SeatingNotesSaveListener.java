package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Appends a timestamped note to every selected student on the seating chart, then clears the
 * selection.
 */
public class SeatingNotesSaveListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;
    public final EditText noteField;

    public SeatingNotesSaveListener(SeatingChartNew scn, EditText n) {
        this.chart = scn;
        this.noteField = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read the new note text, replacing commas with *! and line breaks with |
        String comment = Helpers.replaceEditText(this.noteField, ",", "*!", "\n", "|");
        String noteOutString;
        // Append the note to each selected student's notes
        for (int i = 0; i < this.chart.studentCount; i++) {
            if (this.chart.selected[i]) {
                // Each note appends: current time in ms, the comment, then noteTag, after the
                // trimmed existing notes.
                noteOutString = Helpers.appendAndBuild(Helpers.concatBuilder(" ", this.chart.prefs.getString(Helpers.builderOf("sNotes").append(this.chart.classKey).append(this.chart.studentYears[i]).append(this.chart.studentPeriods[i]).append(this.chart.studentNumbers[i]).toString(), " , ").trim()).append(System.currentTimeMillis()).append(",").append(comment).append(","), this.chart.noteTag, ", ");
                // Save string containing notes
                SharedPreferences.Editor editor = this.chart.editor;
                Helpers.putIndexedString(Helpers.builderOf("sNotes").append(this.chart.classKey).append(this.chart.studentYears[i]).append(this.chart.studentPeriods[i]), this.chart.studentNumbers[i], editor, noteOutString);
            }
        }
        // Commits once, after all selected students are updated.
        this.chart.editor.commit();
        this.chart.refreshChart();
        this.chart.selectedCount = 0;
        // Finish the action mode
        this.chart.actionMode.finish();
        // Cleared after finish() so a later selection starts a new action mode.
        this.chart.actionMode = null;
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.chart.getSystemService(this.chart.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.noteField.getWindowToken(), 0);
    }
}
