/*
 * Saves edited text as one row label of the classroom screen, persists and redraws the layout, and
 * closes the soft keyboard.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomEditSaveListener implements DialogInterface.OnClickListener {
	public final ManageClassroom classroom;
	public final int rowIndex;
	public final EditText input;

	public ClassroomEditSaveListener(ManageClassroom c, int i, EditText inp) {
		classroom = c;
		rowIndex = i;
		input = inp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Helpers is given the pairs comma to "*!" and newline to nothing, and carriage returns
		// are then stripped directly, so a label holds no raw commas or line breaks.
		String text = Helpers.replaceEditText(input, ",", "*!", "\n", "").replace("\r", "");
		// The label is stored before saveClassroom so the save includes it, and refreshLayout then
		// shows it.
		classroom.rowLabels[rowIndex] = text;
		classroom.saveClassroom();
		classroom.refreshLayout();
		((InputMethodManager) classroom.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
