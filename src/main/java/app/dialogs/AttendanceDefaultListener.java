/*
 * Applies a choice from the default-attendance list dialog. It maps the clicked position through
 * intValues to an index into stringValues, shows that label (or the Empty string) in the settings
 * preview, and saves the index under defaultAttendanceIntValue.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceDefaultListener implements DialogInterface.OnClickListener {
    public final SettingsAttendance attendance;
    public final int[] intValues;
    public final String[] stringValues;

    public AttendanceDefaultListener(SettingsAttendance attendance, int[] intValues, String[] stringValues) {
        this.attendance = attendance;
        this.intValues = intValues;
        this.stringValues = stringValues;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In intValues, -1 marks the no-default row. Otherwise, for example, which 2 with
        // intValues[2] equal to 5 shows stringValues[5] and stores 5.
        if (intValues[which] == -1) {
            attendance.defaultPreviewView.setText(attendance.getString(R.string.Empty));
            attendance.defaultIndex = -1;
        } else {
            attendance.defaultPreviewView.setText(stringValues[intValues[which]]);
            attendance.defaultIndex = intValues[which];
        }
        attendance.prefsEditor.putInt("defaultAttendanceIntValue", attendance.defaultIndex);
        attendance.prefsEditor.commit();
    }
}
