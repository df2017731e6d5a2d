/*
 * Runnable that shows the Google Play services error dialog for errorCode over the
 * SettingsGoogleClassroom activity. It uses request code 1002, so any result of the resolution
 * returns to that activity.
 */
package app.dialogs;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SettingsClassroomErrorDialog implements Runnable {

    public final SettingsGoogleClassroom classroom;
    public final int errorCode;

    public SettingsClassroomErrorDialog(SettingsGoogleClassroom classroom, int errorCode) {
        this.classroom = classroom;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(
               errorCode, this.classroom, 1002
        ).show();
    }
}
