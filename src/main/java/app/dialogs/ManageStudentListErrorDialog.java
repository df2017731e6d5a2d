/*
 * Runnable that shows the Google Play services error dialog for errorCode over the
 * ManageStudentList activity. It uses request code 1002, so any result returns to that activity.
 */
package app.dialogs;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ManageStudentListErrorDialog implements Runnable {

    public final ManageStudentList list;
    public final int errorCode;

    public ManageStudentListErrorDialog(ManageStudentList list, int errorCode) {
        this.list = list;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(
                errorCode, this.list, 1002
        ).show();
    }
}
