package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Closes the colour dialog of the attendance screen without changing the row's colour.
 */
public class ColorDialogCancelListener implements DialogInterface.OnClickListener {

    public ColorDialogCancelListener(SettingsAttendance attendance) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
