/*
 * Hides the soft keyboard when a dialog button is pressed. GroupUI only supplies the
 * InputMethodManager system service, the window token comes from the dialog's EditText, and the
 * button index is ignored.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupHideKeyboardListener implements DialogInterface.OnClickListener {

    public final GroupUI ui;
    public final EditText inputField;

    public GroupHideKeyboardListener(GroupUI ui, EditText inputField) {
        this.ui = ui;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        InputMethodManager imm = (InputMethodManager) ui.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
