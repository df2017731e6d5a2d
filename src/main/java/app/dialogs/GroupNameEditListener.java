/*
 * Renames one group from the dialog's text field, saves the groups, updates that group's label and
 * hides the keyboard.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupNameEditListener implements DialogInterface.OnClickListener {
	public final GroupUI ui;
	public final int index;
	public final EditText text;

	public GroupNameEditListener(GroupUI ui, int index, EditText text) {
		this.ui = ui;
		this.index = index;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Commas become spaces, so "Red, Blue" becomes "Red  Blue" and the stored name holds no
		// commas.
		ui.groupNames[index] = text.getText().toString().replace(",", " ");
		ui.saveGroups(true);
		// The label shows the cleaned name just stored, not the raw field text.
		ui.groupLabels[index].setText(ui.groupNames[index]);
		((InputMethodManager) ui.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
	}
}
