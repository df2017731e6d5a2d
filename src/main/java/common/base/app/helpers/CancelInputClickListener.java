package common.base.app.helpers;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

/**
 * Cancels the term weight dialog: the weight stays as it was and the keyboard that the dialog
 * forced open is hidden again.
 */
public class CancelInputClickListener implements DialogInterface.OnClickListener {

    public final CombineTermGrades grades;
    public final EditText input;

    public CancelInputClickListener(CombineTermGrades grades, EditText input) {
        this.grades = grades;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InputMethodManager imm = (InputMethodManager) grades.getSystemService("input_method");
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
