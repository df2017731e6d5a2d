/*
 * A button wired to this listener only dismisses its dialog, as AlertDialog does by default; the
 * ManageClassroom argument is not stored.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

/**
 * Listener that does nothing when clicked.
 */
public class ClassroomNoOpListener implements DialogInterface.OnClickListener {

    public ClassroomNoOpListener(ManageClassroom classroom) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
