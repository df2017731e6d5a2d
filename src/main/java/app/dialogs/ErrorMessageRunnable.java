package app.dialogs;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

/**
 * Runnable that shows an error message from a background task as an alert on the student-list
 * activity.
 */
public class ErrorMessageRunnable implements Runnable {

    public final ManageStudentList list;
    public final String message;

    public ErrorMessageRunnable(ManageStudentList list, String message) {
        this.list = list;
        this.message = message;
    }

    @Override
    public void run() {
        list.showAlertDialog(list.getString(R.string.Alert), message);
    }
}
