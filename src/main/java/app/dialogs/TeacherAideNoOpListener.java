/*
 * A dialog button listener that does nothing when pressed.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideNoOpListener implements DialogInterface.OnClickListener {

    /**
     * The TeacherAidePro argument is accepted but never stored.
     */
    public TeacherAideNoOpListener(TeacherAidePro ta){}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
