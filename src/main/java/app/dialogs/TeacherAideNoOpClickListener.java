/*
 * Dialog button listener that does nothing when clicked; the constructor takes a TeacherAidePro
 * but keeps no reference to it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * No-op click listener for a TeacherAidePro dialog.
 */
public class TeacherAideNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public TeacherAideNoOpClickListener(TeacherAidePro activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
