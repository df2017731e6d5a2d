package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

/** Applies the selected choice to one period. */
public class ClassroomChoiceListener implements DialogInterface.OnClickListener {

    public final ManageClassroom classroom;
    public final int index;

    public ClassroomChoiceListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes courseWorkIds, so the dialog items must be in the same order.
        classroom.periodSettings[index] = classroom.courseWorkIds[which];
        classroom.savePeriodSettings();
        classroom.updateSettingViews();
        classroom.refreshScreen();
    }
}
