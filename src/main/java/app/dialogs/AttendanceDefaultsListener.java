/*
 * Restores the attendance settings rows to their built-in defaults when the dialog button is
 * pressed. For each of the activity's rowCount rows, it sets a color index from a fixed list. It
 * also sets a symbol and a description taken from comma-separated string resources, and writes
 * that text into the row's views. Only after all three arrays are filled does it call the
 * activity's applyColorSwatches, saveDefaults and saveColorIndices, in that order.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceDefaultsListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance attendance;

    public AttendanceDefaultsListener(SettingsAttendance attendance) {
        this.attendance = attendance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fetch the default array of colors from the colors.xml
        int defaultsColor = ContextCompat.getColor(this.attendance, R.color.PColor);
        int defaultsInt = ContextCompat.getColor(this.attendance, R.color.UAColor);
        int defaultsCount = ContextCompat.getColor(this.attendance, R.color.TUColor);
        int defaultsAETotal = ContextCompat.getColor(this.attendance, R.color.AEColor);
        int defaultsTETotal = ContextCompat.getColor(this.attendance, R.color.TEColor);
        int defaultsWeighted = ContextCompat.getColor(this.attendance, R.color.WColor);
        int defaultsEquipment = ContextCompat.getColor(this.attendance, R.color.EColor);
        int defaultsDiscipline = ContextCompat.getColor(this.attendance, R.color.DColor);
        int defaultsCustom1 = ContextCompat.getColor(this.attendance, R.color.C1Color);
        int defaultsCustom2 = ContextCompat.getColor(this.attendance, R.color.C2Color);
        int defaultsCustom3 = ContextCompat.getColor(this.attendance, R.color.C3Color);
        int defaultsCustom4 = ContextCompat.getColor(this.attendance, R.color.C4Color);
        // The fixed list has twelve entries, so rowCount must be at most 12 or the loop below
        // throws ArrayIndexOutOfBoundsException; each entry is parsed as an int into colorIndices.
        String[] defaultsArray = "8,0,3,1,5,13,16,17,17,17,17,17".split(",");

        // Set the colors to these default values
        for (int i = 0; i < this.attendance.rowCount; i++) {
            this.attendance.colorIndices[i] = Integer.parseInt(defaultsArray[i]);
        }
        // Do the same for symbols and descriptions
        String defaultSymbols = attendance.getString(R.string.defaultAttendanceSymbols);
        String[] defaultSymbolsArray = defaultSymbols.split(",");
        for (int i = 0; i < attendance.rowCount; i++) {
            // Reading at i + 1 skips the resource's first comma-separated field, so row 0 takes
            // the second field; the resource needs at least rowCount + 1 fields.
            attendance.symbols[i] = defaultSymbolsArray[i + 1];
            attendance.symbolViews[i].setText(attendance.symbols[i]);
        }
        String defaultDescriptions = attendance.getString(R.string.defaultAttendanceText);
        String[] defaultDescriptionsArray = defaultDescriptions.split(",");
        for (int i = 0; i < attendance.rowCount; i++) {
            // Descriptions use the same i + 1 offset, so their resource also needs rowCount + 1
            // fields.
            attendance.descriptions[i] = defaultDescriptionsArray[i + 1];
            attendance.descriptionViews[i].setText(attendance.descriptions[i]);
        }
        // Set the color swatches to these new colors
        attendance.applyColorSwatches();
        // Save the defaults
        attendance.saveDefaults();
        attendance.saveColorIndices();
    }
}
