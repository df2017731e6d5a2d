/*
 * Applies one grade and comment to the selected assignment for every checked student on the
 * seating chart. The typed grade is parsed through GradeCalculator first. For each checked
 * student, the in-memory arrays and two comma-joined rows are updated in the shared prefsEditor,
 * one row for grades and one for comments across all assignments, and the seat display is
 * refreshed. After a single commit, the info bar updates, the action mode closes and the keyboard
 * is hidden.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingScoreBulkListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final EditText nameInput;
    public final EditText valueInput;

    public SeatingScoreBulkListener(SeatingChartNew seatingchart,
                                     EditText nameInput, EditText valueInput) {
        seatingChart = seatingchart;
        this.nameInput = nameInput;
        this.valueInput = valueInput;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
        int i2;
        int i3;
        String assignname = nameInput.getText().toString();
        GradeCalculator calculator = new GradeCalculator();
        // The parsed value, not the raw text, is what gets stored and shown on each seat.
        String comparableAssignname = calculator.parseScoreInput(seatingChart, assignname, seatingChart.chartKey);
        String comment = valueInput.getText().toString();
        for (i2 = 0; i2 < seatingChart.studentCount; i2++) {
            if (seatingChart.checked[i2]) {
                seatingChart.assignmentGrades[i2][seatingChart.selectedAssignment] = comparableAssignname;
                // Commas become *! and newlines become spaces because the stored row puts commas
                // between columns; a comment of late, missing\nwork is saved as late*! missing
                // work.
                seatingChart.assignmentComments[i2][seatingChart.selectedAssignment] = comment.replace(",", "*!").replace("\n", " ");
                String toAdd = " ,";
                String toAdd2 = " ,";
                // Every assignment column is rewritten, not just the selected one, so the row
                // keeps all of this student's other grades and comments.
                for (i3 = 0; i3 < seatingChart.assignmentCount; i3++) {
                    toAdd = Helpers.appendTwo(Helpers.newBuilderWith(toAdd), seatingChart.assignmentGrades[i2][i3], ",");
                    toAdd2 = Helpers.appendTwo(Helpers.newBuilderWith(toAdd2), seatingChart.assignmentComments[i2][i3], ",");
                }
                toAdd = Helpers.concatStrings(toAdd, " ");
                toAdd2 = Helpers.concatStrings(toAdd2, " ");
                SharedPreferences.Editor editor2 = seatingChart.prefsEditor;
                // Each key joins the prefix, class key, first name, last name and student id, so every
                // student's row is stored on its own.
                Helpers.appendAndPutString(Helpers.newBuilderWith("as").append(seatingChart.chartKey).append(seatingChart.firstNames[i2]).append(seatingChart.lastNames[i2]), seatingChart.studentIds[i2], editor2, toAdd);
                Helpers.appendAndPutString(Helpers.newBuilderWith("assignmentCom").append(seatingChart.chartKey).append(seatingChart.firstNames[i2]).append(seatingChart.lastNames[i2]), seatingChart.studentIds[i2], editor2, toAdd2);
                seatingChart.updateSeatScore(i2, comparableAssignname);
            }
        }
        //commit all changes after all students have been updated.
        seatingChart.prefsEditor.commit();
        seatingChart.updateInfoBar();
        // The selection count is reset, and the action mode, which has to be open when this runs,
        // is finished and cleared.
        seatingChart.checkedCount = 0;
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;
        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

    }
}
