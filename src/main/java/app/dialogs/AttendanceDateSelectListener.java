package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * Takes the attendance date chosen in the list (newest first) and loads each student's code on
 * that date, which Save turns into ABSENT when the box is ticked.
 */
public class AttendanceDateSelectListener implements DialogInterface.OnClickListener {

    public final EditAssignment assignment;
    public final int dateCount;
    public final String[] dates;

    public AttendanceDateSelectListener(EditAssignment assignment, int dateCount, String[] dates) {
        this.assignment = assignment;
        this.dateCount = dateCount;
        this.dates = dates;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 is the newest date, the last stored one.
        assignment.attendanceDateIndex = dateCount - 1 - which;
        assignment.attendanceDateButton.setText(dates[which]);
        for (int i = 0; i < assignment.studentNumber; i++) {
            String[] attendanceSplit = assignment.prefs.getString("attendance" + assignment.classKey + assignment.studentNames[i]
                    + assignment.studentIds[i] + assignment.studentSections[i], " , ").split(",");
            if (attendanceSplit.length >= 2 + dateCount) {
                assignment.attendanceCodes[i] = attendanceSplit[1 + assignment.attendanceDateIndex];
            } else {
                assignment.attendanceCodes[i] = "P";
            }
        }
    }
}
