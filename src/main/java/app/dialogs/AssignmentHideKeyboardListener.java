/*
 * Hides the soft keyboard when a dialog button is pressed. The window token comes from the
 * EditText the dialog was built around, and the ViewAssignment activity only supplies the
 * InputMethodManager system service. The index of the pressed button is ignored.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ViewAssignment;

public class AssignmentHideKeyboardListener implements DialogInterface.OnClickListener {

    public final ViewAssignment assignment;
    public final EditText inputField;

    public AssignmentHideKeyboardListener(ViewAssignment assignment, EditText inputField) {
        this.assignment = assignment;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        InputMethodManager imm = (InputMethodManager) assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
