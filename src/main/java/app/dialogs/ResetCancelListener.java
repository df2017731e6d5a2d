package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Closes the reset question of the attendance screen, leaving the codes as they are.
 */
public class ResetCancelListener implements DialogInterface.OnClickListener {

    public ResetCancelListener(SettingsAttendance attendance) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
