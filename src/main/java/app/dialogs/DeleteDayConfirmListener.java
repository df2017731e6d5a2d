package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Deletes the attendance day at index: the date, its class note and every student's mark and
 * comment for it; later days move down by one. Then saves and rebuilds the grid.
 */
public class DeleteDayConfirmListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;
    public final int index;

    public DeleteDayConfirmListener(TeacherAidePro pro, int index) {
        this.pro = pro;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int d = index; d < pro.dateCount - 1; d++) {
            pro.attendanceDates[d] = pro.attendanceDates[d + 1];
            pro.classNotes[d] = pro.classNotes[d + 1];
            for (int s = 0; s < pro.studentCount; s++) {
                pro.attendanceMarks[s][d] = pro.attendanceMarks[s][d + 1];
                pro.attendanceComments[s][d] = pro.attendanceComments[s][d + 1];
            }
        }
        pro.dateCount--;
        pro.saveAttendance();
        pro.buildAttendanceTable();
    }
}
