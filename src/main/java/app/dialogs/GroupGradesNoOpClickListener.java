package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

/**
 * No-op click listener for a GroupGrades dialog.
 */
public class GroupGradesNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Does nothing on click. The dialog still closes as usual.
     */
    public GroupGradesNoOpClickListener(GroupGrades activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
