/*
 * Wipes one class from SharedPreferences through the list's editor. Per-student keys are field
 * name + classId + first name + last name + id, and class keys are field name + classId. All
 * removals are written in one commit, then the in-memory roster is emptied and the lists are
 * redrawn.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Confirms "Reset class": deletes the current class's students with their attendance, scores,
 * comments and notes, and the class's attendance days and assignments. The class name stays.
 */
public class ResetClassConfirmListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public ResetClassConfirmListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int classId = list.classId;
        // This loop must run before studentCount2 is zeroed below, since its bound and the names
        // come from the in-memory roster.
        for (int i = 0; i < list.studentCount2; i++) {
            // For example, Ann, Lee and 42 in class 1203 give the key "attendance1203AnnLee42".
            String studentKey = list.classFirstNames[i] + list.classLastNames[i] + list.classStudentIds[i];
            list.prefsEditor.remove("attendance" + classId + studentKey);
            list.prefsEditor.remove("attendanceCom" + classId + studentKey);
            list.prefsEditor.remove("as" + classId + studentKey);
            list.prefsEditor.remove("assignmentCom" + classId + studentKey);
            list.prefsEditor.remove("sNotes" + classId + studentKey);
        }
        String[] classKeys = {"classStudentNames", "date", "classNotes", "title", "Adescription", "Adate", "mxp", "Acat", "AclassroomId"};
        for (String key : classKeys) {
            list.prefsEditor.remove(key + classId);
        }
        list.prefsEditor.commit();

        // " , " is the empty roster form: the two placeholders with no student fields between
        // them.
        list.classStudentNames = " , ";
        list.studentCount2 = 0;
        list.filterStudents(list.searchField.getText().toString());
    }
}
