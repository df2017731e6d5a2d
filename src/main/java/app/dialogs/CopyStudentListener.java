package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

/**
 * "Copy to another class": adds the student of the given class row to the chosen class of the
 * same year and term, with blank rows for that class's existing days and assignments.
 */
public class CopyStudentListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;
    public final int[] classKeys;
    public final int position;

    public CopyStudentListener(ManageStudentList list, int[] classKeys, int position) {
        this.list = list;
        this.classKeys = classKeys;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // classKeys maps the dialog row back to the period it stands for.
        int targetId = 10000 * list.currentYear + list.currentTerm * 100 + classKeys[which];
        String student = list.classFirstNames[position] + "," + list.classLastNames[position] + "," + list.classStudentIds[position] + ",";
        String studentKey = list.classFirstNames[position] + list.classLastNames[position] + list.classStudentIds[position];

        String targetNames = list.prefs.getString("classStudentNames" + targetId, " , ");
        if (targetNames.contains("," + student)) {
            return;
        }
        if ((targetNames.split(",").length - 2) / 4 >= list.maxStudents2) {
            list.showAlertDialog(list.getString(R.string.Alert), list.getString(R.string.MaxStudentsWarning));
            return;
        }
        list.prefsEditor.putString("classStudentNames" + targetId, " " + targetNames.trim() + student + "active, ");

        // One blank entry per stored day and assignment of the target class, as saveStudentToClass
        // builds them for the current class.
        String[] dateList = list.prefs.getString("date" + targetId, " , ").split(",");
        String[] assignmentList = list.prefs.getString("title" + targetId, " , ").split(",");
        String attendance = " ,";
        String attendance2 = " ,";
        for (int i = 0; i < dateList.length - 2; i++) {
            attendance = attendance + "E,";
            attendance2 = attendance2 + ",";
        }
        String assignment = " ,";
        String assignment2 = " ,";
        for (int i = 0; i < assignmentList.length - 2; i++) {
            assignment = assignment + "EXEMPT,";
            assignment2 = assignment2 + ",";
        }
        list.prefsEditor.putString("attendance" + targetId + studentKey, attendance + " ");
        list.prefsEditor.putString("as" + targetId + studentKey, assignment + " ");
        list.prefsEditor.putString("attendanceCom" + targetId + studentKey, attendance2 + " ");
        list.prefsEditor.putString("assignmentCom" + targetId + studentKey, assignment2 + " ");
        list.prefsEditor.commit();
    }
}
