package app.dialogs;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import androidx.appcompat.widget.SwitchCompat;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Saves the edited symbol, description and absence flag for one attendance row, and refreshes its
 * icon.
 */
public class AttendanceEditSaveListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance attendance;
    public final int index;
    public final EditText titleField;
    public final EditText subtitleField;
    public final SwitchCompat checkBox;

    public AttendanceEditSaveListener(SettingsAttendance attendance, int i, EditText titleField, EditText subtitleField, SwitchCompat checkBox) {
        this.attendance = attendance;
        this.index = i;
        this.titleField = titleField;
        this.subtitleField = subtitleField;
        this.checkBox = checkBox;
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Edit the abbreviation that was tapped by making it the
        // same as whatever was typed into the text field. Also store
        // each new symbol in a new array
        attendance.symbols[index] = this.titleField.getText().toString().replace(",", " ");
        attendance.symbolViews[index].setText(attendance.symbols[index]);
        // Do the same for descriptions
        attendance.descriptions[index] = this.subtitleField.getText().toString().replace(",", " ");
        attendance.descriptionViews[index].setText(attendance.descriptions[index]);
        // Update the counted absences array to this new value
        attendance.countAsAbsence[index] = this.checkBox.isChecked();
        // Based on the new bool, update the checkmark icons
        if (attendance.countAsAbsence[index]) {
            // Rows that count as an absence get the cancel icon tinted UAColor; other rows get the
            // check icon tinted PColor.
            attendance.checkIcons[index].setImageResource(R.drawable.vector_cancel);
            attendance.checkIcons[index].setColorFilter(ContextCompat.getColor(this.attendance, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else {
            attendance.checkIcons[index].setImageResource(R.drawable.vector_check);
            attendance.checkIcons[index].setColorFilter(ContextCompat.getColor(this.attendance, R.color.PColor), PorterDuff.Mode.MULTIPLY);
        }
        //Save the edit
        attendance.saveDefaults();
        //Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.attendance.getSystemService(this.attendance.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.titleField.getWindowToken(), 0);
    }
}
