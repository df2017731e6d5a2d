package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Applies the colour picked in the swatch dialog to one attendance row, saves the colour list and
 * repaints the swatches.
 */
public class ColorDialogOkListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance attendance;
    public final int row;

    public ColorDialogOkListener(SettingsAttendance attendance, int row) {
        this.attendance = attendance;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        attendance.colorIndices[row] = attendance.selectedColorIndex;
        attendance.saveColorIndices();
        attendance.applyColorSwatches();
    }
}
