/*
 * Handles confirmation of one seat's score dialog. The typed score is normalized and stored with
 * its comment at the chart's selected assignment. That seat's full score and comment rows are then
 * rewritten to the shared preferences editor and committed, and only after that does the seat view
 * update. All the state it reads and writes belongs to the SeatingChartNew instance.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Saves the score and comment typed in the points dialog for one seat, in the shown assignment.
 */
public class SaveGradeClickListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;
    public final EditText scoreInput;
    public final int seatIndex;
    public final EditText commentInput;

    public SaveGradeClickListener(SeatingChartNew chart, EditText scoreInput, int seatIndex, EditText commentInput) {
        this.chart = chart;
        this.scoreInput = scoreInput;
        this.seatIndex = seatIndex;
        this.commentInput = commentInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The normalized text, not the raw input, is what gets stored and later shown on the seat.
        String score = new GradeCalculator().parseScoreInput(chart, scoreInput.getText().toString(), chart.chartKey);
        chart.assignmentGrades[seatIndex][chart.selectedAssignment] = score;
        chart.assignmentComments[seatIndex][chart.selectedAssignment] = commentInput.getText().toString().replace(",", "*!").replace("\n", " ");
        // Both rows are rebuilt from every assignment of this seat, because each row is saved as
        // one string under one key; unedited columns are written back unchanged.
        String scores = " ,";
        String comments = " ,";
        for (int i = 0; i < chart.assignmentCount; i++) {
            scores = Helpers.appendTwo(Helpers.newBuilderWith(scores), chart.assignmentGrades[seatIndex][i], ",");
            comments = Helpers.appendTwo(Helpers.newBuilderWith(comments), chart.assignmentComments[seatIndex][i], ",");
        }
        Helpers.appendAndPutString(Helpers.newBuilderWith("as").append(chart.chartKey).append(chart.firstNames[seatIndex]).append(chart.lastNames[seatIndex]), chart.studentIds[seatIndex], chart.prefsEditor, Helpers.concatStrings(scores, " "));
        Helpers.appendAndPutString(Helpers.newBuilderWith("assignmentCom").append(chart.chartKey).append(chart.firstNames[seatIndex]).append(chart.lastNames[seatIndex]), chart.studentIds[seatIndex], chart.prefsEditor, Helpers.concatStrings(comments, " "));
        // Committed before updateSeatScore, so the saved rows match what the seat then shows.
        chart.prefsEditor.commit();
        chart.updateSeatScore(seatIndex, score);
        // The score field's window token is used to close the keyboard the dialog left open.
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
    }
}
