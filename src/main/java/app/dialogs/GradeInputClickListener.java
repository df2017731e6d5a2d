/*
 * Applies a typed term weight when the dialog is confirmed. It parses the EditText into
 * termWeights at index and shows the result as "N %" in the matching label. It then hides the soft
 * keyboard for that EditText.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

public class GradeInputClickListener implements DialogInterface.OnClickListener {

    public final CombineTermGrades grades;
    public final int index;
    public final EditText input;

    public GradeInputClickListener(CombineTermGrades grades, int index, EditText input) {
        super();
        this.grades = grades;
        this.index = index;
        this.input = input;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            grades.termWeights[index] = Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e){
            grades.termWeights[index] = 0;
        }

        TextView it = grades.weightLabels[index];

        Helpers.appendIntAndSetText(new StringBuilder(), grades.termWeights[index], " %", it);

        InputMethodManager imm = (InputMethodManager) grades.getSystemService("input_method");
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
