package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Confirms "Remove all students": empties the roster of the current class and redraws the lists.
 */
public class RemoveAllStudentsConfirmListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public RemoveAllStudentsConfirmListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty roster is stored as the two placeholders alone.
        list.classStudentNames = " , ";
        list.studentCount2 = 0;
        list.prefsEditor.putString("classStudentNames" + list.classId, list.classStudentNames);
        list.prefsEditor.commit();
        list.filterStudents(list.searchField.getText().toString());
    }
}
