/*
 * Dialog click listener that does nothing; its constructor ignores the TeacherAidePro argument, so
 * the button only closes the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(TeacherAidePro teacherAide) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
