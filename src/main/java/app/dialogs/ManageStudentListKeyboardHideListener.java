/*
 * A dialog button listener that hides the soft keyboard opened for an EditText on the student list
 * screen.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListKeyboardHideListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;
    private final EditText text;

    public ManageStudentListKeyboardHideListener(ManageStudentList msl, EditText editText) {
        this.list = msl;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token aims the hide request at that field's window, and flag 0
        // sets no restriction on when the keyboard may be hidden.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
