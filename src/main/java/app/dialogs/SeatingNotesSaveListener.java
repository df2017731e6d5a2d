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
            if (this.chart.checked[i]) {
                // Each note appends: current time in ms, the comment, then noteType, after the
                // trimmed existing notes.
                noteOutString = Helpers.appendTwo(Helpers.newBuilderPair(" ", this.chart.prefs.getString(Helpers.newBuilderWith("sNotes").append(this.chart.chartKey).append(this.chart.firstNames[i]).append(this.chart.lastNames[i]).append(this.chart.studentIds[i]).toString(), " , ").trim()).append(System.currentTimeMillis()).append(",").append(comment).append(","), this.chart.noteType, ", ");
                // Save string containing notes
                SharedPreferences.Editor editor = this.chart.prefsEditor;
                Helpers.appendAndPutString(Helpers.newBuilderWith("sNotes").append(this.chart.chartKey).append(this.chart.firstNames[i]).append(this.chart.lastNames[i]), this.chart.studentIds[i], editor, noteOutString);
            }
        }
        // Commits once, after all selected students are updated.
        this.chart.prefsEditor.commit();
        this.chart.updateInfoBar();
        this.chart.checkedCount = 0;
        // Finish the action mode
        this.chart.actionMode.finish();
        // Cleared after finish() so a later selection starts a new action mode.
        this.chart.actionMode = null;
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.chart.getSystemService(this.chart.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.noteField.getWindowToken(), 0);
    }
}
