package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Confirms "Remove" in a class row's menu: takes the student at the given row out of the current
 * class roster, saves it and redraws the lists.
 */
public class RemoveStudentListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;
    public final int position;

    public RemoveStudentListener(ManageStudentList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Later rows move up one place, so the row views keep matching the roster order.
        for (int i = position; i < list.studentCount2 - 1; i++) {
            list.classFirstNames[i] = list.classFirstNames[i + 1];
            list.classLastNames[i] = list.classLastNames[i + 1];
            list.classStudentIds[i] = list.classStudentIds[i + 1];
            list.classStatuses[i] = list.classStatuses[i + 1];
        }
        list.studentCount2--;

        String roster = " ,";
        for (int i = 0; i < list.studentCount2; i++) {
            roster = roster + list.classFirstNames[i] + "," + list.classLastNames[i] + "," + list.classStudentIds[i] + "," + list.classStatuses[i] + ",";
        }
        list.classStudentNames = roster + " ";
        list.prefsEditor.putString("classStudentNames" + list.classId, list.classStudentNames);
        list.prefsEditor.commit();

        list.filterStudents(list.searchField.getText().toString());
        list.updateRowColors();
    }
}
