/*
 * Clears a student's birthday: birthMillis 0 means no date is set, and the birthday label shows
 * the "not set" text again.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class ClearDateClickListener implements android.content.DialogInterface.OnClickListener {

    public final EditStudent student;

    public ClearDateClickListener(EditStudent studentActivity) {
        student = studentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        student.birthMillis = 0;
        student.birthdayView.setText(student.getString(R.string.NotSet));
    }
}
