package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Course picker of the Classroom import: links the current class to the chosen course and imports
 * that course's roster.
 */
public class CourseChoiceListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;
    public final String[] courses;

    public CourseChoiceListener(ManageStudentList list, String[] courses) {
        this.list = list;
        this.courses = courses;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The picker lists the courses in the order of courseIds, so the tapped position is the
        // index the roster import reads.
        list.loadIndex = which;
        list.classIds[list.currentClass] = list.courseIds[which];
        list.saveClassroomIds();
        list.classStudentNames = list.classStudentNames.trim();
        list.new RosterImportTask().execute("hi", null, null);
    }
}
