/*
 * When the dialog is confirmed, stores the EditText's text in the ViewAssignment's enteredText,
 * calls updateAssignment, starts a fresh BackgroundTask, and hides the soft keyboard attached to
 * that field's window.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ViewAssignment;

public class AssignmentSubmitListener implements DialogInterface.OnClickListener{
    public final EditText text;
    public final ViewAssignment assignment;

    public AssignmentSubmitListener(ViewAssignment assignment, EditText text) {
        this.assignment = assignment;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
        assignment.enteredText = text.getText().toString();
        assignment.updateAssignment();
        // BackgroundTask is an inner class, so each run needs a new instance bound to this
        // ViewAssignment.
        ViewAssignment.BackgroundTask backgroundTask = assignment.new BackgroundTask();
        backgroundTask.execute("hi", null, null);
        InputMethodManager imm;
        imm = (InputMethodManager)
                assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
