package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Applies one score and comment to every selected student, saves each student's rows, then ends
 * the selection mode.
 */
public class SeatingChartSaveListener2 implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final EditText nameInput;
    public final EditText valueInput;

    public SeatingChartSaveListener2(SeatingChartNew seatingchart,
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
        GradeCalculator m1 = new GradeCalculator();
        // The score is stored normalized for the current class, so this value also goes to
        // updateStudentScore.
        String comparableAssignname = m1.normalizeScore(seatingChart, assignname, seatingChart.currentClass);
        String comment = valueInput.getText().toString();
        for (i2 = 0; i2 < seatingChart.studentCount; i2++) {
            if (seatingChart.selectedStudents[i2]) {
                seatingChart.scores[i2][seatingChart.currentAssignment] = comparableAssignname;
                // Commas are stored as "*!" and newlines as spaces, as the rows are comma
                // separated and kept on one line.
                seatingChart.comments[i2][seatingChart.currentAssignment] = comment.replace(",", "*!").replace("\n", " ");
                // Each row starts with " ," and ends with a trailing space, e.g. scores 8 and 9
                // give " ,8,9, ".
                String toAdd = " ,";
                String toAdd2 = " ,";
                for (i3 = 0; i3 < seatingChart.assignmentCount; i3++) {
                    toAdd = Helpers.appendTwo(Helpers.newBuilderWith(toAdd), seatingChart.scores[i2][i3], ",");
                    toAdd2 = Helpers.appendTwo(Helpers.newBuilderWith(toAdd2), seatingChart.comments[i2][i3], ",");
                }
                toAdd = Helpers.concatStrings(toAdd, " ");
                toAdd2 = Helpers.concatStrings(toAdd2, " ");
                SharedPreferences.Editor editor2 = seatingChart.editor;
                // Each key joins the prefix, class, period, term and student id, so every
                // student's row is stored on its own.
                Helpers.appendAndPutString(Helpers.newBuilderWith("as").append(seatingChart.currentClass).append(seatingChart.studentPeriods[i2]).append(seatingChart.studentTerms[i2]), seatingChart.studentIds[i2], editor2, toAdd);
                Helpers.appendAndPutString(Helpers.newBuilderWith("assignmentCom").append(seatingChart.currentClass).append(seatingChart.studentPeriods[i2]).append(seatingChart.studentTerms[i2]), seatingChart.studentIds[i2], editor2, toAdd2);
                seatingChart.updateStudentScore(i2, comparableAssignname);
            }
        }
        //commit all changes after all students have been updated.
        seatingChart.editor.commit();
        // Ran after the commit so the screen reflects the saved data.
        seatingChart.refreshChart();
        seatingChart.selectionMode = 0;
        // actionMode must not be null here, or this throws.
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;
        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

    }
}
