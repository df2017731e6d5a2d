/*
 * Dialog button handler whose only job is to hide the soft keyboard opened for the classroom text
 * field, using that field's window token. It changes no data.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomKeyboardHideListener implements DialogInterface.OnClickListener {
	public final ManageClassroom classroom;
	public final EditText input;

	public ClassroomKeyboardHideListener(ManageClassroom c, EditText inp) {
		classroom = c;
		input = inp;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		((InputMethodManager) classroom.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
