/*
 * A dialog button listener that hides the soft keyboard opened for an EditText on the attendance
 * settings screen.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class SettingsAttendanceKeyboardHideListener implements DialogInterface.OnClickListener {

    private final SettingsAttendance settings;
    private final EditText text;

    public SettingsAttendanceKeyboardHideListener(SettingsAttendance sa, EditText editText) {
        this.settings = sa;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) settings.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token tells the input method which window to act on, and flag 0 adds
        // no hide condition.
        imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
