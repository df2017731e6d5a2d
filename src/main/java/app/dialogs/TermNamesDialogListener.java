/*
 * Dialog button handler that only hides the soft keyboard tied to the term-name text field, using
 * that field's window token; it stores nothing itself.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesDialogListener implements DialogInterface.OnClickListener {
	public final SettingsTermNames names;
	public final EditText input;

	public TermNamesDialogListener(SettingsTermNames n, EditText edit) {
		names = n;
		input = edit;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		((InputMethodManager) names.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
